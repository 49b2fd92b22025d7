/*
 * Stands in for an ontology individual: it has an empty URI and labels in a single language, so
 * that a concept's actions can be offered for text that has no real individual behind it. Its
 * properties of interest are always an empty list. Its actions are built from the concept's action
 * templates in that one language. Only {type} and {label} placeholders are filled in, and any
 * template that holds another placeholder is left out.
 */
package sk.lorbetia.bradezo.pannda.ontology;

import java.util.ArrayList;
import java.util.List;

import sk.lorbetia.bradezo.pannda.Utils;

//class for attaching this fake instance to some concept
//we cannot have conceptProperties (belonging to ontology+concept) without instance

public class FakeInstance extends Instance
{
    /**
     * The language of the single label. It chooses which label and template text of each concept
     * action are used.
     */
    protected String language;
    
    public FakeInstance(Concept concept, Label label, Ontology ontology)
    {
        super(concept, "", label, ontology);
        language = label.getLanguage();
    }
    
    public FakeInstance(Concept concept, String label, String language, Ontology ontology)
    {
        super(concept, "", new LabelList(label, language), ontology);
        this.language = language;
    }

    public List<Property> getPropertiesOfInterest()
    {
        if(propertiesOfInterest == null)
        {
            propertiesOfInterest = new ArrayList<Property>();
            //nothing for now, maybe later something from ontology + concept
        }
        return propertiesOfInterest;
    }

    public List<Property> getActions()
    {
        if (actions == null)
        {
            List<Property> conceptActions = concept.getActions();
            actions = new ArrayList<Property>();
            for(Property conceptAction:conceptActions)
            {
                // Takes only the template text and label for this instance's language, so every
                // action produced carries that one language.
                String actionCommand = conceptAction.getValue(language);
                String actionLabel = conceptAction.getLabel(language);
                List<String> arguments = splitArgumentsInAction(actionCommand);
                if (arguments.size() > 0)
                {
                    for(String argument:arguments)
                    {
                        // Strips any prefix, so an argument written as "ex:Type" or "...#type" is
                        // compared as "Type" or "type", and the case is ignored.
                        int pos = Math.max(argument.lastIndexOf("#"), argument.lastIndexOf(":")); //the first is URI, the second is namespace abbrev
                        String argToCompare;
                        if(pos >= 0)
                        {
                            argToCompare = argument.substring(pos + 1); //Return the substring beginning at the specified index and extending to the end of this string
                        }
                        else
                        {
                            argToCompare = argument;
                        }
                        if (argToCompare.equalsIgnoreCase("type"))
                        {
                            // Every {argument} occurrence becomes the concept's label in this
                            // language, passed through Utils.toUrlCharacters.
                            actionCommand = actionCommand.replaceAll("\\{" + argument + "\\}", Utils.toUrlCharacters(concept.getLabels().toString(language)));
                        }
                        else if (argToCompare.equalsIgnoreCase("label"))
                        {
                            // Uses this fake instance's own label, passed through
                            // Utils.toUrlCharacters.
                            actionCommand = actionCommand.replaceAll("\\{" + argument + "\\}", Utils.toUrlCharacters(labels.toString(language)));
                        }
                        else
                        {
                             //we cannot resolve all arguments (probably they come from ontology)
                            actionCommand = null;
                            break;
                        }
                    }
                }
                // A null command marks a template with an unresolved placeholder, so no action is
                // added for it.
                if (actionCommand != null)
                {
                    actions.add(new Property(actionLabel, language, actionCommand, language));
                }
            }
        }
        return actions;
    }
    
    public String toString()
    {
        // Unlike the base class, passes an empty language and a limit of -1 to LabelList. The URI
        // part is always empty here.
        return labels.toString("", false, -1) + " <" + uri + ">";
    }
}
