package sk.bradezo.cm;

/**
 * Result row is a representation of result table of the query result
 * 
 *
 */
public interface IResultRows extends Iterable<IResultRow> {

	public int getCount();

	/**
	 * Valid indexes stay below getCount() of this table.
	 */
	public IResultRow getAt(int index);

	public String toString();

}
