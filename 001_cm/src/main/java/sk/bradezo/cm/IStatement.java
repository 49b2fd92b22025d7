package sk.bradezo.cm;

/**
 * This interface represents abstract format of a rdf statement
 * to define persistence operation units
 */
public interface IStatement {
	
	public static enum ArgumentType {
		BLANK_NODE, URI, LITERAL
	}

	/**
	 * Each part has its own argument type telling how its string is read.
	 */
	void initialize(String subject, String predicate, String object,
			 ArgumentType subjectType,
			ArgumentType predicateType, ArgumentType objectType);
	
	public String getSubjectAsString();
	public String getPredicateAsString();
	public String getObjectAsString();
	
	public String toString();
}
