/*
 * Exercises MemorySesame as a local repository. Most tests open it with "example/" and
 * src/test/resources/memory.properties, under which people.rdf is autoloaded and the ex and rel
 * shortcuts and inferencing are on. Other tests start from initialize(null) defaults or from small
 * settings files written to a temporary folder. Helpers write settings and data files, count SeRQL
 * rows, and assert that a call throws a RuntimeException whose message contains a given text. The
 * counts expect people.rdf to hold two ex:Person individuals, one rel:knows link from alice to
 * bob, and seven statements in all.
 */
package sk.bradezo.cm.impl.sesame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import sk.bradezo.cm.IGraph;
import sk.bradezo.cm.IIndividual;
import sk.bradezo.cm.IOntoMemory;
import sk.bradezo.cm.IResultData;
import sk.bradezo.cm.IResultRow;
import sk.bradezo.cm.IResultRows;
import sk.bradezo.cm.IStatement;

/**
 * The local ontology memory, in memory and in a file store, on the example's people.rdf and the
 * test settings.
 */
public class MemorySesameTest {

	private static final String EX = "http://example.org/people#";
	private static final String REL = "http://example.org/relations#";
	private static final String RDF_TYPE = "http://www.w3.org/1999/02/22-rdf-syntax-ns#type";
	private static final String RDFS_LABEL = "http://www.w3.org/2000/01/rdf-schema#label";
	private static final String PERSONS = "SELECT person FROM {person} rdf:type {ex:Person}";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** Test settings over the defaults; the example's people.rdf is autoloaded. */
	private MemorySesame open() {
		final MemorySesame memory = new MemorySesame("example/");
		// The path is relative to the working directory, so the tests must run from the module
		// root.
		memory.initialize("src/test/resources/memory.properties");
		return memory;
	}

	/**
	 * Each argument becomes one line of the settings file.
	 */
	private String settings(final String... lines) throws IOException {
		final File file = folder.newFile();
		Files.write(file.toPath(), Arrays.asList(lines));
		return file.getPath();
	}

	/**
	 * The data file keeps the given name. TemporaryFolder.newFile throws if that name already
	 * exists in this test's folder.
	 */
	private String write(final String name, final String text) throws IOException {
		final File file = folder.newFile(name);
		Files.write(file.toPath(), text.getBytes("UTF-8"));
		return file.getPath();
	}

	private static int count(final IOntoMemory memory, final String query) {
		return memory.query(query, IOntoMemory.Lang.SERQL).getCount();
	}

	/**
	 * A call that returns normally fails the test. The AssertionError from fail is not a
	 * RuntimeException, so the catch below lets it through.
	 */
	private static void assertFails(final String expected, final Runnable call) {
		try {
			call.run();
			fail("expected a failure with " + expected);
		} catch (final RuntimeException e) {
			assertTrue(e.getMessage(), e.getMessage().contains(expected));
		}
	}

	@Test
	public void opensFromSettingsOverTheDefaults() {
		final MemorySesame memory = open();
		assertEquals(EX, memory.getOntologyPrefixes().get("ex"));
		assertEquals(REL, memory.getOntologyPrefixes().get("rel"));
		assertTrue(memory.inferencing());
		// With inferencing on, the RDFS closure types resources as rdfs:Resource, so at least one
		// row comes back.
		assertTrue(count(memory, "SELECT x FROM {x} rdf:type {rdfs:Resource}") > 0);

		final MemorySesame defaults = new MemorySesame();
		// A null settings path gives the defaults: inferencing off, no shortcuts and an empty
		// store.
		defaults.initialize(null);
		assertFalse(defaults.inferencing());
		assertTrue(defaults.getOntologyPrefixes().isEmpty());
		assertEquals(0, count(defaults, "SELECT s FROM {s} p {o}"));
	}

	@Test
	public void loadsEveryFileFormatAndTheAutoloadList() throws IOException {
		final MemorySesame memory = open();
		// Two persons, both from the autoloaded people.rdf.
		assertEquals(2, count(memory, PERSONS));

		memory.addDataFromFile("src/test/resources/places.nt", IOntoMemory.FileFormat.NTRIPLES, false);
		memory.addDataFromFile(write("more.ttl", "@prefix ex: <" + EX + "> .\nex:rome a ex:City .\n"),
				IOntoMemory.FileFormat.TURTLE, false);
		// Cities from the N-Triples file and from the Turtle file (ex:rome) are counted together.
		assertEquals(2, count(memory, "SELECT c FROM {c} rdf:type {ex:City}"));
		// Sesame 1.2.7 writes N3 but has no N3 parser
		assertFails("dataFormat", () -> memory.addDataFromFile("src/test/resources/places.nt",
				IOntoMemory.FileFormat.N3, false));
	}

	@Test
	public void tableQueriesInSerqlAndRdqlGetTheShortcuts() {
		final MemorySesame memory = open();
		// The bracketed path is optional in SeRQL, so a person who knows nobody still gives a row,
		// with the friend unbound.
		final IResultRows rows = memory.query(
				"SELECT person, name, friend FROM {person} rdfs:label {name}; rdf:type {ex:Person}, [{person} rel:knows {friend}]",
				IOntoMemory.Lang.SERQL);
		assertEquals(2, rows.getCount());
		final List<String> cells = new ArrayList<String>();
		for (final IResultRow row : rows) {
			assertEquals(3, row.getCount());
			for (final IResultData data : row) {
				cells.add(String.valueOf(data.toString()));
			}
		}
		Collections.sort(cells);
		// Sorted cells: two labels, two person URIs, bob once more as alice's friend, and "null"
		// from String.valueOf for bob's unbound friend.
		assertEquals(Arrays.asList("Alice", "Bob", EX + "alice", EX + "bob", EX + "bob", "null"), cells);
		// Row order is not fixed, so bob's row is picked by its name column.
		final IResultRow row = rows.getAt(rows.getAt(0).getAt(1).toString().equals("Bob") ? 0 : 1);
		assertNull(row.getAt(2).toString());
		// Column 3 is past the three columns and row 2 is past the two rows; both must fail.
		assertFails("out of bounds", () -> row.getAt(3));
		assertFails("out of bounds", () -> rows.getAt(2).getAt(0));

		// The RDQL query writes the rel shortcut inside angle brackets and finds the one known
		// friend, bob.
		final IResultRows rdql = memory.query("SELECT ?friend WHERE (?person, <rel:knows>, ?friend)",
				IOntoMemory.Lang.RDQL);
		assertEquals(1, rdql.getCount());
		assertEquals(EX + "bob", rdql.getAt(0).getAt(0).toString());

		// RQL gets no namespace clause
		assertEquals(2, memory.query("select X from " + EX + "Person{X}", IOntoMemory.Lang.RQL).getCount());
	}

	@Test
	public void graphQueriesConstructStatements() {
		// CONSTRUCT turns each knows link around into knownBy. Only alice knows bob, so one
		// statement results.
		final IGraph graph = open().queryGraph(
				"CONSTRUCT {friend} rel:knownBy {person} FROM {person} rel:knows {friend}", IOntoMemory.Lang.SERQL);
		final List<String> statements = new ArrayList<String>();
		for (final IStatement statement : graph) {
			statements.add(statement.getSubjectAsString() + " " + statement.getPredicateAsString() + " "
					+ statement.getObjectAsString());
		}
		assertEquals(Arrays.asList(EX + "bob " + REL + "knownBy " + EX + "alice"), statements);
	}

	@Test
	public void addsAndRemovesAGraphOfIndividualsAndStatements() {
		final MemorySesame memory = open();
		// The local name is the part of the URI after '#'.
		final IndividualSesame carol = new IndividualSesame(EX + "carol", IIndividual.SubjectType.URI);
		carol.addProperty(RDF_TYPE, EX + "Person", IIndividual.ObjectType.URI);
		carol.addProperty(RDFS_LABEL, "Carol", IIndividual.ObjectType.LITERAL);
		assertEquals("carol", carol.getLocalName());
		final IGraph graph = carol.toGraph();
		final StatementSesame knows = new StatementSesame(EX + "carol", REL + "knows", EX + "alice",
				IStatement.ArgumentType.URI, IStatement.ArgumentType.URI, IStatement.ArgumentType.URI);
		// The extra statement sits in the individual's graph beside its type and label statements.
		graph.add(knows);
		assertTrue(graph.contains(knows));

		memory.addGraph(graph);
		// The 2 autoloaded persons plus carol give 3, and the 1 knows link plus carol's gives 2.
		assertEquals(3, count(memory, PERSONS));
		assertEquals(1, count(memory, "SELECT n FROM {ex:carol} rdfs:label {n} WHERE n = \"Carol\""));
		assertEquals(2, count(memory, "SELECT p FROM {p} rel:knows {f}"));

		// Removing the same graph takes out all three statements, so both counts return to their
		// former values.
		memory.removeGraph(graph);
		assertEquals(2, count(memory, PERSONS));
		assertEquals(1, count(memory, "SELECT p FROM {p} rel:knows {f}"));
	}

	@Test
	public void exportWritesTheWholeMemory() {
		// Default settings with no inferencing, so the 7 rows are exactly the statements of
		// people.rdf.
		final MemorySesame memory = new MemorySesame();
		memory.initialize(null);
		memory.addDataFromFile("example/people.rdf", IOntoMemory.FileFormat.RDFXML, false);
		final String all = "SELECT s, p, o FROM {s} p {o}";
		assertEquals(7, count(memory, all));

		// Every format is exported and read into a fresh memory, which must again hold 7
		// statements. The enum name serves as the file extension.
		for (final IOntoMemory.FileFormat format : IOntoMemory.FileFormat.values()) {
			final String file = new File(folder.getRoot(), "export." + format).getPath();
			memory.exportDB(file, format);
			final MemorySesame copy = new MemorySesame();
			copy.initialize(null);
			// N3 is read back with the Turtle parser, the only one that reads it here
			copy.addDataFromFile(file, format == IOntoMemory.FileFormat.N3 ? IOntoMemory.FileFormat.TURTLE : format, false);
			assertEquals(7, count(copy, all));
		}
	}

	@Test
	public void shortcutsTranslateBothWays() {
		final MemorySesame memory = open();
		// A namespace with a shortcut is replaced by it. A URI in an unknown namespace comes back
		// unchanged.
		assertEquals("ex:alice", memory.getShortcutURI(EX + "alice"));
		assertEquals("http://other.org/x", memory.getShortcutURI("http://other.org/x"));
		assertEquals(REL, memory.getFullNamespace("rel"));
		assertFails("Unknown namespace shortcut: foaf", () -> memory.getFullNamespace("foaf"));
	}

	@Test
	public void fileStoreKeepsItsDataAcrossARestart() throws IOException {
		// The settings hold only the store path, so everything else, inferencing included, keeps
		// its default.
		final String store = new File(folder.getRoot(), "store.rdf").getPath();
		final String settings = settings("REPOSITORY_LOCAL_FILE_STORE=" + store);
		final MemorySesame first = new MemorySesame();
		first.initialize(settings);
		first.addDataFromFile("example/people.rdf", IOntoMemory.FileFormat.RDFXML, false);

		final MemorySesame second = new MemorySesame();
		second.initialize(settings);
		assertEquals(2, count(second, "SELECT p FROM {p} rdf:type {<" + EX + "Person>}"));
		// the settings leave inferencing off, so no resource is typed rdfs:Resource
		assertEquals(0, count(second, "SELECT x FROM {x} rdf:type {rdfs:Resource}"));
	}

	@Test
	public void initializeRefusesBadSettingsAndQueryWaitsForIt() throws IOException {
		// A query before initialize fails.
		assertFails("not initialized", () -> new MemorySesame().query(PERSONS, IOntoMemory.Lang.SERQL));

		final MemorySesame memory = new MemorySesame();
		// Both settings files are refused, and the same object can still be initialized
		// afterwards.
		final String jena = settings("ONTOLOGY_SERVER=jena");
		assertFails("The only server supported is Sesame", () -> memory.initialize(jena));
		final String ftp = settings("REPOSITORY_TYPE=ftp");
		assertFails("Unknown Sesame repository type", () -> memory.initialize(ftp));

		memory.initialize(null);
		// The defaults have no ex shortcut, so the query declares the namespace itself.
		assertEquals(0, count(memory, PERSONS + " USING NAMESPACE ex = <" + EX + ">"));
	}
}
