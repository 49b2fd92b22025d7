package sk.bradezo.cm.impl.sesame;

import org.openrdf.model.Literal;
import org.openrdf.model.Value;

import sk.bradezo.cm.IResultData;

/**
 * One cell of a query result table. An unbound cell wraps null, and its text is null too.
 */
class ResultDataSesame implements IResultData {

	private Value value;

	public ResultDataSesame(final Value aValue) {
		value = aValue;
	}

	/**
	 * A literal gives its label, a URI or blank node its own text.
	 */
	@Override
	public String toString() {
		if (value == null) {
			return null;
		}
		if (value instanceof Literal) {
			return ((Literal) value).getLabel();
		}
		return value.toString();
	}
}
