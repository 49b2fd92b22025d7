/*
 * Annotation holds one recognized span of text together with the ontology, concept and instance it
 * was linked to, plus the information and action properties attached to it. Core creates these
 * records, converts PARSED and NORMALIZED coordinates to SOURCE in adjustCoordinates, then merges
 * overlapping ones in removeDoubles, which joins recognizedBy strings and copies over missing
 * properties.
 */
package sk.lorbetia.bradezo.pannda.annotation;

import java.rmi.dgc.VMID;
import java.util.ArrayList;
import java.util.List;

import sk.lorbetia.bradezo.pannda.ontology.Concept;
import sk.lorbetia.bradezo.pannda.ontology.Instance;
import sk.lorbetia.bradezo.pannda.ontology.Ontology;
import sk.lorbetia.bradezo.pannda.ontology.Property;

public class Annotation {
	/**
	 * Only SOURCE positions point into the original text; Core.adjustCoordinates maps the other
	 * two types back and stores the result as SOURCE.
	 */
	public enum CoordinatesType {SOURCE, PARSED, NORMALIZED};
	
	private Integer      startPosition;
	private Integer      length;
	private CoordinatesType coordinatesType;
	private String       text;
	private Instance     instance;
	private Concept      concept;
	private Ontology     ontology;
	/**
	 * addInformations and addActions append without checking for duplicates; only Core.mergeData
	 * checks with contains before adding.
	 */
	private List<Property>   informations = new ArrayList<Property>();
	private List<Property>   actions = new ArrayList<Property>();    
	private String		 recognizedBy;
	private int			 recognizedById;
	private String		 language;
	private String		 guid;
	private Object       tag;
	
	/**
	 * Start and length begin at -1 and the type at SOURCE, so the span has no meaning until
	 * setCoordinates is called. recognizedById is one of Global's RECOGNIZED_BY_ values.
	 */
	public Annotation(String recognizedBy, int recognizedById) {
		startPosition = -1;
		length = -1;
		text = "";
		ontology = null;
		
		this.recognizedBy = recognizedBy;
		this.recognizedById = recognizedById;
		
		language = "en";
		// A fresh VMID per annotation, with dashes and colons stripped, so each record gets its
		// own guid, and merging keeps the destination's guid.
		guid = (new VMID()).toString().replaceAll("\\-", "").replaceAll("\\:", "");
		coordinatesType = CoordinatesType.SOURCE;
	}
	
	/**
	 * The span ends before startPosition + length, which is how Core.mergeCoordinates computes the
	 * stop when it widens a merged annotation.
	 */
	public void setCoordinates(Integer startPosition, Integer length, CoordinatesType coordinatesType) {
		this.startPosition = startPosition;
		this.length = length;
		this.coordinatesType = coordinatesType;
	}
	
	public CoordinatesType getCoordinatesType() {
		return coordinatesType;
	}
	
	public Integer getStartPosition() {
		return startPosition;
	}
	
	public Integer getLength() {
		return length;
	}
	
	public String getText() {
		return text;
	}
	
	public void setText(String text) {
		this.text = text;
	}
	
	public Instance getInstance() {
		return instance;
	}
	
	public void setInstance(Instance instance) {
		this.instance = instance;
	}
	
	public Concept getConcept() {
		return concept;
	}
	
	public void setConcept(Concept concept) {
		this.concept = concept;
	}
	
	public Ontology getOntology() {
		return ontology;
	}
	
	public void setOntology(Ontology ontology) {
		this.ontology = ontology;
	}
	
	/**
	 * The live list is returned, so a caller's changes show up in this annotation.
	 */
	public List<Property> getInformations() {
		return informations;
	}
	
	public void addInformation(Property information) {
		informations.add(information);
	}
	
	public void addInformations(List<Property> informations) {
		this.informations.addAll(informations);
	}
	
	public List<Property> getActions() {
		return actions;
	}
	
	public void addAction(Property action) {
		actions.add(action);
	}
	
	public void addActions(List<Property> actions) {
		this.actions.addAll(actions);
	}
	
	public String getRecognizedBy() {
		return recognizedBy;
	}
	
	public int getRecognizedById() {
		return recognizedById;
	}
	
	/**
	 * Merging "A" with "B" gives "[A] + [B]", and a later merge wraps that again, so the brackets
	 * nest; recognizedById keeps the first value.
	 */
	public void addRecognizedBy(Annotation another) {
		recognizedBy = "[" + recognizedBy + "] + [" + another.getRecognizedBy() + "]";
	}
	
	public void setLanguage(String language) {
		this.language = language;
	}
	
	public String getLanguage() {
		return language;
	}
	
	public void setTag(Object tag) {
		this.tag = tag;
	}
	
	public String getGuid() {
		return guid;
	}

	public Object getTag() {
		return tag;
	}
}
