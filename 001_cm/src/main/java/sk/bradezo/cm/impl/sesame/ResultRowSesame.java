/*
 * Presents one row of a Sesame query result table as an IResultRow. The table is shared with
 * ResultRowsSesame, and only a row index is kept. Iteration walks the columns from left to right,
 * and getAt returns any single cell after a bounds check.
 */
package sk.bradezo.cm.impl.sesame;

import java.util.Iterator;

import org.openrdf.sesame.query.QueryResultsTable;

import sk.bradezo.cm.IResultData;
import sk.bradezo.cm.IResultRow;

class ResultRowSesame implements IResultRow {

	private QueryResultsTable rows;

	private int row;

	public ResultRowSesame(final QueryResultsTable rows, final int row){
		this.rows = rows;
		this.row=row;
	}

	class IterData implements Iterator<IResultData>{

		/**
		 * Next column to return; iteration ends when it reaches the column count.
		 */
		private int column = 0;

		@Override
		public boolean hasNext() {
			if (column < rows.getColumnCount()) return true;
			return false;
		}

		@Override
		public IResultData next() {
			return new ResultDataSesame(rows.getValue(row, column++));
		}

		/**
		 * Does nothing, so cells can never be removed through the iterator.
		 */
		@Override
		public void remove() {
		}
	}

	@Override
	public Iterator<IResultData> iterator() {
		return new IterData();
	}

	@Override
	public IResultData getAt(final int idx) {
		// Both the stored row index and the requested column must lie within the table, otherwise
		// an exception naming both indexes is thrown.
		if (row>=0 && idx>=0 && row<rows.getRowCount() && idx<rows.getColumnCount()){
			return new ResultDataSesame(rows.getValue(row, idx));
		}
		throw new RuntimeException("Sesame table index out of bounds. Row idx = "+row+", column idx = "+idx+".");
	}

	@Override
	public int getCount() {
		return rows.getColumnCount();
	}
}
