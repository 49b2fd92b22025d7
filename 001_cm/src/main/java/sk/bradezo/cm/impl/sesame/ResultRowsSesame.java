/*
 * Presents a whole Sesame query result table as IResultRows. query fills it through setRows, which
 * must happen before any other call. Rows are handed out as ResultRowSesame views that share this
 * table.
 */
package sk.bradezo.cm.impl.sesame;

import java.util.Iterator;

import org.openrdf.sesame.query.QueryResultsTable;

import sk.bradezo.cm.IResultRow;
import sk.bradezo.cm.IResultRows;

import sun.reflect.generics.reflectiveObjects.NotImplementedException;

class ResultRowsSesame implements IResultRows {

	private QueryResultsTable rows;

	/**
	 * Walks row indexes from 0 up to the row count, making a new row view for each.
	 */
	class RowIter implements Iterator<IResultRow>{

		private int row = 0;

		@Override
		public boolean hasNext() {
			if (row < rows.getRowCount()) return true;
			return false;
		}

		@Override
		public IResultRow next() {
			return new ResultRowSesame(rows,row++);
		}

		@Override
		public void remove() {
			throw new NotImplementedException();
		}
	}

	@Override
	public Iterator<IResultRow> iterator() {
		return new RowIter();
	}

	public void setRows(final QueryResultsTable aData) {
		rows = aData;
	}

	@Override
	public int getCount() {
		return rows.getRowCount();
	}

	@Override
	public IResultRow getAt(final int idx) {
		// No bounds check is made here; an invalid index is only reported when a cell of the
		// returned row is read.
		return new ResultRowSesame(rows, idx);
	}

	/**
	 * Prints one bracketed line per row. A table with the single row (a, b) gives "[\n[ a, b ]\n]
	 * ...Row Count: 1".
	 */
	@Override
	public String toString(){
		final StringBuffer buff = new StringBuffer();
		buff.append("[\n");
		int count=0;
		for (int i=0; i<rows.getRowCount(); i++){
			buff.append("[ ");
			for (int j=0; j<rows.getColumnCount(); j++){
				buff.append(rows.getValue(i, j));
				buff.append(j<rows.getColumnCount()-1?", ":" ]\n");
			}
			count++;
		}
		buff.append ("] ...Row Count: "+count);
		return buff.toString();
	}
}
