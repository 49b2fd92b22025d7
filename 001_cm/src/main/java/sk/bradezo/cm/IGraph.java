package sk.bradezo.cm;

/**
 * This interface represents simple statements list that can be manipulated 
 * using basic operations and used with external Ontology Memory class to persist changes
 */
public interface IGraph extends Iterable<IStatement> {

	/**
	 * Merges every statement of the other graph into this one.
	 */
	public void add(IGraph other);
	
	public void add(IStatement statement);

	/**
	 * Removes from this graph every statement that the other graph holds.
	 */
	public void remove(IGraph other);
	
	public void remove(IStatement statement);

	public void clear();

	public boolean contains(IStatement statement);
}
