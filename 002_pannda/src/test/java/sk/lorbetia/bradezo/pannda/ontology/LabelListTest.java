/*
 * Checks that LabelList.toString puts labels in the preferred languages first, that the flag drops
 * all other languages, and that the count caps the number of labels.
 */
package sk.lorbetia.bradezo.pannda.ontology;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class LabelListTest {

	@Test
	public void preferredLanguagesComeFirst() {
		LabelList labels = new LabelList("Vienna", "en");
		labels.addLabel("Wien", "de");
		labels.addLabel("Viedeň", "sk");
		labels.addLabel("Bécs", null);
		assertEquals("Wien", labels.toString("de"));
		// No French label, so the first label is used.
		assertEquals("Vienna", labels.toString("fr"));
		assertEquals("Wien, Vienna, Viedeň, Bécs", labels.toString("de", false, -1));
		assertEquals("Viedeň, Wien", labels.toString(Arrays.asList("sk", "de"), true, -1));
		// Only the null-language label matches, and the cap of 2 adds one more.
		assertEquals("Bécs, Vienna", labels.toString(Arrays.asList((String) null), false, 2));
		// Only French is allowed and there is none, so the result is empty.
		assertEquals("", labels.toString("fr", true, -1));
	}
}
