/*
 * Holds one candidate concept: its text, its normalized form, and the start and length of the span
 * it came from. The no-argument constructor leaves both strings null and both numbers zero.
 */
package sk.lorbetia.bradezo.pannda.parser;

public class TextConcept {
	
	private String text;
	public String getText() {
		return text;
	}

	public int getOriginalPosition() {
		return originalPosition;
	}

	public int getOriginalLength() {
		return originalLength;
	}

	private int originalPosition;
	private int originalLength;
	private String normalizedText;
	
	public TextConcept ()
	{
		
	}

	public TextConcept(String text, String normalizedText,
			int originalPosition, int originalLength) {
		super();
		this.text = text;
		this.normalizedText = normalizedText;
		this.originalPosition = originalPosition;
		this.originalLength = originalLength;
	}
	
	public String getNormalizedText() {
		return normalizedText;
	}
	
}
