/*
 * Each ConceptPattern ties one regular expression to a concept, an ontology and a language.
 * annotate runs it over the parsed text and turns every match into an annotation for capturing
 * group 1, with a FakeInstance built from that group and PARSED coordinates that Core later maps
 * back to the source.
 */
package sk.lorbetia.bradezo.pannda.annotation;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import sk.lorbetia.bradezo.pannda.Global;

import sk.lorbetia.bradezo.pannda.ontology.Concept;
import sk.lorbetia.bradezo.pannda.ontology.FakeInstance;
import sk.lorbetia.bradezo.pannda.ontology.Ontology;

public class ConceptPattern {
	private Concept concept;
	private Pattern pattern;
	private String regexp;
	private Ontology ontology;
	private String language;
	
	public ConceptPattern(Concept concept, String regexp, Ontology ontology, String language) {
		this.concept = concept;
		this.pattern = Pattern.compile(regexp);
		this.regexp = regexp;
		this.ontology = ontology;
		this.language = language;
	}
	
	public List<Annotation> annotate(String parsedText) {
		List<Annotation> result = new ArrayList<Annotation>();
		Matcher m = pattern.matcher(parsedText);
		// The expression needs a capturing group 1, because group(1), start(1) and end(1) throw
		// IndexOutOfBoundsException without one.
		while (m.find()) {
			Annotation ann = new Annotation("ConceptPattern; " + regexp + " = " + m.group() + "; " + concept.toString(), Global.RECOGNIZED_BY_CONCEPT_PATTERN);
			ann.setLanguage(language);
			ann.setConcept(concept);
			ann.setInstance(new FakeInstance(concept, m.group(1), language, ontology));
			ann.setText(m.group(1));
			ann.setOntology(ontology);
			// If group 1 covers parsed positions 10 to 14, end(1) is 15, so the span is start 10
			// with length 5.
			ann.setCoordinates(m.start(1), m.end(1) - m.start(1), Annotation.CoordinatesType.PARSED);
			result.add(ann);
		}
		return result;
	}
	
	public Concept getConcept() {
		return concept;
	}

	public Ontology getOntology() {
		return ontology;
	}

}
