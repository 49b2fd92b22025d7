package sk.lorbetia.bradezo.pannda.parser;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Reading a new input in place of the old one.
 */
public class StringsReaderTest {

	@Test
	public void aReplacedInputIsReadFromItsStart() throws Exception {
		StringsReader reader = new StringsReader("first");
		char[] buffer = new char[10];
		reader.read(buffer, 0, 3);
		reader.replaceInput("second");
		assertEquals("second", new String(buffer, 0, reader.read(buffer, 0, 10)));
	}
}
