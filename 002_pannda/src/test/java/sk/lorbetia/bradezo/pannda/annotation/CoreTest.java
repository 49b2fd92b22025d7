/*
 * Builds the region ontology and a Core over it once, runs Core's annotation on parsed text, and
 * checks what each recognizer finds. Each result is written as the source substring under the
 * annotation's span, then the annotation text and the local names of its concept and instance.
 * This shows both what was matched and whether the offsets point back into the original text or
 * HTML. The shared ontology and Core are static, so regions() must run before core is used;
 * annotate does this itself.
 */
package sk.lorbetia.bradezo.pannda.annotation;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import sk.bradezo.cm.IOntoMemory;
import sk.bradezo.cm.impl.sesame.MemorySesame;
import sk.lorbetia.bradezo.pannda.Global;
import sk.lorbetia.bradezo.pannda.ontology.Ontology;
import sk.lorbetia.bradezo.pannda.parser.Parser;

/**
 * The recognizers of Core, the merging of their annotations and the mapping back to the source, on
 * the shipped region ontology.
 */
public class CoreTest {

	private static Ontology regions;
	private static Core core;

	/** The shipped region ontology, loaded as Main loads it. */
	public static synchronized Ontology regions() {
		// Lazy setup that fills regions and core together, so core is set whenever regions is;
		// synchronized so two callers cannot both build them.
		if (regions == null) {
			IOntoMemory memory = new MemorySesame();
			memory.initialize(Global.ONTO_CM_PROPERTY_FILE);
			memory.addDataFromFile(Global.ONTOLOGY_FILES[1], IOntoMemory.FileFormat.RDFXML, false);
			regions = new Ontology(memory, Global.ONTOLOGY_FILES[0], 0);
			// Core gets a list holding only this ontology, so index 0 below selects it.
			core = new Core(Arrays.asList(regions));
		}
		return regions;
	}

	/** The annotations that Core finds in the parsed text, with the region ontology chosen. */
	public static List<Annotation> annotate(Parser parser) throws Exception {
		// Called for its side effect: it makes sure core exists before it is used.
		regions();
		return core.annotate(parser, Arrays.asList(0));
	}

	public static Parser page() throws Exception {
		// The path is relative, so it resolves against the working directory and the tests must
		// run from the module root.
		return new Parser(new File("src/test/resources/regions.html").toURI().toURL().toString());
	}

	/** Each annotation of the recognizer as "source span = text: concept / instance". */
	private static List<String> found(Parser parser, int recognizedById) throws Exception {
		List<String> result = new ArrayList<String>();
		for (Annotation annotation : annotate(parser)) {
			if (annotation.getRecognizedById() == recognizedById) {
				int start = annotation.getStartPosition();
				// Cutting the span out of getSourceText shows whether the offsets are right: for
				// the HTML page they must land on the word, not on the markup.
				result.add(parser.getSourceText().substring(start, start + annotation.getLength()) + " = "
						+ annotation.getText() + ": " + localName(annotation.getConcept().getUri()) + " / "
						+ localName(annotation.getInstance().getUri()));
			}
		}
		return result;
	}

	private static String localName(String uri) {
		// With no '#', indexOf gives -1 and the whole URI is returned; "...#City" gives "City".
		return uri.substring(uri.indexOf('#') + 1);
	}

	@Test
	public void individualsAreFoundByLabelAsWholeWords() throws Exception {
		// "Slovakians" contains "Slovakia" but is not matched because it is not a whole word;
		// "Wien" is matched through its German label to the Vienna individual.
		assertEquals(Arrays.asList("Slovakia = Slovakia: Country / Slovakia", "Kosice = Kosice: City / Kosice",
				"Wien = Wien: City / Vienna"), found(new Parser("Slovakians   visited Slovakia, Kosice and Wien.", false),
				Global.RECOGNIZED_BY_INDIVIDUAL_LABEL));
	}

	@Test
	public void conceptsAreFoundByTheClassAttributeOfAnElement() throws Exception {
		// The source span "town" differs from the text "city": the concept comes from the
		// element's class attribute, not from the words inside it.
		assertEquals(Arrays.asList("town = city: City / "), found(page(), Global.RECOGNIZED_BY_CONCEPT_LABEL));
	}

	@Test
	public void genericPatternsNeedAConceptOfTheOntology() throws Exception {
		// "Rex is a dog" matches the pattern but yields nothing, because dog is not a concept of
		// the ontology.
		assertEquals(Arrays.asList("Bratislava = Bratislava: City / ", "Ruritania = Ruritania: Country / "),
				found(new Parser("Bratislava is a city. Rex is a dog. We saw the state called Ruritania", false),
						Global.RECOGNIZED_BY_GENERIC_PATTERN));
		// without the tagger's lexicon the part-of-speech check is skipped
		Field tagger = GenericPattern.class.getDeclaredField("tagger");
		// The tagger is a static field, so it is cleared through reflection and put back in the
		// finally block; otherwise later tests would run without it.
		tagger.setAccessible(true);
		Object loaded = tagger.get(null);
		tagger.set(null, null);
		try {
			assertEquals(Arrays.asList("Bratislava = Bratislava: City / "),
					found(new Parser("Bratislava is a city.", false), Global.RECOGNIZED_BY_GENERIC_PATTERN));
		} finally {
			tagger.set(null, loaded);
		}
	}

	@Test
	public void searchPatternsOfConceptsAndIndividuals() throws Exception {
		Parser parser = new Parser("The city of Vienna and the Slovak Republic.", false);
		assertEquals(Arrays.asList("Vienna = Vienna: City / "), found(parser, Global.RECOGNIZED_BY_CONCEPT_PATTERN));
		assertEquals(Arrays.asList("Slovak Republic = Slovak Republic: Country / Slovakia"),
				found(parser, Global.RECOGNIZED_BY_INSTANCE_PATTERN));
	}

	@Test
	public void overlapsOfOneIndividualMergeAndOthersStay() throws Exception {
		// the one-word and the two-word match of the generic pattern overlap
		assertEquals(Arrays.asList("capital Bratislava = capital Bratislava: City / "),
				found(new Parser("Its capital Bratislava is a city.", false), Global.RECOGNIZED_BY_GENERIC_PATTERN));
		// the merged annotation keeps the longer text
		assertEquals(Arrays.asList("La Paz = La Paz: Country / "),
				found(new Parser("We saw the state called La Paz", false), Global.RECOGNIZED_BY_GENERIC_PATTERN));
		// matches of two concepts stay apart
		assertEquals(Arrays.asList("called Vienna = called Vienna: City / ", "Vienna is = Vienna is: Country / "),
				found(new Parser("We saw the state called Vienna is a city.", false), Global.RECOGNIZED_BY_GENERIC_PATTERN));
		// Annotations of different recognizers on the same span are not merged with each other.
		List<String> all = new ArrayList<String>();
		for (Annotation annotation : annotate(new Parser("the city of Vienna", false))) {
			all.add(annotation.getRecognizedById() + " " + annotation.getStartPosition() + "+" + annotation.getLength());
		}
		// "the city of " is 12 characters, so Vienna starts at 12 with length 6; two recognizer
		// ids report the identical span.
		assertEquals(Arrays.asList("0 12+6", "3 12+6"), all);
	}

	@Test
	public void spansMapBackToTheHtmlSource() throws Exception {
		// Vienna occurs twice on the page and each occurrence gets its own annotation.
		assertEquals(Arrays.asList("Vienna = Vienna: City / Vienna", "Slovakia = Slovakia: Country / Slovakia",
				"Bratislava = Bratislava: City / Bratislava", "Vienna = Vienna: City / Vienna",
				"Austria = Austria: Country / Austria"), found(page(), Global.RECOGNIZED_BY_INDIVIDUAL_LABEL));
		assertEquals(Arrays.asList("Slovak Republic = Slovak Republic: Country / Slovakia"),
				found(page(), Global.RECOGNIZED_BY_INSTANCE_PATTERN));
	}
}
