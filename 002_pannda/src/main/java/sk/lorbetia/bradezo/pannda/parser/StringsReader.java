/*
 * Reads from a String whose content can be extended with addInput or swapped with replaceInput
 * while it is being read. read copies up to len chars from the current position and returns -1
 * only when nothing is left at call time. Example: after reading all of ab, addInput of cd makes
 * the next read return cd. Once the reader is closed, read, addInput and replaceInput throw, and
 * so does a second close.
 */
package sk.lorbetia.bradezo.pannda.parser;

import java.io.IOException;
import java.io.Reader;

public class StringsReader extends Reader {

	private String input;
	private int position;
	private boolean closed = false;

	public StringsReader(String input) {
		this.input = input;
		position = 0;
	}

	public void close() throws IOException {
		if (closed)
			throw new IOException("Reader is already closed");
		closed = true;
	}

	public int read(char[] cbuff, int off, int len) throws IOException {
		if (closed)
			throw new IOException("Reader is closed");

		if (position >= input.length())
			return -1;
		int count = 0;
		for (count = 0; count < len; count++) {
			if (position < input.length())
				cbuff[count + off] = input.charAt(position++);
			else
				break;
		}
		return count;
	}

	// back to the start of the input
	public void reset() throws IOException {
		position = 0;
	}

	public void addInput(String additionalInput) throws IOException {
		if (closed)
			throw new IOException("Reader is closed");

		this.input += additionalInput;
	}

	public void replaceInput(String input) throws IOException {
		if (closed)
			throw new IOException("Reader is closed");

		this.input = input;
		this.position = 0;
		reset();
	}

}
