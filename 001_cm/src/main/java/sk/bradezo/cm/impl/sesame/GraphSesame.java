/*
 * Adapts a Sesame Graph to IGraph, unwrapping arguments on the way in and wrapping statements on
 * the way out. Arguments must be this package's GraphSesame and StatementSesame, because each
 * method casts them to reach the underlying Sesame objects; any other IGraph or IStatement
 * implementation fails with ClassCastException. Iteration builds a fresh StatementSesame from each
 * stored statement's subject, predicate and object.
 */
package sk.bradezo.cm.impl.sesame;

import java.util.Iterator;

import org.openrdf.model.Graph;
import org.openrdf.model.Statement;
import org.openrdf.model.impl.GraphImpl;
import org.openrdf.sesame.sail.StatementIterator;

import sk.bradezo.cm.IGraph;
import sk.bradezo.cm.IStatement;

import sun.reflect.generics.reflectiveObjects.NotImplementedException;

/**
 * Sesame implementation build over Graph object from sesame api
 * 
 */
class GraphSesame implements IGraph {
	
	private Graph graph;
	
	/**
	 * Walks the statements of the enclosing graph, fetched once when the iterator is created;
	 * removal through the iterator is not supported.
	 */
	class GraphIter implements Iterator<IStatement> {

		private StatementIterator iter;
		
		public GraphIter() {
			iter = GraphSesame.this.graph.getStatements();
		}
		
		@Override
		public boolean hasNext() {
			return iter.hasNext();
		}

		@Override
		public IStatement next() {
			final Statement current = iter.next();
			return new StatementSesame(current.getSubject(), current
					.getPredicate(), current.getObject());
		}

		@Override
		public void remove() {
			throw new NotImplementedException();
		}
	}
	
	Graph getGraph() {
		return graph;
	}

	/**
	 * Keeps the given Sesame graph itself as the backing store, so changes made through this
	 * wrapper or through the graph directly affect the same statements.
	 */
	public GraphSesame(Graph graph) {
		this.graph = graph;
	}

	public GraphSesame() {
		graph = new GraphImpl();
	}

	@Override
	public void add(IGraph other) {
		final GraphSesame castedGraph = (GraphSesame) other;
		graph.add(castedGraph.graph);
	}

	@Override
	public void remove(IGraph other) {
		final GraphSesame castedGraph = (GraphSesame) other;
		graph.remove(castedGraph.graph);
	}

	@Override
	public void remove(IStatement statement) {
		final StatementSesame castedStatement = (StatementSesame) statement;
		graph.remove(castedStatement.getStatement());
	}

	/**
	 * Renders each statement as "[ s, p, o ]," on its own line between square brackets, followed
	 * by the statement count.
	 */
	@Override
	public String toString() {
		final StatementIterator iter = graph.getStatements();
		int count = 0;

		final StringBuffer result = new StringBuffer();
		result.append("[\n");

		while (iter.hasNext()) {
			final Statement statement = iter.next();
			result.append("[ " + statement.getSubject().toString() + ", "
					+ statement.getPredicate().toString() + ", "
					+ statement.getObject() + " ],\n");
			count++;
		}

		// delete the last comma
		if (count > 0) {
			// Deletes the comma but keeps the newline: a buffer ending "o ],\n" becomes "o ]\n".
			// With no statements the output is "[\n] ...Row Count: 0".
			result.delete(result.length() - 2, result.length() - 1);
		}

		result.append("] ...Row Count: " + count);

		return result.toString();
	}

	@Override
	public void add(IStatement statement) {
		final StatementSesame castedStatement = (StatementSesame) statement;
		graph.add(castedStatement.getStatement());
	}

	@Override
	public void clear() {
		graph.clear();		
	}

	@Override
	public boolean contains(IStatement statement) {
		final StatementSesame castedStatement = (StatementSesame) statement;
		return graph.contains(castedStatement.getStatement());
	}

	@Override
	public Iterator<IStatement> iterator() {
		return new GraphIter();
	}

}
