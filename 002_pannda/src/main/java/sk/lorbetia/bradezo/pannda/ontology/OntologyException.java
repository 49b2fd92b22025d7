package sk.lorbetia.bradezo.pannda.ontology;

/**
 * Thrown when ontology data cannot be combined, such as merging annotations of different
 * concepts.
 */
public class OntologyException extends Exception
{
    public OntologyException(String message)
    {
        super(message);
    }
}
