/*
 * Models an ontology individual that belongs to a Concept and reads its data through Ontology
 * queries keyed by its URI. Properties of interest come from the basic properties declared on the
 * individual's rdf:type, plus its comments, and are cached after the first call. Actions are built
 * from the concept's action templates. Each {name} placeholder is used as a predicate URI to look
 * up the individual's values, and each template is then expanded into one command for every
 * combination of those values. The fields are protected so that FakeInstance can override the
 * getters and reuse splitArgumentsInAction. Equality and hashing use only the URI.
 */
package sk.lorbetia.bradezo.pannda.ontology;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import sk.lorbetia.bradezo.pannda.Utils;
import sk.lorbetia.bradezo.pannda.annotation.InstancePattern;
import sk.bradezo.cm.IResultRow;
import sk.bradezo.cm.IResultRows;

public class Instance
{
    protected String uri;
    protected LabelList labels;
    protected Concept concept;
    protected List<Property> propertiesOfInterest;
    protected List<Property> actions; //TODO: change to Action class
    protected Ontology ontology;
    
    public Instance(Concept concept, String uri, LabelList labels, Ontology ontology)
    {
        this.uri = uri;
        this.labels = labels;
        this.ontology = ontology;
        this.concept = concept;
    }
    
    public Instance(Concept concept, String uri, Label label, Ontology ontology)
    {
        this(concept, uri, new LabelList(label), ontology);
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
    
    public Concept getConcept()
    {
        return concept;
    }
    
    public List<InstancePattern> getSearchPatterns()
    {
        List<InstancePattern> result = new ArrayList<InstancePattern>();
        String command = 
            "SELECT pattern, lang(pattern) " +
            "FROM  {<" + uri + ">} " +
            " <http://bradezo.fiit.stuba.sk/pannda/v1/#searchPattern> {pattern}";
        IResultRows resultRows = ontology.ExecuteQuery(command);
        for(IResultRow row:resultRows)
        {
            String regexp = row.getAt(0).toString();
            String language  = row.getAt(1).toString();
            result.add(new InstancePattern(this, regexp, ontology, language));
        }
        return result;
    }
    
    public List<Property> getPropertiesOfInterest()
    {
        if(propertiesOfInterest == null)
        {
            propertiesOfInterest = new ArrayList<Property>();
            // Unlike Concept's query, the two rdfs:label patterns are optional, so unlabelled
            // properties still return rows and the local name or URI fallback below supplies their
            // text.
            String command = 
                "SELECT basicPropertyLabel, lang(basicPropertyLabel), propertyLabel, lang(propertyLabel), basicProperty, property, localname(basicProperty), localname(property) " +
                "FROM {individual} rdf:type {type}, " +
                "{type} <http://bradezo.fiit.stuba.sk/pannda/v1/#basicProperty> {basicProperty}, " +
                "{individual} basicProperty {property}, " +
                "[{property} rdfs:label {propertyLabel}], " +
                "[{basicProperty} rdfs:label {basicPropertyLabel}] " +
                "WHERE individual=<" + uri + "> " +
                "UNION " +
                "SELECT \"comment\", \"\", comment, lang(comment), \"comment\", \"comment\", \"\", \"\" " +
                "FROM {individual} rdfs:comment {comment} " +
                "WHERE individual=<" + uri + ">";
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
                // As in Concept, the comment rows all get the id "commentcomment" and merge into
                // one Property.
                String id = labelUri + valueUri;

                //TODO: replace with macro or function
                String labelLocalName = row.getAt(6).toString();
                String valueLocalName = row.getAt(7).toString();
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

    public List<Property> getActions()
    {
        if (actions == null)
        {
            List<Property> conceptActions = concept.getActions();
            //first find all possible arguments from all templates
            StringBuffer sb = new StringBuffer(1024);
            for(Property conceptAction:conceptActions)
            {
                // Joins all template texts, so splitArgumentsInAction returns each placeholder
                // name once across every template.
                sb.append(conceptAction.getValue(new ArrayList<String>(), false, -1));
            }
            List<String> argumentNames = splitArgumentsInAction(sb.toString());
            //now we will find all possible values for relevant arguments
            HashMap<String, HashMap<String, LabelList>> argumentValues = new HashMap<String, HashMap<String, LabelList>>(); //key=argument name, value=list of labels of possible argument values (key=value)
            for(String argumentName:argumentNames)
            {
                // The placeholder name is used directly as the predicate URI. The value's label is
                // optional.
                String command = 
                    "SELECT value, lang(value), valueLabel, lang(valueLabel) " +
                    "FROM {<" + uri + ">} <" + argumentName + "> {value}, " +
                    "[{value} rdfs:label {valueLabel}]";
                IResultRows resultRows = ontology.ExecuteQuery(command);
                // An argument with no result rows gets no map entry, which later makes every
                // template that uses it drop out.
                if (resultRows.getCount() > 0)
                {
                    for (IResultRow row:resultRows) //TODO: for now we will take even the "" value, so user has a chance to create action without this field
                    {
                        String valueUri = row.getAt(0).toString();
                        String valueLanguage = row.getAt(1).toString();
                        String valueLabelUri = row.getAt(2).toString();
                        String valueLabelLanguage = row.getAt(3).toString();
                        // An unlabelled value becomes its own label under the key "", so all
                        // unlabelled values of one argument merge into a single LabelList.
                        if (valueLabelUri == null) //if no label found, we will use the value itself
                        {
                            valueLabelUri = valueUri;
                            valueLabelLanguage = valueLanguage;
                            valueUri = "";
                            valueLanguage = "";
                        }
                        
                        HashMap<String, LabelList> valueMap;
                        if (argumentValues.containsKey(argumentName))
                        {
                            valueMap = argumentValues.get(argumentName);
                        }
                        else
                        {
                            valueMap = new HashMap<String, LabelList>();
                            argumentValues.put(argumentName, valueMap);
                        }
                        // Values are keyed by URI, so labels of the same value in several
                        // languages collect into one LabelList, and each distinct value adds one
                        // expansion.
                        if (valueMap.containsKey(valueUri))
                        {
                            LabelList labelList = valueMap.get(valueUri);
                            labelList.addLabel(valueLabelUri, valueLabelLanguage);
                        }
                        else
                        {
                            LabelList labelList = new LabelList(valueLabelUri, valueLabelLanguage);
                            valueMap.put(valueUri, labelList);
                        }
                    }
                }
            }
            
            //now we will apply all found arguments to all action templates
            actions = new ArrayList<Property>();
            for(Property conceptAction:conceptActions)
            {
                // Starts with a single command: a LabelList copy of the template's values, one
                // entry per language.
                List<LabelList> commandsArray = new ArrayList<LabelList>(); //conceptClass action
                commandsArray.add(new LabelList(conceptAction.getValues())); //an action template
                // Each pass fills one placeholder in every command, so the next call finds the
                // next name. For example, with {a} having 2 values and {b} having 3, the list
                // grows from 1 command to 2 and then to 6.
                for(String argumentName = getFirstUsedArgument(commandsArray); argumentName != null; argumentName = getFirstUsedArgument(commandsArray))
                {
                    List<LabelList> argumentValuesList = new ArrayList<LabelList>(); //list of all values for selected argument {type}
                    if (!argumentValues.containsKey(argumentName))
                    {
                        //if we do not have the values, we cannot resolve this argument (probably it is from ontology or concept), so we cannot resolve the whole command
                        commandsArray = null;
                        break;
                    }
                    for(LabelList labelList:argumentValues.get(argumentName).values())
                    {
                        argumentValuesList.add(labelList);
                    }
                    commandsArray = applyArgument(commandsArray, argumentName, argumentValuesList);
                }
                if (commandsArray != null)
                {
                    for(LabelList commandValue:commandsArray)
                    {
                        // Every expanded command keeps the template's labels, so the variants
                        // differ only in command text.
                        actions.add(new Property(conceptAction.getLabels(), commandValue));
                    }
                }
            }
        }
        return actions;
    }
    
    /**
     * Returns the first placeholder of the first command that still has one, or null when none is
     * left.
     */
    private String getFirstUsedArgument(List<LabelList> commandsArray)
    {
        for(LabelList commands:commandsArray)
        {
            List<String> arguments = splitArgumentsInAction(commands.toString("", false, -1));
            if (arguments.size() > 0)
            {
                return arguments.get(0);
            }
        }
        return null;
    }
    
    /**
     * Makes one copy of the command list per value, fills the i-th copy with the i-th value, then
     * joins the copies in order. For example, 2 commands and 3 values give 6 commands, grouped by
     * value.
     */
    private List<LabelList> applyArgument(List<LabelList> commandsArray, String argumentName, List<LabelList> argumentValues)
    {
        int multiplier = argumentValues.size();
        //let's duplicate command values to be able to add an argument
        List<List<LabelList>> commandsSuperArray = enlarge(commandsArray, multiplier);
        //add each argument values to separate command array
        for(int i = 0; i < multiplier; i++) //now values for one argument only
        {
            applyArgument(commandsSuperArray.get(i), argumentName, argumentValues.get(i));
        }
        return connect(commandsSuperArray);
    }

    /**
     * Works in place on the given commands. Label i is paired with language i, and in that
     * language the argument is rendered with a limit of 1 and passed through Utils.toUrlCharacters
     * before every {argumentName} occurrence is replaced.
     */
    private void applyArgument(List<LabelList> commandsArray, String argumentName, LabelList argumentValue)
    {
        for (LabelList command:commandsArray)
        {
            List<String> commandLanguages = command.getLanguages();
            List<String> commandLabels = command.getLabels();
            for (int i = 0; i < commandLabels.size(); i++)//for each label we must replace all arguments with one value
            {
                String valueArgument = Utils.toUrlCharacters(argumentValue.toString(commandLanguages.get(i), false, 1));
                String valueNew = commandLabels.get(i).replaceAll("\\{" + argumentName + "\\}", valueArgument);
                commandLabels.set(i, valueNew);
            }
        }
    }
    
    /**
     * Slot 0 holds the original list itself. The remaining multiplier minus 1 slots are built by
     * clone, so replacements in one slot are not written into another.
     */
    private List<List<LabelList>> enlarge(List<LabelList> commandsArray, int multiplier)
    {
        List<List<LabelList>> result = new ArrayList<List<LabelList>>();
        result.add(commandsArray); //original array
        for(int i = 1; i < multiplier; i++)
        {
            result.add(clone(commandsArray));
        }
        return result;
    }
    
    /**
     * Flattens the copies in slot order, keeping the order of the commands inside each copy.
     */
    private List<LabelList> connect(List<List<LabelList>> commandsSuperArray)
    {
        ArrayList<LabelList> result = new ArrayList<LabelList>();
        for (List<LabelList> commands:commandsSuperArray)
        {
            for (LabelList labelList:commands)
            {
                result.add(labelList);
            }
        }
        return result;
    }

    /**
     * Builds a new list in which each entry comes from the LabelList copy constructor.
     */
    private List<LabelList> clone(List<LabelList> labelListArray)
    {
        List<LabelList> result = new ArrayList<LabelList>();
        for (LabelList labelList:labelListArray)
        {
            result.add(new LabelList(labelList));
        }
        return result;
    }
    
    /**
     * Collects the text between each "{" and the next "}", in the order of first occurrence and
     * without duplicates. For example, "a{x}b{y}{x}" gives [x, y], and text without "{" gives an
     * empty list.
     */
    protected List<String> splitArgumentsInAction(String action)
    {
        List<String> result = new ArrayList<String>();
        int pos1 = action.indexOf("{");
        int pos2 = action.indexOf("}", pos1);
        while(pos1 >= 0 && pos2 >= 0)
        {
            String argument = action.substring(pos1 + 1, pos2);
            if (!result.contains(argument))
            {
                result.add(argument);
            }
            pos1 = action.indexOf("{", pos2);
            pos2 = action.indexOf("}", pos1);
        }
        return result;
    }

    /**
     * Same rendering as Concept: the labels from LabelList followed by the URI in angle brackets.
     */
    public String toString()
    {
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
    
    public String toString(List<String> preferedLanguages, boolean showPreferedLanguagesOnly, int maxCount)
    {
        String label = labels.toString(preferedLanguages, showPreferedLanguagesOnly, maxCount);
        return label + " <" + uri + ">";
    }
    
    /**
     * Objects of different runtime classes are never equal, so a FakeInstance never equals an
     * Instance.
     */
    public boolean equals(Object other)
    {
        if((other == null) || (other.getClass() != this.getClass()))
            return false;
        return this.getUri().equals(((Instance)other).getUri());
    }
    
    public int hashCode()
    {
        return uri.hashCode();
    }
}
