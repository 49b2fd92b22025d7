/*
 * Annotates every match of one regular expression in parsed text as a fixed, known instance of an
 * ontology. Capture group 1 of the expression is the text that gets annotated. The constructor
 * compiles the expression once, and annotate can then be called on any number of texts.
 */
package sk.lorbetia.bradezo.pannda.annotation;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import sk.lorbetia.bradezo.pannda.Global;

import sk.lorbetia.bradezo.pannda.ontology.Instance;
import sk.lorbetia.bradezo.pannda.ontology.Ontology;

public class InstancePattern {

	private Instance instance;
	private Pattern pattern;
	private String regexp;
	private Ontology ontology;
	private String language;

	public InstancePattern(final Instance instance, final String regexp,
			final Ontology ontology, final String language) {
		this.instance = instance;
		pattern = Pattern.compile(regexp);
		this.regexp = regexp;
		this.ontology = ontology;
		this.language = language;
	}

	/**
	 * Each find gives one annotation. Its text and coordinates come from group 1, not the whole
	 * match, so the expression must have at least one capturing group. The concept is taken from
	 * the instance itself.
	 */
	public List<Annotation> annotate(String parsedText) {
		List<Annotation> result = new ArrayList<Annotation>();
		Annotation annotation;
		Matcher matcher = pattern.matcher(parsedText);
		while (matcher.find()) {
			annotation = new Annotation("InstancePattern; " + regexp + " = "
					+ matcher.group() + "; " + instance.toString(), Global.RECOGNIZED_BY_INSTANCE_PATTERN);
			annotation.setLanguage(language);
			annotation.setConcept(instance.getConcept());
			annotation.setInstance(instance);
			annotation.setText(matcher.group(1));
			annotation.setOntology(ontology);
			annotation.setCoordinates(matcher.start(1), matcher.end(1)
					- matcher.start(1), Annotation.CoordinatesType.PARSED);
			result.add(annotation);
		}

		return result;
	}

	public Instance getInstance() {
		return instance;
	}

	public Ontology getOntology() {
		return ontology;
	}
}
