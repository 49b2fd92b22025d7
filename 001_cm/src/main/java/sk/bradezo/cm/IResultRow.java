package sk.bradezo.cm;

/**
 * Result row is a representation of row in the result table of the query
 * 
 *
 */
public interface IResultRow extends Iterable<IResultData> {
	
	  public int getCount();
	  
	  /**
	   * Valid indexes stay below getCount() of this row.
	   */
	  public IResultData getAt(int index);
	  
}
