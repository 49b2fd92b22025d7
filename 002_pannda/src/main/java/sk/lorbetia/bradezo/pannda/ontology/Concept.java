/*
 * Models an ontology class identified by a URI, with multilingual labels, and reads further data
 * about it from its Ontology through query strings built around that URI. getPropertiesOfInterest
 * and getActions run their query on the first call only and keep the result in a field, so later
 * changes in the ontology are not seen. getSearchPatterns queries again on every call. Query rows
 * that describe the same property or action are merged into one Property that holds labels and
 * values in several languages. Equality and hashing use only the URI.
 */
package sk.lorbetia.bradezo.pannda.ontology;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import sk.lorbetia.bradezo.pannda.annotation.ConceptPattern;
import sk.bradezo.cm.IResultRow;
import sk.bradezo.cm.IResultRows;

public class Concept
{
	private String uri;
	private LabelList labels;
	/**
	 * Stays null until getPropertiesOfInterest first runs, which keeps the cache.
	 */
	private List<Property> propertiesOfInterest;
	/**
	 * Stays null until getActions first runs, which keeps the cache.
	 */
	private List<Property> actions; 
	private Ontology ontology;
	
	public Concept(String uri, LabelList labels, Ontology ontology)
	{
		this.uri = uri;
		this.labels = labels;
		this.ontology = ontology;
	}
	
	public Concept(String uri, Label label, Ontology ontology)
	{
		this(uri, new LabelList(label), ontology);
	}
	
	public String getUri()
	{
		return uri;
	}
	
	public LabelList getLabels()
	{
		return labels;
	}
	
	public void addLabel(Label label)
	{
		labels.addLabel(label);
	}
	
	public List<Property> getPropertiesOfInterest()
	{
		if (propertiesOfInterest == null)
		{
			propertiesOfInterest = new ArrayList<Property>();
			// The second half of the UNION turns each rdfs:comment into a row whose label and both
			// id parts are the literal "comment", so every comment gets the id "commentcomment"
			// and all comments merge into one Property.
			String command = 
				"SELECT basicPropertyLabel, lang(basicPropertyLabel), propertyLabel, lang(propertyLabel), basicProperty, property, localname(basicProperty), localname(property) " +
				"FROM {concept} <http://bradezo.fiit.stuba.sk/pannda/v1/#basicProperty> {basicProperty}, {concept} basicProperty {property}, {property} rdfs:label {propertyLabel}, {basicProperty} rdfs:label {basicPropertyLabel} " +
				"WHERE concept=<" + uri + "> " +
				"UNION " +
				"SELECT \"comment\", \"\", comment, lang(comment), \"comment\", \"comment\", \"\", \"\" " +
				"FROM {concept} rdfs:comment {comment} " +
				"WHERE concept=<" + uri + ">";
			IResultRows resultRows = ontology.ExecuteQuery(command);
			HashMap<String, Property> properties = new HashMap<String, Property>();
			for(IResultRow row:resultRows)
			{
				String label = row.getAt(0).toString();
				String labelLanguage = row.getAt(1).toString();
				String labelUri = row.getAt(4).toString();
				String value = row.getAt(2).toString();
				String valueLanguage = row.getAt(3).toString();
				String valueUri = row.getAt(5).toString();
				// Uses the two URIs together as the key, so rows for the same basic property and
				// property pair, such as one row per label language, fold into one Property.
				String id = labelUri + valueUri;
				
				//TODO: replace with macro or function
				String labelLocalName = row.getAt(6).toString();
				String valueLocalName = row.getAt(7).toString();
				// Falls back in order: rdfs:label, then the local name, then the full URI. The
				// same chain applies to the value.
				if(label == null)
				{
					label = labelLocalName;
				}
				if(value == null)
				{
					value = valueLocalName;
				}
				if(label == null)
				{
					label = labelUri;
				}
				if(value == null)
				{
					value = valueUri;
				}
				//end TODO
				
				if(properties.containsKey(id))
				{
					Property property = properties.get(id);
					property.addLabel(label, labelLanguage);
					property.addValue(value, valueLanguage);
				}
				else
				{
					Property property = new Property(label, labelLanguage, value, valueLanguage);
					properties.put(id, property);
					propertiesOfInterest.add(property);
				}
			}
		}
		return propertiesOfInterest;
	}
	
	/**
	 * Called by the getActions methods of Instance and FakeInstance. Each Property pairs an
	 * action's labels with its actionPattern template text, and the result is keyed by the action
	 * URI.
	 */
	protected List<Property> getActions()
	{
		if(actions == null)
		{
			actions = new ArrayList<Property>();
			String command = 
				"SELECT actionLabel, actionPattern, lang(actionLabel), lang(actionPattern), action, localname(actionLabel) " +
				"FROM {<" + uri + ">} <http://bradezo.fiit.stuba.sk/pannda/v1/#hasAction> {action}, " +
				"{action} <http://bradezo.fiit.stuba.sk/pannda/v1/#actionPattern> {actionPattern}, " +
				"{action} rdfs:label {actionLabel} ";
			IResultRows resultRows = ontology.ExecuteQuery(command);
			// This local map hides the field inside this block, so the cached list has to be
			// reached through this.actions.
			HashMap<String, Property> actions = new HashMap<String, Property>();
			for(IResultRow row:resultRows)
			{
				String label = row.getAt(0).toString();
				String pattern = row.getAt(1).toString();
				String labelLanguage = row.getAt(2).toString();
				String patternLanguage = row.getAt(3).toString();
				String id = row.getAt(4).toString();
				String localNameLabel = row.getAt(5).toString();
				
				//TODO: replace with macro or function
				if(label == null)
				{
					label = localNameLabel;
				}
				//end TODO
				
				if(actions.containsKey(id))
				{
					Property action = actions.get(id);
					action.addLabel(label, labelLanguage);
					action.addValue(pattern, patternLanguage);
				}
				else
				{
					Property action = new Property(label, labelLanguage, pattern, patternLanguage);
					actions.put(id, action);
					this.actions.add(action);
				}
			}
		}
		return actions;
	}
	
	/**
	 * Not cached: each call runs the query and creates new ConceptPattern objects, one per
	 * searchPattern value, each carrying that value's language.
	 */
	public List<ConceptPattern> getSearchPatterns()
	{
		List<ConceptPattern> result = new ArrayList<ConceptPattern>();
		String command = 
			"SELECT pattern, lang(pattern) " +
			"FROM  {<" + uri + ">} " +
			" <http://bradezo.fiit.stuba.sk/pannda/v1/#searchPattern> {pattern}";
		IResultRows resultRows = ontology.ExecuteQuery(command);
		for(IResultRow row:resultRows)
		{
			String regexp = row.getAt(0).toString();
			String language  = row.getAt(1).toString();
			result.add(new ConceptPattern(this, regexp, ontology, language));
		}
		return result;
	}
	
	/**
	 * Objects of different runtime classes are never equal, even when their URIs match.
	 */
	public boolean equals(Object other)
	{
		if((other == null) || (other.getClass() != this.getClass()))
			return false;
		return this.getUri().equals(((Concept)other).getUri());
	}
	
	public int hashCode()
	{
		return uri.hashCode();
	}
	
    public String toString()
    {
        // Passes an empty preferred-language list and a limit of 1 to LabelList.
        return toString(new ArrayList<String>(), false, 1);
    }
    
    public String toString(String preferedLanguage)
    {
        return toString(preferedLanguage, false, 1);
    }
    
    public String toString(String preferedLanguage, boolean showPreferedLanguagesOnly, int maxCount)
    {
        return toString(new ArrayList<String>(Arrays.asList(preferedLanguage)), showPreferedLanguagesOnly, maxCount);
    }
    
    /**
     * Every toString overload ends here, giving the text from LabelList followed by the URI in
     * angle brackets.
     */
    public String toString(List<String> preferedLanguages, boolean showPreferedLanguagesOnly, int maxCount)
    {
        String label = labels.toString(preferedLanguages, showPreferedLanguagesOnly, maxCount);
        return label + " <" + uri + ">";
    }
}
