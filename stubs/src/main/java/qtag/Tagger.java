/*
 * Stand-in for the QTag part-of-speech tagger, which no package registry serves. A small real
 * tagger: a word-to-tag lexicon read from a file, and suffix and capital-letter rules for the
 * words the lexicon lacks. Its tags are QTag's (NN, NNS, NP, NPS, VB, VBD, VBG, VBN, VBZ, JJ,
 * RB, PP...).
 */
package qtag;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tagger {

	private Map<String, String> lexicon = new HashMap<String, String>();

	/**
	 * Reads the lexicon: one "word TAG" pair a line; blank lines and lines starting with "#" are
	 * skipped.
	 */
	public Tagger(String path) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				if (line.length() == 0 || line.startsWith("#")) {
					continue;
				}
				String[] parts = line.split("\\s+");
				if (parts.length < 2) {
					throw new IOException("lexicon line without a tag: " + line);
				}
				lexicon.put(parts[0].toLowerCase(), parts[1]);
			}
		} finally {
			reader.close();
		}
	}

	/**
	 * One tag per word, in the order of the words.
	 */
	public String[] tag(List<String> words) {
		String[] result = new String[words.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = tag(words.get(i), i == 0);
		}
		return result;
	}

	private String tag(String word, boolean first) {
		String known = lexicon.get(word.toLowerCase());
		if (known != null) {
			return known;
		}
		String lower = word.toLowerCase();
		boolean plural = lower.endsWith("s") && !lower.endsWith("ss");
		// a capital inside a sentence marks a proper noun
		if (!first && word.length() > 0 && Character.isUpperCase(word.charAt(0))) {
			return plural ? "NPS" : "NP";
		}
		if (lower.endsWith("ing")) {
			return "VBG";
		}
		if (lower.endsWith("ed")) {
			return "VBD";
		}
		if (lower.endsWith("ly")) {
			return "RB";
		}
		if (lower.endsWith("ous") || lower.endsWith("ful") || lower.endsWith("able") || lower.endsWith("ive")
				|| lower.endsWith("ic") || lower.endsWith("al")) {
			return "JJ";
		}
		return plural ? "NNS" : "NN";
	}
}
