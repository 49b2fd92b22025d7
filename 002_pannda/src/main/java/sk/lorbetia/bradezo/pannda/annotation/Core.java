package sk.lorbetia.bradezo.pannda.annotation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import sk.lorbetia.bradezo.pannda.Global;
import sk.lorbetia.bradezo.pannda.Utils;
import sk.lorbetia.bradezo.pannda.ontology.Concept;
import sk.lorbetia.bradezo.pannda.ontology.FakeInstance;
import sk.lorbetia.bradezo.pannda.ontology.Instance;
import sk.lorbetia.bradezo.pannda.ontology.Ontology;
import sk.lorbetia.bradezo.pannda.ontology.OntologyException;
import sk.lorbetia.bradezo.pannda.ontology.Property;
import sk.lorbetia.bradezo.pannda.parser.Parser;
import sk.lorbetia.bradezo.pannda.parser.TextConcept;

/**
 * Runs every recognizer over one parsed text and reduces the results to a single list in source
 * coordinates.
 */
public class Core {
	/**
	 * Orders by start position; the sweep in removeDoubles depends on this order.
	 */
	private class AnnotationPositionComparator implements Comparator<Annotation> {
		public int compare(Annotation ann1, Annotation ann2) {
			return ann1.getStartPosition() - ann2.getStartPosition();
		}
	}

	private List<Ontology> ontologies;
	private List<ConceptPattern> conceptPatterns;
	private List<InstancePattern> instancePatterns;
	private List<GenericPattern> genericPatterns;
	
	/**
	 * Patterns from all ontologies are collected once here, and annotate filters them per call.
	 * Generic rules are read one per line from the file, and each gets an empty second argument.
	 */
	public Core(List<Ontology> ontologies) {
		this.ontologies = ontologies;
		
		//
		// create instance patterns and concept patterns
		//
		conceptPatterns = new ArrayList<ConceptPattern>();
		instancePatterns = new ArrayList<InstancePattern>();
		for (Ontology ontology : ontologies) {
			Collection<Concept> concepts = ontology.getAllConcepts();
			
			for (Concept concept : concepts) {
				conceptPatterns.addAll(concept.getSearchPatterns());
			}

			Collection<Instance> instances = ontology.getAllInstances();
			for (Instance instance : instances) {
				instancePatterns.addAll(instance.getSearchPatterns());
			}
		}
		
		//
		// generic pattern matching
		//
		genericPatterns = new ArrayList<GenericPattern>();
		String[] genericPatternRules = Utils.readLinesFromFile(Global.GENERIC_PATTERNS_FILE);
		for (String genericRule : genericPatternRules) {
			genericPatterns.add(new GenericPattern(genericRule, ""));
		}
	}
	
	/**
	 * Annotates the text in parser where both concept and individual names can be defined in ontologies with
	 * identifiers listed in ontologiesIdsToUse
	 */
	public List<Annotation> annotate(Parser parser, List<Integer> ontologiesIdsToUse) throws OntologyException {
		
		//
		// select ontologies which would be used for this annotation
		//
		List<Ontology> ontologiesToUse = new ArrayList<Ontology>();
		for (Ontology ontology : ontologies) {
			// An ontology is used only if its id is listed. An empty list leaves ontologiesToUse
			// empty.
			if (ontologiesIdsToUse.contains(ontology.getId())) {
				ontologiesToUse.add(ontology);
			}
		}
		
		// The order of the steps below matters. Pannda entries are dropped before merging. Every
		// span must be in SOURCE coordinates before removeDoubles compares positions. Extra
		// information is added last, so each surviving annotation gets it once.
		List<Annotation> result = new ArrayList<Annotation>();
		
		//
		// find annotations: individual name matches
		//
		result.addAll(annotateIndividualsAcordingToLabel(parser.getNormalizedText(), ontologiesToUse));
		// Parser concepts already carry source positions, so these annotations are SOURCE.
		result.addAll(annotateConceptsAcordingToLabels(parser.getPossibleConcepts(), ontologiesToUse));
		
		//
		// find annotation using regexp
		//		
		result.addAll(annotateConceptsAcordingToGeneralRegexp(parser.getParsedText(), ontologiesToUse));
		// The regex passes run on the parsed text; ConceptPattern yields PARSED coordinates.
		result.addAll(annotateConceptsAcordingToSpecificRegexp(parser.getParsedText(), ontologiesToUse));
		result.addAll(annotateIndividualsAcordingToSpecificRegexp(parser.getParsedText(), ontologiesToUse));
			
		//
		// remove Pannda concepts and individuals according to their URI
		//
		removePanndaConcepts(result);		
		
		//
		// process and adjust data in annotation records
		//
		adjustCoordinates(result, parser);
		
		//
		// remove annotation overlaps
		//
		removeDoubles(result);
		
		//
		// add information and actions for annotations
		//
		addExtraInfoAndAction(result);
		
		return result;
	}
		
	/**
	 * Drops an annotation if its concept URI or instance URI contains the Pannda namespace prefix,
	 * ignoring case. The i-- keeps the index on the element that shifted into place.
	 */
	private void removePanndaConcepts(List<Annotation> annotations) {
		for (int i = 0; i < annotations.size(); i++) {
			String uris = "";
			if (annotations.get(i).getConcept() !=  null) {
				uris += annotations.get(i).getConcept().getUri();
			}
			
			if (annotations.get(i).getInstance() != null) {
				uris += annotations.get(i).getInstance().getUri();
			}
			
			if (uris.toLowerCase().indexOf("http://bradezo.fiit.stuba.sk/pannda/v1/") >= 0) {
				annotations.remove(i);
				i--;
			}
		}
	}
	
	/**
	 * Labels, normalized labels and languages are index-aligned lists. Labels are lowercased
	 * before the search, so the normalized text must be lowercase at a match. Searching again from
	 * pos+1 also finds overlapping occurrences. The annotation shows the original label.
	 */
	private List<Annotation> annotateIndividualsAcordingToLabel(String normalizedText, List<Ontology> ontologies) {
		List<Annotation> result = new ArrayList<Annotation>();
		for (Ontology ontology : ontologies) {
			Collection<Instance> instances = ontology.getAllInstances();
			for (Instance instance : instances) {
				List<String> normalizedLabels = instance.getLabels().getNormalizedLabels();
				List<String> labels = instance.getLabels().getLabels();
				for (int i = 0; i < normalizedLabels.size(); i++) {
					String normlizedLabel = normalizedLabels.get(i).toLowerCase();
					int length = normlizedLabel.length();
					int pos;
					for (pos = normalizedText.indexOf(normlizedLabel); pos >= 0; pos = normalizedText.indexOf(normlizedLabel, pos+1)){
						// only whole-word occurrences are annotated
						if ((isEmptyCharacter(normalizedText, pos - 1) && isEmptyCharacter(normalizedText, pos + length))) {
							Annotation annotation = new Annotation("individual according to label", Global.RECOGNIZED_BY_INDIVIDUAL_LABEL);
							annotation.setLanguage(instance.getLabels().getLanguages().get(i));
							annotation.setConcept(instance.getConcept());
							annotation.setInstance(instance);
							annotation.setCoordinates(pos, length, Annotation.CoordinatesType.NORMALIZED);
							annotation.setOntology(ontology);
							annotation.setText(labels.get(i));
							result.add(annotation);
						}
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * Word-boundary test. Positions outside the text, and anything that is not an ASCII letter,
	 * count as boundaries. So "cat" is rejected inside "cats" but accepted in "cat5".
	 */
	private boolean isEmptyCharacter(String text, int position) {
		if (position >= text.length() || position < 0) return true;
		if (text.charAt(position) >= 'a' && text.charAt(position) <= 'z') return false;
		if (text.charAt(position) >= 'A' && text.charAt(position) <= 'Z') return false;
		return true;
	}
	
	/**
	 * Needs exact equality with a parser concept text, ignoring case. Each matching label gives
	 * its own annotation, so equal labels in two languages give two annotations, which
	 * removeDoubles then merges.
	 */
	private List<Annotation> annotateConceptsAcordingToLabels(List<TextConcept> conceptsInText, List<Ontology> ontologies) {
		List<Annotation> result = new ArrayList<Annotation>();
		for (Ontology ontology : ontologies) {
			Collection<Concept> concepts = ontology.getAllConcepts();
			for (Concept concept : concepts) {
				for (TextConcept txtConcept : conceptsInText) {
					List<String> labels = concept.getLabels().getLabels();
					for (int i = 0; i < labels.size(); i++) {
						String label = labels.get(i);
						if (label.compareToIgnoreCase(txtConcept.getText()) == 0) {
							Annotation annotation = new Annotation("concept according to label", Global.RECOGNIZED_BY_CONCEPT_LABEL);
							annotation.setLanguage(concept.getLabels().getLanguages().get(i));
							annotation.setConcept(concept);
							annotation.setInstance(new FakeInstance(concept, txtConcept.getText(), "", ontology));
							annotation.setOntology(ontology);
							annotation.setText(txtConcept.getText());
							annotation.setCoordinates(txtConcept.getOriginalPosition(), txtConcept.getOriginalLength(), Annotation.CoordinatesType.SOURCE);
							result.add(annotation);
						}
					}
				}
			}
		}
		return result;
	}
	
	private List<Annotation> annotateConceptsAcordingToGeneralRegexp(String parsedText, List<Ontology> ontologies) {
		List<Annotation> result = new ArrayList<Annotation>();
		for (GenericPattern pattern : genericPatterns) {
			result.addAll(pattern.annotate(parsedText, ontologies));
		}
		return result;
	}
	
	private List<Annotation> annotateConceptsAcordingToSpecificRegexp(String parsedText, List<Ontology> ontologies) {
		List<Annotation> result = new ArrayList<Annotation>();
		for (ConceptPattern pattern : conceptPatterns) {
			// Only patterns whose ontology was selected for this call are run.
			if (ontologies.contains(pattern.getOntology())) {
				result.addAll(pattern.annotate(parsedText));
			}
		}
		return result;
	}

	private List<Annotation> annotateIndividualsAcordingToSpecificRegexp(String parsedText, List<Ontology> ontologies) {
		List<Annotation> result = new ArrayList<Annotation>();
		for (InstancePattern pattern : instancePatterns) {
			if (ontologies.contains(pattern.getOntology())) {
				result.addAll(pattern.annotate(parsedText));
			}
		}
		return result;
	}

	/**
	 * Completes the annotation records with additional information
	 */
	private void addExtraInfoAndAction(List<Annotation> annotations) {
		// A concept is required here. An instance, if present, adds its own properties and
		// actions.
		for (Annotation annotation : annotations) {
			List<Property> properties = new ArrayList<Property>();
			List<Property> actions = new ArrayList<Property>();

			if (annotation.getConcept() == null) {
				System.out.print("");
			}
			
			//
			// add properties of interest for concept
			//
			properties.addAll(annotation.getConcept().getPropertiesOfInterest());
			
			//
			// check if the annotation has also an individual
			//
			Instance instance = annotation.getInstance();
			if (instance != null) {
				//
				// add properties and actions for the individual
				//
				properties.addAll(instance.getPropertiesOfInterest());
				actions.addAll(instance.getActions());
			}
			
			//
			// add all the collected information and actions to the output annotation
			//
			annotation.addInformations(properties);
			annotation.addActions(actions);
		}
	}
	
	/**
	 * Maps the first and last character, with an inclusive stop, into the source. Example: start
	 * 10, length 4 gives stop 13; if they map to 20 and 25, the length becomes 6. SOURCE spans are
	 * left as they are.
	 */
	private void adjustCoordinates(List<Annotation> annotations, Parser parser) {
		for (Annotation annotation : annotations) {
			if (annotation.getCoordinatesType() == Annotation.CoordinatesType.SOURCE) continue;
			
			int start = annotation.getStartPosition();
			int stop = start + annotation.getLength() - 1;
			
			if (annotation.getCoordinatesType() == Annotation.CoordinatesType.PARSED) {
				start = parser.getPositionForParsedTextInSource(start);
				stop = parser.getPositionForParsedTextInSource(stop);
			} else if (annotation.getCoordinatesType() == Annotation.CoordinatesType.NORMALIZED) {
				start = parser.getPositionForNormalizedTextInSource(start);
				stop = parser.getPositionForNormalizedTextInSource(stop);
			}
			
			annotation.setCoordinates(start, stop - start + 1, Annotation.CoordinatesType.SOURCE);
		}
	}
	
	/**
	 * A sweep over the sorted list. concurrentAnnotations holds earlier survivors that can still
	 * touch the current one. Because the test is strict, a span at 5 with length 3 still meets one
	 * starting at 8, but is dropped for good at 9. Merges need the same ontology and the same
	 * concept, plus either the same instance or no instances. After a merge the current annotation
	 * is removed and i-- revisits the index.
	 */
	private void removeDoubles(List<Annotation> annotations) throws OntologyException {
		//
		// sort the annotations by position in text
		//
		Collections.sort(annotations, new AnnotationPositionComparator());
		
		//
		// go through annotation list and tag individuals which either starts at the same position or the positions are crossing each other
		//
		List<Annotation> concurrentAnnotations = new ArrayList<Annotation>();
		for (int i = 0; i < annotations.size(); i++) {
			Annotation current = annotations.get(i);
			boolean currentWasMerged = false;

			//
			// remove all records from the list which are not concurrent (applicable to whole text, not only current expression)
			//
			for (int j = 0; j < concurrentAnnotations.size(); j++) {
				Annotation concurrent = concurrentAnnotations.get(j);
				
				if (concurrent.getStartPosition() + concurrent.getLength() < current.getStartPosition()) {
					concurrentAnnotations.remove(j);
					j--;
				} else {
					//
					// check ontology
					//
					if (!current.getOntology().equals(concurrent.getOntology())) {
						continue;
					}
					
					//
					// check concurrent annotations for current concept
					//
					if (current.getInstance() != null) {
						if (current.getInstance().equals(concurrent.getInstance()) && current.getConcept().equals(concurrent.getConcept())) {
							//
							// merge the current annotation into the concurrent one and drop it
							//
							mergeData(concurrent, current);
							mergeCoordinates(concurrent, current);
							annotations.remove(current);
							i--;
							currentWasMerged = true;
							break;
						}
					} else if (current.getConcept().equals(concurrent.getConcept()) && current.getInstance() == null && concurrent.getInstance() == null) {
						mergeData(concurrent, current);
						mergeCoordinates(concurrent, current);
						annotations.remove(current);
						i--;
						currentWasMerged = true;
						break;
					}
				}
			}
			//
			// if current was not merged into another annotation, then add it into list of concurrent annotations
			//
			if (!currentWasMerged) {
				concurrentAnnotations.add(current);
			}
		}
	}

	/**
	 * Grows destination to reach the end of source; its start stays, since source never starts
	 * earlier in the sweep. Example: destination 5/3 (end 8) and source 6/5 (end 11) give
	 * destination length 6.
	 */
	private void mergeCoordinates(Annotation destination, Annotation source) {
		int currentStop = destination.getStartPosition() + destination.getLength();
		int concurrentStop = source.getStartPosition() + source.getLength();
		if (concurrentStop > currentStop) {
			// enlarge len
			int newLength = concurrentStop - destination.getStartPosition();
			destination.setCoordinates(destination.getStartPosition(), newLength, destination.getCoordinatesType());
		}
	}
	
	/**
	 * Throws if the instances or concepts differ. Keeps the longer text, combines the
	 * descriptions, and appends information and actions not already present.
	 */
	private void mergeData(Annotation destination, Annotation source) throws OntologyException {
		if (destination.getInstance() != null) {
			// instances should be the same
			if (!destination.getInstance().equals(source.getInstance())) {
				throw new OntologyException("trying to merge uncompatible individuals");
			}
		}
		
		if (!destination.getConcept().equals(source.getConcept())) {
			throw new OntologyException("trying to merge uncompatible concepts");
		}
		
		if (source.getText().length() > destination.getText().length()) {
			destination.setText(source.getText());
		}
		
		destination.addRecognizedBy(source);
		
		for (Property sourceInformation : source.getInformations()) {
			if (!destination.getInformations().contains(sourceInformation)) {
				destination.addInformation(sourceInformation);
			}
		}

		for (Property sourceAction : source.getActions()) {
			if (!destination.getActions().contains(sourceAction)) {
				destination.addAction(sourceAction);
			}
		}
	}
}
