package sk.lorbetia.bradezo.pannda.ontology;

import sk.lorbetia.bradezo.pannda.parser.Parser;

/**
 * this class represents the label of concept or instance in ontology it is
 * taken from expression object, it can be:
 * -rdfs:label -skos:prefLabel
 *
 */
public class Label {

	private String label;
	private String normalizedLabel;
	private String language;

	public Label(String label, String language) {
		this.label = label;
		this.language = language;
		this.normalizedLabel = Parser.normalizeString(label);
	}

	public Label(Label cloneFrom) { // for cloning of labels
		this.label = cloneFrom.label;
		this.language = cloneFrom.language;
		this.normalizedLabel = cloneFrom.normalizedLabel;
	}

	public String getLabel() {
		return label;
	}

	public String getNormalizedLabel() {
		return normalizedLabel;
	}

	public String getLanguage() {
		return language;
	}
}
