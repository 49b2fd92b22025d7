/*
 * GenericMatch carries the result of one generic match: the concept and instance as plain names,
 * the instance's start and length, a language and the recognizedBy text given to the constructor.
 */
package sk.lorbetia.bradezo.pannda.annotation;

public class GenericMatch {

	/**
	 * Both names stay null until their setters are called, and instanceStart and instanceLength
	 * default to 0.
	 */
	private String conceptName = null;
	private String instanceName = null;
	private int instanceStart;
	private int instanceLength;
	private String recognizedBy;
	private String language;
	
	public GenericMatch(String recognizedBy) {
		this.recognizedBy = recognizedBy;
	}
	
	public String getConceptName() {
		return conceptName;
	}
	
	public void setConcept(String concept) {
		this.conceptName = concept;
	}
	
	public String getInstanceName() {
		return instanceName;
	}
	
	public void setInstance(String instance) {
		this.instanceName = instance;
	}

	public int getInstanceStart() {
		return instanceStart;
	}

	public void setInstanceStart(int instanceStart) {
		this.instanceStart = instanceStart;
	}

	public int getInstanceLength() {
		return instanceLength;
	}

	public void setInstanceLength(int instanceLength) {
		this.instanceLength = instanceLength;
	}

	public String getLanguage() {
		return language;
	}
	
	public void setLanguage(String language) {
		this.language = language;
	}
	
	public String getRecognizedBy() {
		return recognizedBy;
	}
}
