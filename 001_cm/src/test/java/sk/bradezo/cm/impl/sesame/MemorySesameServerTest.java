/*
 * Runs MemorySesame against a live remote repository. Each test writes a server settings file into
 * a temporary folder and opens memories with it. Changes made through one memory are then checked
 * through another, which shows both work on the shared server repository and not on a local copy.
 * The login test checks that initialize rejects an empty user or an empty password, judged by the
 * end of the exception message. The counts expect the repository to hold no ex:Person other than
 * those these tests add.
 */
package sk.bradezo.cm.impl.sesame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import sk.bradezo.cm.IGraph;
import sk.bradezo.cm.IIndividual;
import sk.bradezo.cm.IOntoMemory;

/**
 * The remote repository against the Sesame 1.2.7 server that stubs/sesame-server/start.sh runs;
 * the system property sesame.server may point elsewhere.
 */
public class MemorySesameServerTest {

	/**
	 * The settings map this namespace to the ex shortcut, so PERSONS can write ex:Person without a
	 * namespace clause.
	 */
	private static final String EX = "http://example.org/people#";
	private static final String PERSONS = "SELECT person FROM {person} rdf:type {ex:Person}";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * The server address comes from the sesame.server system property, or the local default if it
	 * is unset. The ex shortcut is declared as the pair NS_SHORTCUT_1/NS_URI_1.
	 */
	private String settings(final String user, final String password) throws IOException {
		final File file = folder.newFile();
		Files.write(file.toPath(), Arrays.asList("REPOSITORY_TYPE=server",
				"SESAME_SERVER=" + System.getProperty("sesame.server", "http://localhost:8081/sesame/"),
				"SESAME_USER=" + user, "SESAME_PASSWORD=" + password, "SESAME_REPOSITORY_ID=mem-rdf",
				"NS_SHORTCUT_1=ex", "NS_URI_1=" + EX));
		return file.getPath();
	}

	private MemorySesame login() throws IOException {
		final MemorySesame memory = new MemorySesame();
		memory.initialize(settings("tester", "opensesame"));
		return memory;
	}

	/**
	 * The row count of a SeRQL table query.
	 */
	private static int count(final IOntoMemory memory, final String query) {
		return memory.query(query, IOntoMemory.Lang.SERQL).getCount();
	}

	@Test
	public void loadsQueriesChangesAndExportsARemoteRepository() throws IOException {
		final MemorySesame memory = login();
		memory.addDataFromFile("example/people.rdf", IOntoMemory.FileFormat.RDFXML, false);
		final IndividualSesame carol = new IndividualSesame(EX + "carol", IIndividual.SubjectType.URI);
		carol.addProperty("http://www.w3.org/1999/02/22-rdf-syntax-ns#type", EX + "Person", IIndividual.ObjectType.URI);
		memory.addGraph(carol.toGraph());

		// A second memory on the same settings sees the two people of people.rdf plus carol, 2 + 1
		// = 3, so the additions reached the server.
		final MemorySesame other = login();
		assertEquals(3, count(other, PERSONS));
		final IGraph graph = other.queryGraph("CONSTRUCT {p} ex:named {n} FROM {p} rdfs:label {n}",
				IOntoMemory.Lang.SERQL);
		assertTrue(graph.iterator().hasNext());

		// Removing carol through the first memory lowers the count seen through the other back to
		// 2.
		memory.removeGraph(carol.toGraph());
		assertEquals(2, count(other, PERSONS));

		// A fresh memory on default settings reads the export back. Its query writes the full URI
		// because that memory has no ex shortcut.
		final String file = new File(folder.getRoot(), "export.nt").getPath();
		other.exportDB(file, IOntoMemory.FileFormat.NTRIPLES);
		final MemorySesame copy = new MemorySesame();
		copy.initialize(null);
		copy.addDataFromFile(file, IOntoMemory.FileFormat.NTRIPLES, false);
		assertEquals(2, count(copy, "SELECT p FROM {p} rdf:type {<" + EX + "Person>}"));
	}

	@Test
	public void loginNeedsAUserAndAPassword() throws IOException {
		// Each row holds a user, a password and the message suffix expected when that login fails.
		for (final String[] login : new String[][] { { "", "opensesame", "Unknown Sesame server user" },
				{ "tester", "", "Unknown Sesame server user password" } }) {
			try {
				new MemorySesame().initialize(settings(login[0], login[1]));
				fail("login without " + login[2]);
			} catch (final RuntimeException e) {
				// Only the end of the message is compared, so any prefix the wrapping exception
				// adds does not matter.
				assertTrue(e.getMessage(), e.getMessage().endsWith(login[2]));
			}
		}
	}
}
