package sk.bradezo.cm;

/**
 * this interface represents ontology individual with following features:
 * - can be made either as s resource(uri) or brank node
 * - properties can be assigned to the individual with simple datatypes(string)
 *  and URI resources as objects
 * 
 *
 */
public interface IIndividual {

	public static enum SubjectType
	{
		URI, B_NODE
	}
	
	public static enum ObjectType
	{
		URI, LITERAL
	}
	
	/**
	 * The type decides whether the subject string becomes a URI or a blank node id.
	 */
	public void initialize(String subject, SubjectType type);
	
	/**
	 * The type decides whether the object string becomes a URI or a literal.
	 */
	public void addProperty(String predicate, String object, ObjectType type);

	public String getLocalName();
	
	public String toString();
	
	public IGraph toGraph();
	
}
