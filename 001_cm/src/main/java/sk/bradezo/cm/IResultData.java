package sk.bradezo.cm;

/**
 * - could be empty
 * - as wrapper to simple/primitive datatype
 * - as a wrapper to a datatype for operation with repositories and resouces
 * 
 */
public interface IResultData {
	
	/**
	 * Text form of the wrapped value, which may be empty.
	 */
	public String toString();
}
