/*
 * Finds concept–instance pairs in parsed text using a pattern string that holds one concept
 * placeholder, one instance placeholder and any number of wildcard placeholders. The constructor
 * turns that string into four regular expressions, one for each mix of one- or two-word concept
 * and instance. It also records which capture group holds the concept, which holds the instance,
 * and the part-of-speech type of each group. annotate runs all four expressions over the text. It
 * then looks up each matched concept name in every ontology given and builds annotations on the
 * instance's position.
 */
package sk.lorbetia.bradezo.pannda.annotation;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.lucene.analysis.Token;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.standard.StandardTokenizer;

import qtag.Tagger;

import sk.lorbetia.bradezo.pannda.Global;
import sk.lorbetia.bradezo.pannda.ontology.Concept;
import sk.lorbetia.bradezo.pannda.ontology.FakeInstance;
import sk.lorbetia.bradezo.pannda.ontology.Ontology;

public class GenericPattern {

	private List<Pattern> patterns;
	private List<String> regexp;
	/**
	 * Capture-group numbers of the concept and instance in every compiled pattern, set by the
	 * constructor from the placeholder order.
	 */
	private int conceptGroup;
	private int instanceGroup;
	/**
	 * Part-of-speech type per capture group. Index 0 is null for the whole match, so index i lines
	 * up with group i.
	 */
	private List<String> posType;
	/**
	 * The pattern string as given, kept only for the match description text.
	 */
	private String textPattern;
	private String language;

	private static Tagger tagger;

	static {
		try {
			// If loading fails, only the stack trace is printed and tagger stays null, so the
			// part-of-speech check is skipped.
			tagger = new Tagger(Global.POS_TAGGER_FILES);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Throws RuntimeException if either the concept or the instance placeholder is absent.
	 */
	public GenericPattern(String panndaPattern, String language) {
		textPattern = panndaPattern;
		this.language = language;

		int conceptStart = -1;
		String conceptPOSType = null;
		Matcher matcher = Global.PATTERN_CONCEPT.matcher(panndaPattern);
		if (matcher.find()) {
			conceptStart = matcher.start(0);
			conceptPOSType = matcher.group(matcher.groupCount());
		}
		int instanceStart = -1;
		String instancePOSType = null;
		matcher = Global.PATTERN_INSTANCE.matcher(panndaPattern);
		if (matcher.find()) {
			instanceStart = matcher.start(0);
			instancePOSType = matcher.group(matcher.groupCount());
		}
		if (conceptStart < 0 || instanceStart < 0) {
			throw new RuntimeException(Global.PATTERN_CONCEPT_REGEXP + " and/or "
					+ Global.PATTERN_INSTANCE_REGEXP + " is missing in pattern string");
		}

		// Walks the wildcard placeholders in order and inserts the concept and instance types at
		// the point where their placeholders occur, so group numbers follow their left-to-right
		// position. Example: wildcard, concept, wildcard, instance gives [null, w, c, w, i],
		// conceptGroup 2, instanceGroup 4.
		posType = new ArrayList<String>();
		posType.add(null);
		// find indices of concept and instance
		matcher = Global.PATTERN_ANY.matcher(panndaPattern);
		while (matcher.find()) {
			int start = matcher.start(0);
			// A start reset to -1 marks a placeholder already placed. Once the concept is placed
			// this branch fails and the else branch places the instance.
			if (conceptStart >= 0 && conceptStart < instanceStart) {
				if (start > conceptStart) {
					conceptGroup = posType.size();
					posType.add(conceptPOSType);
					conceptStart = -1;
				}
				if (instanceStart >= 0 && start > instanceStart) {
					instanceGroup = posType.size();
					posType.add(instancePOSType);
					instanceStart = -1;
				}
			} else {
				if (instanceStart >= 0) {
					if (start > instanceStart) {
						instanceGroup = posType.size();
						posType.add(instancePOSType);
						instanceStart = -1;
					}
				}
				if (conceptStart >= 0) {
					if (start > conceptStart) {
						conceptGroup = posType.size();
						posType.add(conceptPOSType);
						conceptStart = -1;
					}
				}
			}
			posType.add(matcher.group(matcher.groupCount()));
		}
		
		// Places whichever placeholders come after the last wildcard, in their text order.
		if (conceptStart >= 0 && conceptStart < instanceStart) {
			conceptGroup = posType.size();
			posType.add(conceptPOSType);
			
			if (instanceStart >= 0) {
				instanceGroup = posType.size();
				posType.add(instancePOSType);
			}
		} else {
			if (instanceStart >= 0) {
				instanceGroup = posType.size();
				posType.add(instancePOSType);
			}
			if (conceptStart >= 0) {
				conceptGroup = posType.size();
				posType.add(conceptPOSType);
			}
		}

		// Each wildcard becomes one capture group of letters ending at a word boundary. The
		// doubled backslash is needed because replaceAll treats a backslash in the replacement as
		// an escape.
		panndaPattern = panndaPattern.replaceAll(Global.PATTERN_ANY_REGEXP,
				"([a-zA-Z]+\\\\b)");
		String c1i1 = panndaPattern.replaceFirst(
				Global.PATTERN_CONCEPT_REGEXP, Global.REGEXP_CONCEPT_ONE_WORD);
		String c1i2 = c1i1.replaceFirst(Global.PATTERN_INSTANCE_REGEXP,
				Global.REGEXP_INSTANCE_TWO_WORDS);
		c1i1 = c1i1.replaceFirst(Global.PATTERN_INSTANCE_REGEXP,
				Global.REGEXP_INSTANCE_ONE_WORD);
		String c2i1 = panndaPattern.replaceFirst(
				Global.PATTERN_CONCEPT_REGEXP, Global.REGEXP_CONCEPT_TWO_WORDS);
		String c2i2 = c2i1.replaceFirst(Global.PATTERN_INSTANCE_REGEXP,
				Global.REGEXP_INSTANCE_TWO_WORDS);
		c2i1 = c2i1.replaceFirst(Global.PATTERN_INSTANCE_REGEXP,
				Global.REGEXP_INSTANCE_ONE_WORD);

		// regexp and patterns are filled in the same order, so index i of one matches index i of
		// the other.
		regexp = new ArrayList<String>();
		regexp.add(c1i1);
		regexp.add(c1i2);
		regexp.add(c2i1);
		regexp.add(c2i2);

		patterns = new ArrayList<Pattern>();

		for (String exp : regexp) {
			patterns.add(buildPattern(exp));
		}
	}

	private Pattern buildPattern(String regexp) {
		return Pattern.compile(regexp);
	}

	/**
	 * Matches from all four variants are gathered without removing duplicates, so one stretch of
	 * text can match more than once. Each ontology is then searched independently, so one match
	 * can give one annotation per ontology.
	 */
	public List<Annotation> annotate(String parsedText,
			List<Ontology> ontologies) {
		List<Annotation> result = new ArrayList<Annotation>();

		List<GenericMatch> matches = new ArrayList<GenericMatch>();
		for (int i = 0; i < patterns.size(); i++) {
			matches.addAll(annotateOne(parsedText, patterns.get(i),
					regexp.get(i)));
		}

		for (Ontology ontology : ontologies) {
			result.addAll(annotate(matches, ontology,
					Annotation.CoordinatesType.PARSED));
		}

		return result;
	}

	private List<Annotation> annotate(final List<GenericMatch> matches,
			final Ontology ontology,
			final Annotation.CoordinatesType coordinatesType) {
		List<Annotation> result = new ArrayList<Annotation>();

		for (GenericMatch match : matches) {
			// Matches whose concept name the ontology cannot resolve are dropped. The instance is
			// created on the fly from the matched text.
			Concept concept = ontology.fuzzyFindConcept(match.getConceptName());
			if (concept == null) {
				continue;
			}
			Annotation annotation = new Annotation(match.getRecognizedBy(), Global.RECOGNIZED_BY_GENERIC_PATTERN);
			annotation.setLanguage(match.getLanguage());
			annotation.setConcept(concept);
			annotation.setInstance(new FakeInstance(concept, match
					.getInstanceName(), match.getLanguage(), ontology));
			annotation.setOntology(ontology);
			annotation.setText(match.getInstanceName());
			annotation.setCoordinates(match.getInstanceStart(),
					match.getInstanceLength(), coordinatesType);
			result.add(annotation);
		}

		return result;
	}

	/**
	 * Gets the concept and instance text and the instance's start and length in parsedText from
	 * the recorded group numbers. Each find continues after the previous match, so matches from
	 * one pattern do not overlap.
	 */
	private List<GenericMatch> annotateOne(final String parsedText,
			Pattern pattern, final String exp) {
		List<GenericMatch> result = new ArrayList<GenericMatch>();

		Matcher matcher = pattern.matcher(parsedText);
		while (matcher.find()) {
			String concept = matcher.group(conceptGroup);
			String instance = matcher.group(instanceGroup);

			for (int i = 1; i <= matcher.groupCount(); i++) {
				if (posType.get(i) != null
						&& !tokenIsOfType(concept, posType.get(i))) {
					// part-of-speech mismatch does not reject the match
				}
			}

			GenericMatch match = new GenericMatch("GenericPattern ("
					+ textPattern + "); " + "concept: " + concept
					+ "; instance: " + instance + "; " + exp + " = "
					+ matcher.group());
			match.setConcept(concept);
			match.setInstance(instance);
			match.setLanguage(language);
			match.setInstanceStart(matcher.start(instanceGroup));
			match.setInstanceLength(matcher.end(instanceGroup)
					- matcher.start(instanceGroup));
			result.add(match);
		}

		return result;
	}

	/**
	 * Returns true when no tagger loaded. Known type names map to lists of tags, and any other
	 * value is taken as a literal tag.
	 */
	private static boolean tokenIsOfType(String token, String partOfSpeachType) {
		if (tagger == null) {
			return true;
		}
		List<String> expectedPOS;
		if (Global.PART_OF_SPEACH_NOUN.equalsIgnoreCase(partOfSpeachType)) {
			expectedPOS = Global.PART_OF_SPEACH_NOUNS;
		} else if (Global.PART_OF_SPEACH_PRONOUN.equalsIgnoreCase(partOfSpeachType)) {
			expectedPOS = Global.PART_OF_SPEACH_PRONOUNS;
		} else if (Global.PART_OF_SPEACH_VERB.equalsIgnoreCase(partOfSpeachType)) {
			expectedPOS = Global.PART_OF_SPEACH_VERBS;
		} else if (Global.PART_OF_SPEACH_ADVERB.equalsIgnoreCase(partOfSpeachType)) {
			expectedPOS = Global.PART_OF_SPEACH_ADVERBS;
		} else if (Global.PART_OF_SPEACH_ADJECTIVE.equalsIgnoreCase(partOfSpeachType)) {
			expectedPOS = Global.PART_OF_SPEACH_ADJECTIVES;
		} else {
			expectedPOS = Arrays.asList(partOfSpeachType);
		}

		// For a multi-word token the whole phrase is tagged too. For example, two words give three
		// items to tag, and any one tag in the expected list gives true.
		List<String> wordsToPOS = tokenize(token);
		//tag all tokens and the phrase if len(tagged_tokens) > 1
		if(wordsToPOS.size() > 1) {
			wordsToPOS.add(token);
		}
		List<String> presentPOS = Arrays.asList(tagger.tag(wordsToPOS));
		for (String pos : presentPOS) {
			if (expectedPOS.contains(pos)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Splits text into terms with Lucene's StandardTokenizer.
	 */
	private static List<String> tokenize(String text) {
		StringReader inputReader = new StringReader(text);
		TokenStream tokenizer = new StandardTokenizer(inputReader);
		List<String> result = new ArrayList<String>();
		Token token;
		try {
			while ((token = tokenizer.next()) != null) {
				result.add(token.termText());
			}
		} catch (IOException e) {
			e.printStackTrace();
			// On a read error the whole text comes back as one item. A list of one item skips the
			// add in tokenIsOfType.
			return Arrays.asList(text);
		}

		return result;
	}
}
