/*
 * Wraps one ontology memory under a name and an id, and reads its concepts and individuals with
 * SeRQL queries. Each result is cached in a field on the first call. getAllInstances fills the
 * concept map first, because it keeps only individuals whose type is a known concept.
 * fuzzyFindConcept scans the cached concepts. Nothing in this class clears the caches, so data
 * added to the memory after the first read is not seen.
 */
package sk.lorbetia.bradezo.pannda.ontology;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import sk.bradezo.cm.IOntoMemory;
import sk.bradezo.cm.IResultRow;
import sk.bradezo.cm.IResultRows;
import sk.lorbetia.bradezo.pannda.parser.Parser;

/**
 * One named ontology in an ontology memory. Its concepts and individuals are read once, on first
 * request, and kept.
 */
public class Ontology
{
    private IOntoMemory memory;
    private String name;
    private int id;
    /**
     * Keyed by concept URI. LinkedHashMap keeps the order of the query rows. Null until the first
     * getAllConcepts call.
     */
    private Map<String, Concept> concepts;
    private List<Instance> instances;

    public Ontology(IOntoMemory memory, String name, int id)
    {
        this.memory = memory;
        this.name = name;
        this.id = id;
    }

    public int getId()
    {
        return id;
    }

    public String getName()
    {
        return name;
    }

    public IResultRows ExecuteQuery(String command)
    {
        return memory.query(command, IOntoMemory.Lang.SERQL);
    }

    /**
     * Every labelled owl:Class or rdfs:Class, one Concept per URI holding all its labels.
     */
    public Collection<Concept> getAllConcepts()
    {
        if (concepts == null)
        {
            concepts = new LinkedHashMap<String, Concept>();
            // One row per concept and label. class is not selected, so DISTINCT folds a concept
            // typed both owl:Class and rdfs:Class into a single row per label.
            String command =
                "SELECT DISTINCT concept, conceptLabel, lang(conceptLabel) " +
                "FROM {concept} rdf:type {class}, {concept} rdfs:label {conceptLabel} " +
                "WHERE class = <http://www.w3.org/2002/07/owl#Class> OR class = rdfs:Class";
            for (IResultRow row : ExecuteQuery(command))
            {
                String uri = row.getAt(0).toString();
                Label label = new Label(row.getAt(1).toString(), row.getAt(2).toString());
                // A concept with the labels "City"@en and "Mesto"@sk gives two rows but one
                // Concept holding both labels.
                if (concepts.containsKey(uri))
                {
                    concepts.get(uri).addLabel(label);
                }
                else
                {
                    concepts.put(uri, new Concept(uri, label, this));
                }
            }
        }
        return concepts.values();
    }

    /**
     * Every labelled individual whose rdf:type is one of the concepts, tied to that Concept.
     */
    public Collection<Instance> getAllInstances()
    {
        if (instances == null)
        {
            // Fills the concepts field, which the loop below reads directly.
            getAllConcepts();
            Map<String, Instance> found = new LinkedHashMap<String, Instance>();
            String command =
                "SELECT DISTINCT individual, concept, individualLabel, lang(individualLabel) " +
                "FROM {individual} rdf:type {concept}, {individual} rdfs:label {individualLabel}";
            for (IResultRow row : ExecuteQuery(command))
            {
                String uri = row.getAt(0).toString();
                // Types that are not a labelled class are skipped. For example, each concept
                // itself matches the query with rdf:type owl:Class, and owl:Class is not in the
                // map unless it is itself a labelled class.
                Concept concept = concepts.get(row.getAt(1).toString());
                if (concept == null)
                {
                    continue;
                }
                Label label = new Label(row.getAt(2).toString(), row.getAt(3).toString());
                // The key joins the individual and concept URIs. An individual typed with two
                // concepts therefore becomes two Instances, one per concept, while extra labels
                // for the same pair merge into one.
                String key = uri + " " + concept.getUri();
                if (found.containsKey(key))
                {
                    found.get(key).addLabel(label);
                }
                else
                {
                    found.put(key, new Instance(concept, uri, label, this));
                }
            }
            instances = new ArrayList<Instance>(found.values());
        }
        return instances;
    }

    /**
     * The concept one of whose labels fuzzily equals the name, or null.
     */
    public Concept fuzzyFindConcept(String name)
    {
        // The first match in concept order is returned.
        for (Concept concept : getAllConcepts())
        {
            for (String label : concept.getLabels().getLabels())
            {
                if (Parser.fuzzyEquals(label, name, true))
                {
                    return concept;
                }
            }
        }
        return null;
    }
}
