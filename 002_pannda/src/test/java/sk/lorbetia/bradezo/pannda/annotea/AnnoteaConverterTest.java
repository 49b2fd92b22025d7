/*
 * Turns the annotations of the test page into Annotea RDF and checks the result. The output is
 * split into one block per annotation, and each block's type and XPointer context are pulled out
 * and compared with the expected element paths and offsets. The other tests check that a comment's
 * HTML is escaped in the body, and that an empty list gives no output at all.
 */
package sk.lorbetia.bradezo.pannda.annotea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import sk.lorbetia.bradezo.pannda.annotation.Annotation;
import sk.lorbetia.bradezo.pannda.annotation.CoreTest;
import sk.lorbetia.bradezo.pannda.ontology.Property;
import sk.lorbetia.bradezo.pannda.parser.Parser;

/**
 * Annotea coordinates and output for the annotations of a page.
 */
public class AnnoteaConverterTest {

	/**
	 * The escaped empty quoted string, with its commas, that sits between the element path and the
	 * numbers in string-range.
	 */
	private static final String R = ",&quot;&quot;,";

	@Test
	public void coordinatesFollowTheElementsOfThePage() throws Exception {
		Parser parser = CoreTest.page();
		String annotea = new AnnoteaConverter(parser, "http://localhost/pannda?annotation=")
				.AnnotationsToAnnotea(CoreTest.annotate(parser));
		List<String> contexts = new ArrayList<String>();
		// The first piece holds only the RDF header, and the contains check skips it.
		for (String block : annotea.split("<a:Annotation")) {
			if (block.contains("a:context=")) {
				// 10 is the length of "#xpointer("; the context runs up to the quote closing the
				// attribute before a:created.
				String context = block.substring(block.indexOf("#xpointer(") + 10, block.indexOf("\" a:created"));
				// 15 is the length of "annotationType#", so the type name starts right after it.
				int type = block.indexOf("annotationType#") + 15;
				contexts.add(block.substring(type, block.indexOf('"', type)) + " " + context);
			}
		}
		assertTrue(contexts.toString(), contexts.contains("Comment string-range(/html[1]/body[1]" + R + "1,6))"));
		assertTrue(contexts.toString(), contexts.contains("Comment string-range(/html[1]/body[1]/p[1]/b[1]" + R + "1,10))"));
		assertTrue(contexts.toString(), contexts.contains("SeeAlso string-range(/html[1]/body[1]/p[2]/span[1]" + R + "1,4))"));
		assertTrue(contexts.toString(), contexts.contains(
				"Example string-range(/html[1]/body[1]/table[1]/tbody[1]/tr[1]/td[2]" + R + "5,15))"));
		// A span that crosses elements becomes a range from the start point of one string-range to
		// the end point of another.
		assertTrue(contexts.toString(), contexts.contains("Question start-point(string-range(/html[1]/body[1]" + R
				+ "8,1))/range-to(end-point(string-range(/html[1]/body[1]/p[1]" + R + "8,1))))"));
		assertTrue(annotea.endsWith("</r:RDF>"));
	}

	@Test
	public void theBodyShowsACommentAsText() throws Exception {
		Parser parser = new Parser("Austria", false);
		Annotation annotation = CoreTest.annotate(parser).get(0);
		// The comment value holds markup, which must come out escaped between the hr tags.
		annotation.addInformation(new Property("comment", "", "a <b>small</b> country", "en"));
		String body = new AnnoteaConverter(parser, "").BodyToAnnotation(annotation);
		assertTrue(body, body.contains("<hr>a &lt;b&gt;small&lt;/b&gt; country<hr></p>"));
	}

	@Test
	public void noAnnotationGivesNoOutput() throws Exception {
		Parser parser = new Parser("nothing here", false);
		// Unlike the non-empty case, which ends with </r:RDF>, no annotations give an empty string
		// without any RDF wrapper.
		assertEquals("", new AnnoteaConverter(parser, "").AnnotationsToAnnotea(new ArrayList<Annotation>()));
	}
}
