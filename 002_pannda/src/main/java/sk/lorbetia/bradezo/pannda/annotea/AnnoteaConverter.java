/*
 * Converts annotations, whose positions are character offsets into the parsed source text, into
 * Annotea RDF/XML with XPointer locations, and renders an HTML body page for a single annotation.
 * The constructor parses the source once with Jericho into a flat tag array that the coordinate
 * methods share. AnnotationsToAnnotea gathers each annotation's first and last offsets.
 * toAnnoteaCoordinates walks the tags with a TagCoordinator and maps each offset to "element
 * path|character count". AnnotationToAnnoteaCoordinate turns each pair into an xpointer
 * expression, which is stored on the annotation before AddAnnoteaAnnotation writes one
 * a:Annotation element from it.
 */
package sk.lorbetia.bradezo.pannda.annotea;

import au.id.jericho.lib.html.Source;
import au.id.jericho.lib.html.StartTagType;
import au.id.jericho.lib.html.Tag;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import sk.lorbetia.bradezo.pannda.Global;
import sk.lorbetia.bradezo.pannda.Utils;
import sk.lorbetia.bradezo.pannda.annotation.Annotation;
import sk.lorbetia.bradezo.pannda.ontology.Property;
import sk.lorbetia.bradezo.pannda.parser.Parser;

/**
 * Konvertor pre anotea protokol. Prevedie anotaciu z resm formatu do formatu
 * protokolu annotea
 * 
 */

public class AnnoteaConverter {
	/**
	 * Jericho view of the parser's source text, built once in the constructor.
	 */
	private Source source;

	/**
	 * All tags from fullSequentialParse in document order; the coordinate walks rely on this order
	 * to track nesting by index.
	 */
	private Tag[] tags;

	private Parser parser;

	/**
	 * Prefix that each annotation guid is appended to directly, so any separator before the guid
	 * must already end this prefix.
	 */
	private String annotationBodiesUrl;

	/**
	 * Konstruktor AnnoteaConverter.
	 * 
	 * @param parser
	 *            PannDA parser voteho dokumentu s anotacami, ktory sa ma
	 *            exportovat.
	 * @param annotationBodiesUrl
	 *            string cesty k telu anotacie
	 * @throws IOException
	 */
	public AnnoteaConverter(Parser parser, String annotationBodiesUrl)
			throws IOException {
		source = new Source(new StringReader(parser.getSourceText()));
		// Parsing is done once here, so every later coordinate lookup reuses the same tag array.
		tags = source.fullSequentialParse();

		this.parser = parser;
		this.annotationBodiesUrl = annotationBodiesUrl;
	}

	/**
	 * Pouzivat toAnnoteaCoordinates!
	 */
	private HashMap<Integer, String> toAnnoteaCoordinates_old(
			List<Integer> positionsInSource) throws IOException {
		HashMap<Integer, String> result = new HashMap<Integer, String>();

		// Plain text maps each offset straight into the single pre element, with the offset plus
		// one as the count, e.g. offset 0 gives "/html[1]/body[1]/pre[1]|1".
		if (parser.getInputType() == Parser.InputType.PlainText) {
			for (Integer position : positionsInSource) {
				result.put(position, "/html[1]/body[1]/pre[1]|"
						+ (position + 1));
			}
			return result;
		}

		// The walk below consumes positions in increasing order, so they must be sorted; the
		// caller's list is reordered in place.
		Collections.sort(positionsInSource);

		// Zoznam zobrazenych tagov (poradova_cislo, typ_tagu):
		ArrayList<String> tagNames = new ArrayList<String>();
		// Parallel lists indexed by nesting depth: element name, sibling number used in the path,
		// and end offset of its start tag.
		ArrayList<Integer> tagCount = new ArrayList<Integer>();
		ArrayList<Integer> tagPosition = new ArrayList<Integer>();

		// Hladanie zaciatku a konca <body>, ak neexistuju pouzivame cely
		// dokument.
		int startIndex = 0;
		int bodyPosition = 0;
		int htmlPosition = 0;
		// Remembers where the html start tag ends and stops at the first body tag, so the walk
		// starts just after body; with no body, the walk starts at the first tag and offsets are
		// counted from 0.
		for (int i = 0; i < tags.length; i++) {
			if (tags[i].getName().equalsIgnoreCase("html")) {
				htmlPosition = tags[i].getEnd();
			} else if (tags[i].getName().equalsIgnoreCase("body")) {
				startIndex = i + 1;
				bodyPosition = tags[i].getEnd();
				break;
			}
		}

		tagNames.add("html");
		tagCount.add(1);
		tagPosition.add(htmlPosition);

		tagNames.add("body");
		tagCount.add(1);
		tagPosition.add(bodyPosition);

		// Na starte budeme v body
		int currentDepth = 1;

		if (parser.getInputType() == Parser.InputType.PlainText) {
			// pre v plaintexte
			currentDepth++;
			tagNames.add("pre");
			tagCount.add(1);
			tagPosition.add(bodyPosition);
		}

		// Nastavim si prvu poziciu z ktorej chcem vypocitat annotea suradnice
		int positionInSource = 0;
		// get(0) requires at least one position; an empty list throws IndexOutOfBoundsException.
		int searchedPosition = positionsInSource.get(positionInSource);

		// Prechadzame vsetky tagy, pocitame tagy a spracovavame suradnice
		// anotacie
		tags_loop: for (int tagIndex = startIndex; tagIndex < tags.length; tagIndex++) {
			try {
				if (tags[tagIndex].getTagType() == StartTagType.COMMENT) {
					continue;
				}

				if (tags[tagIndex].getElement() != null
						&& tags[tagIndex].getElement().getEndTag() == null) {
					continue;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Ak sme nasli poziciu ktora sa nachadza pred tagom
			while (searchedPosition < tags[tagIndex].getBegin()) {

				if (!result.containsKey(searchedPosition)) {

					// Vytvori string annotea suradnice
					String annotea = "";
					// Builds the path from depth 0 to the current depth, inserting tbody[1]
					// between a table and a directly nested tr.
					for (int i = 0; i <= currentDepth; i++) {
						annotea += "/" + tagNames.get(i).toLowerCase() + "["
								+ tagCount.get(i) + "]";

						if (i < currentDepth
								&& tagNames.get(i).equalsIgnoreCase("table")
								&& tagNames.get(i + 1).equalsIgnoreCase("tr")) {
							annotea += "/tbody[1]";
						}
					}

					// Text is counted from the end of the innermost open start tag up to and
					// including the searched offset.
					int start = tagPosition.get(currentDepth);

					int stop = searchedPosition + 1;
					if (start < stop) {

						String textTillPosition = parser.getSourceText()
								.substring(start, stop);

						Source tempSource = new Source(new StringReader(
								textTillPosition));

						annotea += "|" + tempSource.extractText().length();
					} else {
						annotea += "|0";
					}

					result.put(searchedPosition, annotea);
				}

				positionInSource++;

				if (positionInSource == positionsInSource.size()) {
					break tags_loop;
				}

				searchedPosition = positionsInSource.get(positionInSource);
			}

			// Pocitame celkovu hlbku vnorenia a pridavame do zasobnika nove
			// nazvy tagov
			if (!tags[tagIndex].toString().contains("</")) {
				currentDepth++;

				// A depth not reached before gets a new entry starting at count 1.
				if (tagNames.size() == currentDepth) { // kontrola ze tag je
														// novy
					tagNames.add(tags[tagIndex].getName());
					tagCount.add(1);
					tagPosition.add(tags[tagIndex].getEnd());
				} else {
					// je rovnaky ako v predchadzajucom smere, inak referencie
					// nula a novy reset
					if (tagNames.get(currentDepth).equalsIgnoreCase(
							tags[tagIndex].getName())) {
						tagCount.set(currentDepth,
								tagCount.get(currentDepth) + 1);
						tagPosition.set(currentDepth, tags[tagIndex].getEnd());
					} else {
						tagNames.set(currentDepth, tags[tagIndex].getName());
						tagPosition.set(currentDepth, tags[tagIndex].getEnd());
						tagCount.set(currentDepth, 1);
					}

					// Clears the name one level deeper so the next child there cannot be counted
					// as a sibling of an earlier one.
					if (tagNames.size() > currentDepth + 1) {
						tagNames.set(currentDepth + 1, "");
					}
				}
			} else { // vykona sa alternativa "ak je - vystupil z tagu
				// Closing tag: searches upward for the matching name and sets the depth to its
				// parent.
				for (int i = currentDepth; i >= 0; i--) {
					if (tagNames.get(i).equalsIgnoreCase(
							tags[tagIndex].getName())) {
						currentDepth = i - 1;
						break;
					}
				}
			}
		}

		// Offsets after the last processed tag get a body-level path, with text counted from the
		// end of the body start tag.
		for (int i = positionInSource; i < positionsInSource.size(); i++) {
			searchedPosition = positionsInSource.get(i);

			String textTillPosition = parser.getSourceText().substring(
					bodyPosition, searchedPosition + 1);

			Source tempSource = new Source(new StringReader(textTillPosition));

			String annotea = "/html[1]/body[1]";
			if (parser.getInputType() == Parser.InputType.PlainText) {
				annotea += "/pre[1]";
			}

			annotea += "|" + tempSource.extractText().length();

			result.put(searchedPosition, annotea);
		}

		return result;
	}

	/**
	 * Z pozicii v dokumente (objekt parser) najde zodpovedajuce annotea
	 * coordinaty.
	 * 
	 * @throws IOException
	 */
	private HashMap<Integer, String> toAnnoteaCoordinates(
			List<Integer> positionsInSource) throws IOException {
		HashMap<Integer, String> result = new HashMap<Integer, String>();

		// Same plain-text shortcut as above: no tag walk, just offset plus one inside pre[1].
		if (parser.getInputType() == Parser.InputType.PlainText) {
			for (Integer position : positionsInSource) {
				result.put(position, "/html[1]/body[1]/pre[1]|"
						+ (position + 1));
			}
			return result;
		}

		// Sorted in place because offsets are consumed in increasing order by the tag walk.
		Collections.sort(positionsInSource);

		// Hladanie zaciatku a konca <body>, ak neexistuju pouzivame cely
		// dokument.
		int startIndex = 0;
		int bodyPosition = 0;
		int htmlPosition = 0;
		for (int i = 0; i < tags.length; i++) {
			if (tags[i].getName().equalsIgnoreCase("html")) {
				htmlPosition = tags[i].getEnd();
			} else if (tags[i].getName().equalsIgnoreCase("body")) {
				startIndex = i + 1;
				bodyPosition = tags[i].getEnd();
				break;
			}
		}

		boolean plaintext = (parser.getInputType() == Parser.InputType.PlainText);

		// Nastavim si prvu poziciu z ktorej chcem vypocitat annotea suradnice
		int positionInSource = 0;
		// Requires a non-empty list; get(0) on an empty list throws.
		int searchedPosition = positionsInSource.get(positionInSource);
		// Tracks the currently open elements and per-depth sibling counts while tags are fed in
		// document order.
		TagCoordinator tagCoordinator = new TagCoordinator();

		// Prechadzame vsetky tagy, pocitame tagy a spracovavame suradnice
		// anotacie
		tags_loop: for (int tagIndex = startIndex; tagIndex < tags.length; tagIndex++) {
			// Comments and elements without an end tag are skipped so they never enter the path;
			// an exception here is only printed and the tag is then processed normally.
			try {
				if (tags[tagIndex].getTagType() == StartTagType.COMMENT) {
					continue;
				}

				if (tags[tagIndex].getElement() != null
						&& tags[tagIndex].getElement().getEndTag() == null) {
					continue;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Ak sme nasli poziciu ktora sa nachadza pred tagom
			while (searchedPosition < tags[tagIndex].getBegin()) {

				// An offset already resolved is skipped, e.g. a one-character annotation whose
				// start and stop offsets are equal.
				if (!result.containsKey(searchedPosition)) {

					// Vytvori string annotea suradnice
					String annotea = tagCoordinator
							.getCurrentXPointCoordinates(plaintext);
					int start = tagCoordinator
							.getCurrentXPointerCoordinatesPositionInSource();
					// -1 means no element is open below body, so counting starts at the end of the
					// body start tag.
					if (start < 0) {
						start = bodyPosition;
					}

					// Counts the visible text from the content start through the offset,
					// inclusive; e.g. content starting at 10 and offset 14 over plain "Hello"
					// yields 5.
					int stop = searchedPosition + 1;
					if (start < stop) {

						String textTillPosition = parser.getSourceText()
								.substring(start, stop);

						Source tempSource = new Source(new StringReader(
								textTillPosition));

						annotea += "|" + tempSource.extractText().length();
					} else {
						// An offset lying before the content start gets count 0.
						annotea += "|0";
					}

					result.put(searchedPosition, annotea);
				}

				positionInSource++;

				// Once every offset is resolved, the remaining tags are not walked.
				if (positionInSource == positionsInSource.size()) {
					break tags_loop;
				}

				searchedPosition = positionsInSource.get(positionInSource);
			}

			// Pocitame celkovu hlbku vnorenia a pridavame do zasobnika nove
			// nazvy tagov
			if (!tags[tagIndex].toString().contains("</")) {
				// The end of the start tag is stored as the content start; closing tags pass -1
				// because TagCoordinator does not use the position for them.
				tagCoordinator.tag(tags[tagIndex].getName(), tags[tagIndex]
						.getEnd(), TagCoordinator.TagType.OPENING);
			} else {
				tagCoordinator.tag(tags[tagIndex].getName(), -1,
						TagCoordinator.TagType.CLOSING);
			}
		}

		// Offsets beyond the last tag are placed at body level, counted from the body start tag's
		// end.
		for (int i = positionInSource; i < positionsInSource.size(); i++) {
			searchedPosition = positionsInSource.get(i);

			String textTillPosition = parser.getSourceText().substring(
					bodyPosition, searchedPosition + 1);

			Source tempSource = new Source(new StringReader(textTillPosition));

			String annotea = "/html[1]/body[1]";
			if (plaintext) {
				annotea += "/pre[1]";
			}

			annotea += "|" + tempSource.extractText().length();

			result.put(searchedPosition, annotea);
		}

		return result;
	}

	/**
	 * Prekonvertuje pozicie anotacii pannda na xpointer suradnice Annotea
	 * formatu.
	 * 
	 * @throws IOException
	 */
	private List<String> AnnotationToAnnoteaCoordinate(
			List<Annotation> annotations) throws IOException {
		List<String> result = new ArrayList<String>();

		List<int[]> sourceCoordinates = new ArrayList<int[]>();
		List<Integer> positionsInSource = new ArrayList<Integer>();

		for (Annotation annotation : annotations) {
			int start = annotation.getStartPosition();
			// stop is the last character, inclusive: start 10 with length 5 gives stop 14.
			int stop = (start + annotation.getLength() - 1);

			sourceCoordinates.add(new int[] { start, stop });
			positionsInSource.add(start);
			positionsInSource.add(stop);

		}

		// Results are keyed by offset, so annotations sharing an offset share one entry.
		HashMap<Integer, String> annoteaCoordinates = toAnnoteaCoordinates(positionsInSource);

		for (int[] sourceCoodrinate : sourceCoordinates) {
			// Splits "path|count" into the element path and the character count.
			String[] start = annoteaCoordinates.get(sourceCoodrinate[0]).split(
					"\\|");
			String[] stop = annoteaCoordinates.get(sourceCoodrinate[1]).split(
					"\\|");

			if (start[0].equalsIgnoreCase(stop[0])) {
				// Both ends in one element: counts 3 and 7 give length 5.
				int length = Integer.parseInt(stop[1]) - Integer.parseInt(start[1]) + 1;

				// A zero length with a starting count of "0" points at the element itself instead
				// of a string range.
				if (length == 0 && start[1].equals("0")) {
					result.add("xpointer(" + start[0] + ")");
				} else {
					// The empty-string argument is written as &quot; entities because the
					// expression is later placed inside an XML attribute.
					result.add("xpointer(string-range(" + start[0]
							+ ",&quot;&quot;," + start[1] + "," + length + "))");
				}
			} else {
				// zaciatok a koniec su v roznych elementoch - pouzije sa
				// range-to
				result
				.add("xpointer(start-point(string-range("
						+ start[0]
						+ ",&quot;&quot;," + start[1] + ",1))/range-to(end-point(string-range("
						+ stop[0] + ",&quot;&quot;," + stop[1] + ",1))))");
			}
		}

		// One entry per annotation, in input order.
		return result;
	}

	/**
	 * Z anotacneho objektu vygeneruje xml vystup tak ako ho pouzije annotea.
	 * Formalne sa generuje RDF vystup.
	 * 
	 * @throws IOException
	 */
	public String AnnotationsToAnnotea(List<Annotation> annotations)
			throws IOException {

		// Null or empty input produces an empty string, not an empty RDF document.
		if (annotations == null || annotations.size() == 0) {
			return "";
		}

		// Coordinates come back in annotation order, so index i below pairs each annotation with
		// its own xpointer.
		List<String> annoteaCoordinates = AnnotationToAnnoteaCoordinate(annotations);

		StringBuffer result = new StringBuffer(1024);

		result.append("<?xml version=\"1.0\"?>\n");
		result.append("\n<!-- Created with Pannda Server -->\n\n");
		result.append("<r:RDF");
		result
				.append(" xmlns=\"http://www.w3.org/1999/xhtml#\"");
		result
				.append(" xmlns:a=\"http://www.w3.org/2000/10/annotation-ns#\"");
		result.append(" xmlns:d=\"http://purl.org/dc/elements/1.0/\"");
		result.append(" xmlns:http=\"http://www.w3.org/1999/xx/http#\"");
		result
				.append(" xmlns:r=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\"");
		result
				.append(" xmlns:pannda=\"http://annotation-ns.example/v1/\">\n");
		for (int i = 0; i < annotations.size(); i++) {

			Annotation annotation = annotations.get(i);
			// Stores the xpointer on the annotation; AddAnnoteaAnnotation reads it back through
			// getTag for the context attribute.
			annotation.setTag(annoteaCoordinates.get(i));

			AddAnnoteaAnnotation(result, annotations.get(i));
		}
		result.append("</r:RDF>");

		return result.toString();
	}

	/**
	 * Pridavanie konkretnej Annotea anotacie do vystupu.
	 * 
	 * @see AnnotationsToAnnotea
	 */
	private void AddAnnoteaAnnotation(StringBuffer buffer,
			Annotation annotation) {
		// One timestamp is used for both d:date and a:created so they match.
		String timestamp = Utils.now();

		// anotacie mozu mat aj Null jazyk
		String language = annotation.getLanguage();
		// A null or empty language falls back to "en".
		if (language == null || language.equals("")) {
			language = "en";
		}

		String annotationBodyUrl = annotationBodiesUrl + annotation.getGuid();
		// Escapes the page URL for use inside attributes; & is replaced first so the entities
		// added afterwards are not escaped again.
		String annotatedPage = parser.getUrl().replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll("\"", "&quot;");
		// Set just before this call by AnnotationsToAnnotea; it forms the fragment of a:context as
		// page#xpointer.
		String coordinates = annotation.getTag().toString();

		// getRecognizedById indexes Global.ANNOTEA_TYPES directly; an id outside the array throws
		// ArrayIndexOutOfBoundsException.
		String annotationType = Global.ANNOTEA_TYPES[annotation
				.getRecognizedById()];

		String ontology = annotation.getOntology().getName();
		String conceptUri = annotation.getConcept().getUri();
		// A blank instance URI is treated as absent, so the pannda:instance element is left out.
		String instanceUri = null;
		if (annotation.getInstance() != null) {
			instanceUri = annotation.getInstance().getUri();
			if (instanceUri.trim().equals("")) {
				instanceUri = null;
			}
		}

		buffer.append("   <a:Annotation");
		buffer.append(" d:creator=\"Pannda System\"");
		buffer.append(" d:date=\"" + timestamp + "\"");
		buffer.append(" d:language=\"" + language + "\"");
		buffer.append(" a:context=\"" + annotatedPage + "#" + coordinates
				+ "\"");
		buffer.append(" a:created=\"" + timestamp + "\">\n");

		buffer.append("      <d:creator>\n");
		buffer
				.append("         <r:Description xmlns:addr=\"http://www.w3.org/2000/08/palm56/addr#\" addr:firstName=\"Pannda System\" addr:name=\"Pannda System\">\n");
		buffer.append("            <addr:E-mail r:resource=\"http://annotation-server.example/\" />\n");
		buffer.append("         </r:Description>\n");
		buffer.append("      </d:creator>\n");

		buffer
				.append("      <r:type r:resource=\"http://www.w3.org/2000/10/annotationType#"
						+ annotationType + "\" />\n");
		buffer.append("      <a:body r:resource=\"" + annotationBodyUrl
				+ "\" />\n");
		buffer
				.append("      <a:annotates r:resource=\"" + annotatedPage
						+ "\" />\n");
		buffer.append("      <pannda:ontology r:resource=\"" + ontology
				+ "\" />\n");
		buffer.append("      <pannda:concept r:resource=\"" + conceptUri
				+ "\" />\n");
		if (instanceUri != null)
			buffer.append("      <pannda:instance r:resource=\"" + instanceUri
					+ "\" />\n");

		buffer.append("   </a:Annotation>\n");
	}

	/**
	 * Vytvori HTML dokument informacii o annotacii.
	 */
	public String BodyToAnnotation(Annotation annotation) {
		// A null annotation yields an empty string.
		if (annotation == null) {
			return "";
		}

		StringBuffer result = new StringBuffer(1024);
		result.append("<?xml version=\"1.0\" ?>\n");
		result
				.append("<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>");
		// The annotation text is escaped once and reused for both the title and the heading.
		String text = annotation.getText() == null ? null : annotation
				.getText().replaceAll("<", "&lt;").replaceAll(">", "&gt;");
		result.append(text);
		result
				.append("</title><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\"></head><body>");
		result.append("<h3>" + text + " ("
				+ annotation.getConcept().toString() + ")</h3>");

		String properties = "";
		String comment = "";

		List<Property> infos = annotation.getInformations();
		for (Property info : infos) {
			// Properties labelled "comment" (case-insensitive) are grouped separately, each
			// followed by hr; all others are followed by br.
			if (info.getLabel().equalsIgnoreCase("comment")) {
				comment += info.getValue().replaceAll("<", "&lt;").replaceAll(">", "&gt;") + "<hr>";
			} else {
				properties += info.toString().replaceAll("<", "&lt;").replaceAll(">", "&gt;") + "<br>";
			}
		}

		// The comment paragraph is written only when at least one comment exists; the properties
		// paragraph is always written, even when empty.
		if (!comment.equals("")) {
			result.append("<p>" + comment + "</p>");
		}

		result.append("<p>" + properties + "</p>");

		result.append("<p>");
		List<Property> actions = annotation.getActions();
		for (Property action : actions) {
			result.append(" - " + action.toHyperLink() + " (" + action.getValue() + ")<br>");
		}
		result.append("</p>");

		// The debug section lists the concept, instance, ontology and position with coordinate
		// type, then the escaped recognizer text.
		result.append("<br><br><br><hr><i>debug info:</i><br> ");
		result.append("CONCEPT: " + annotation.getConcept().getUri()
				+ "<br>");
		result.append("INSTANCE: "
				+ (annotation.getInstance() != null ? annotation.getInstance().getUri() : "")
				+ "<br>");
		result.append("ONTOLOGY: " + annotation.getOntology().getName()
				+ "<br>");
		result.append("POSITION: " + annotation.getStartPosition()
				+ ", " + annotation.getLength() + ", "
				+ annotation.getCoordinatesType() + "<br>");

		result.append(annotation.getRecognizedBy().replaceAll("<", "&lt;")
				.replaceAll(">", "&gt;"));

		result.append("</body></html>");

		return result.toString();
	}
}
