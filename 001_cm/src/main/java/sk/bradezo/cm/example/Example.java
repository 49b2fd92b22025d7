package sk.bradezo.cm.example;

import sk.bradezo.cm.IOntoMemory;
import sk.bradezo.cm.IResultData;
import sk.bradezo.cm.IResultRow;
import sk.bradezo.cm.IResultRows;
import sk.bradezo.cm.impl.sesame.MemorySesame;

/**
 * The library's example: opens a memory from a settings file, loads an RDF/XML file, runs a SeRQL
 * query and prints its rows, each URI in its shortcut form where a namespace shortcut fits.
 */
public class Example {

	public static void main(final String[] args) {
		if (args.length != 3) {
			System.err.println("usage: Example SETTINGS_FILE RDF_FILE SERQL_QUERY");
			System.exit(2);
		}
		final IOntoMemory memory = new MemorySesame();
		memory.initialize(args[0]);
		memory.addDataFromFile(args[1], IOntoMemory.FileFormat.RDFXML, false);

		final IResultRows rows = memory.query(args[2], IOntoMemory.Lang.SERQL);
		for (final IResultRow row : rows) {
			final StringBuffer line = new StringBuffer();
			for (final IResultData data : row) {
				final String text = data.toString();
				line.append(text == null ? "-" : memory.getShortcutURI(text)).append("\t");
			}
			System.out.println(line.toString().trim());
		}
		System.out.println(rows.getCount() + " rows");
	}
}
