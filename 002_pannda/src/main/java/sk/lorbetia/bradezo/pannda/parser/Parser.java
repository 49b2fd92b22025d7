/*
 * Turns a fetched web page or a given string into two derived texts and keeps a way back to source
 * offsets. The constructor takes the string or fetches the URL, strips markup into the parsed text
 * while positionMap records parsed-to-source offsets, and collects elements that carry a class
 * attribute as TextConcepts. It then builds the normalized text (lowercased, stemmed, stop words
 * dropped), with normalizedMap recording normalized-to-parsed offsets. The getters and position
 * lookups read state that only the constructor sets, and a normalized offset reaches the source by
 * passing through both maps in turn. normalizeString and fuzzyEquals are static helpers built on
 * the same token chain.
 */
package sk.lorbetia.bradezo.pannda.parser;

import au.id.jericho.lib.html.Element;
import au.id.jericho.lib.html.Source;
import au.id.jericho.lib.html.Tag;

import java.io.IOException;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.lucene.analysis.LowerCaseFilter;
import org.apache.lucene.analysis.PorterStemFilter;
import org.apache.lucene.analysis.StopAnalyzer;
import org.apache.lucene.analysis.StopFilter;
import org.apache.lucene.analysis.Token;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.standard.StandardTokenizer;

import sk.lorbetia.bradezo.pannda.Global;

import uk.ac.shef.wit.simmetrics.similaritymetrics.AbstractStringMetric;
import uk.ac.shef.wit.simmetrics.similaritymetrics.CosineSimilarity;

public class Parser {
	private String text;
	private String normtlizedText;
	private PositionMap positionMap;
	private PositionMap normalizedMap;
	/**
	 * Filled only by the HTML branch of the constructor; for any plain-text input it stays empty.
	 */
	private List<TextConcept> concepts = new ArrayList<TextConcept>();
	private String sourceText;

	public enum InputType {
		Html, PlainText
	}

	private String url;

	public String getUrl() {
		return url;
	}

	private InputType inputType;

	public InputType getInputType() {
		return inputType;
	}

	public Parser(String url) throws MalformedURLException, IOException {
		this(url, true);
	}

	public Parser(String urlOrText, boolean isUrl)
			throws MalformedURLException, IOException {
		// Must exist before collapseSpaces runs, because that method writes into it; the
		// plain-text branch returns before any network code.
		positionMap = new PositionMap();
		if (!isUrl) {
			url = "";
			inputType = InputType.PlainText;
			sourceText = urlOrText;
			text = collapseSpaces(sourceText);
			createNormalizedText();
			return;
		} else
			url = urlOrText;

		URL urlObject = new URL(url);
		URLConnection connection = urlObject.openConnection();
		connection
				.addRequestProperty("User-Agent",
						"Pannda annotation service / bot on www.annotator.example");
		connection.addRequestProperty("Host", urlObject.getHost());
		connection.addRequestProperty("Accept", "text/html");
		connection.addRequestProperty("Accept-Language", "en-us,en");
		connection.addRequestProperty("Accept-Charset",
				"windows-1250, utf-8,ISO-8859-1;q=0.7,*;q=0.7");
		connection.addRequestProperty("Referer", "http://annotator.example/");

		// For an HTTP connection this is the status line; a non-200 answer is only reported, and
		// the body is still read.
		String answer = connection.getHeaderField(null);
		if (answer != null) {
			if (answer.toLowerCase().indexOf("200 ok") < 0)
				System.err.println("Wrong answer, won't annotate: " + answer);
		}

		// A missing Content-Type counts as HTML, and matching is by substring, so parameters such
		// as a charset after the type do not matter.
		String type = connection.getHeaderField("Content-Type");
		if (type == null)
			type = "text/html";
		else
			type = type.toLowerCase();
		if (type.indexOf("text/html") >= 0)
			inputType = InputType.Html;
		else if (type.indexOf("text/plain") >= 0)
			inputType = InputType.PlainText;
		else
			System.err
					.println("Wrong document type (has to be text/html or text/plain), won't annotate: "
							+ type);

		// Reads the whole response; every source offset used below is an index into sourceText.
		Source source = new Source(connection.getInputStream());

		sourceText = source.toString();

		StringBuffer buffer = new StringBuffer();
		if (inputType != InputType.PlainText) {
			// With a body element, parsing starts at the first tag named body, and that tag's
			// begin offset becomes parsed position 0; without one, it starts at offset 0 with the
			// first tag.
			Tag[] tags = source.fullSequentialParse();
			Element bodyElement = source.findNextElement(0, "body");
			int startIndex = 0;
			int position = 0;
			if (bodyElement != null) {
				for (int i = 0; i < tags.length; i++)
					if (tags[i].getName().equalsIgnoreCase("body")) {
						startIndex = i;
						break;
					}
				position = tags[startIndex].getBegin();
			}

			// Offset 0 needs no mapping, since PositionMap already uses a difference of zero
			// before its first pair.
			if (position != 0)
				positionMap.AddMapping(position, 0);

			List<String> ignoredTags = new ArrayList<String>();
			ignoredTags.add("script");
			ignoredTags.add("head");
			ignoredTags.add("title");
			ignoredTags.add("style");

			// Each pass appends the decoded text before tag i, then maps the tag's end to the
			// buffer length, so the text after the tag keeps its source offset. Tags add nothing,
			// so a<br>b becomes ab. Example: for <body>Hi <b>there</b> the maps are 6→0, 12→3 and
			// 21→8, the parsed text is Hi there, and parsed 3 resolves to source 12.
			for (int i = startIndex; i < tags.length; i++) {
				String segment = sourceText.substring(position, tags[i]
						.getBegin());
				segment = ParseHtmlText(segment);

				buffer.append(segment);
				if (ignoredTags.contains(tags[i].getName().toLowerCase())
						&& !tags[i].toString().contains("</")) {
					// skip everything up to the matching closing tag
					String tagName = tags[i].getName();
					do {
						i++;
					} while (i != tags.length
							&& (!tags[i].getName().equalsIgnoreCase(tagName) || !tags[i]
									.toString().contains("</")));
					// No matching closing tag was found, so the tail taken after the loop starts
					// at the end of the last tag.
					if (i == tags.length) {
						position = tags[tags.length - 1].getEnd();
						break;
					}
				} else {
					if (!tags[i].toString().contains("</")) {
						Element element = tags[i].getElement();
						String attr = element.getAttributeValue("class");
						if (attr != null) {
							String normalizedName = normalizeString(attr);
							// The concept text is the class value, not the element content; its
							// position and length are the content's offsets in the source, not in
							// the parsed text.
							concepts.add(new TextConcept(attr, normalizedName,
									element.getContent().getBegin(), element
											.getContent().getEnd()
											- element.getContent().getBegin()));
						}
					}
				}
				position = tags[i].getEnd();
				positionMap.AddMapping(position, buffer.length());
			}
			// The text after the last tag needs no new mapping, because the last pair already
			// covers it.
			String segment = sourceText.substring(position);
			buffer.append(ParseHtmlText(segment));

			text = buffer.toString();
		} else
			text = collapseSpaces(sourceText);
		createNormalizedText();
	}

	// each run of white space becomes one space; the position map keeps the source positions
	private String collapseSpaces(String source) {
		// Example: for a   b the run spans 1..4, appendReplacement leaves a buffer of length 2,
		// the map gets 4→2, and parsed 2 resolves to source 4, the b.
		Matcher spaces = Pattern.compile("[\\s]+").matcher(source);
		StringBuffer buffer = new StringBuffer(source.length());
		while (spaces.find()) {
			spaces.appendReplacement(buffer, " ");
			positionMap.AddMapping(spaces.end(), buffer.length());
		}
		spaces.appendTail(buffer);
		return buffer.toString();
	}

	/**
	 * Needs text to be set first. Each kept token maps its start offset to its place in the
	 * buffer, and at most one newline from text is carried over before each token that starts past
	 * it. Example: The cats run gives the tokens cat at 4..8 and run at 9..12, the maps 4→0, 7→2,
	 * 9→4 and 11→6, and the text cat run; normalized 2 resolves to parsed 7, the s of cats.
	 */
	private void createNormalizedText() {
		int nextEnter = text.indexOf("\n");
		normalizedMap = new PositionMap();
		List<Token> tokens = normalizeText(text);
		StringBuffer buffer = new StringBuffer(text.length());
		for (int i = 0; i < tokens.size(); i++) {
			Token token = tokens.get(i);
			int originalPostition = token.startOffset();
			if (nextEnter >= 0 && originalPostition > nextEnter) {
				buffer.append("\n");
				nextEnter = text.indexOf("\n", nextEnter + 1);
			}
			int parsedPosition = buffer.length();

			normalizedMap.AddMapping(originalPostition, parsedPosition);

			buffer.append(token.termText());
			// the last character of a stemmed term stands for the last character of its word
			if (token.termText().length() > 1)
				normalizedMap.AddMapping(token.endOffset() - 1, buffer.length() - 1);

			if (i < tokens.size() - 1)
				buffer.append(" ");
		}
		normtlizedText = buffer.toString();
	}

	/**
	 * Decodes only these three entities; every other entity stays as written.
	 */
	private String ParseHtmlText(String text) {
		return text.replaceAll("&nbsp;", " ").replaceAll("&lt;", "<")
				.replaceAll("&gt;", ">");
	}

	/**
	 * The chain runs tokenize, lowercase, Porter stem, then drop English stop words, so the stop
	 * list is checked against stemmed terms. Token offsets stay those of the input string, and on
	 * an IOException the tokens read so far are returned.
	 */
	private static List<Token> normalizeText(String text) {
		List<Token> result = new ArrayList<Token>();
		try {

			StringReader inputReader = new StringReader(text);
			TokenStream tokenizer = new StandardTokenizer(inputReader);
			TokenStream lower = new LowerCaseFilter(tokenizer);
			TokenStream porterStem = new PorterStemFilter(lower);
			TokenStream stopFilter = new StopFilter(porterStem,
					StopAnalyzer.ENGLISH_STOP_WORDS);

			Token token;
			while ((token = stopFilter.next()) != null)
				result.add(token);
			return result;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Builds the same text as createNormalizedText but without position maps; null is passed back
	 * unchanged.
	 */
	public static String normalizeString(String text) {
		
		if (text == null)
			return text;
	
		int nextEnter = text.indexOf("\n");
	
		List<Token> tokens = normalizeText(text);
		
		String result = "";
		for (int i = 0; i < tokens.size(); i++) {
			Token token = tokens.get(i);
			int originalPostition = token.startOffset();
			if (nextEnter >= 0 && originalPostition > nextEnter) {
				result += "\n";
				nextEnter = text.indexOf("\n", nextEnter + 1);
			}
			result += token.termText();

			if (i < tokens.size() - 1)
				result += " ";
		}
		return result;
	}
	
	/**
	 * A single CosineSimilarity instance shared by every call to fuzzyEquals.
	 */
	private static AbstractStringMetric metric = new CosineSimilarity();
	
	/**
	 * The strings count as equal when their cosine similarity is at least
	 * Global.COSINE_SIMILARITY_TRESHOLD; with normalize set, both are reduced by normalizeString
	 * first, so word forms and stop words no longer count.
	 */
	public static boolean fuzzyEquals (String string1, String string2, boolean normalize)
	{
		if (normalize) {
			string1 = normalizeString (string1);
			string2 = normalizeString (string2);
		}
		
		float  result = metric.getSimilarity(string1, string2);
		if (result >= Global.COSINE_SIMILARITY_TRESHOLD)
			return true;

		return false;
	}

	public String getParsedText() {
		return text;
	}

	public String getNormalizedText() {
		return normtlizedText;
	}

	public String getSourceText() {
		return sourceText;
	}

	public List<TextConcept> getPossibleConcepts() {
		return concepts;
	}

	public int getPositionForParsedTextInSource(int positionInParsedText) {
		return positionMap.originalPostition(positionInParsedText);
	}

	/**
	 * Two hops: normalizedMap turns the offset into a parsed-text offset, and positionMap turns
	 * that into a source offset.
	 */
	public int getPositionForNormalizedTextInSource(int positionInNormalizedText) {
		int positionInParsedText = normalizedMap
				.originalPostition(positionInNormalizedText);
		return getPositionForParsedTextInSource(positionInParsedText);
	}
}
