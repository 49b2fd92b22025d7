/*
 * Builds one RDF individual in a private Sesame graph: initialize creates the subject, a URI or
 * blank node, from that graph's value factory, addProperty attaches predicate and object pairs
 * through the subject, and toGraph and toString wrap the same graph in a GraphSesame.
 */
package sk.bradezo.cm.impl.sesame;

import org.openrdf.model.Graph;
import org.openrdf.model.GraphException;
import org.openrdf.model.Resource;
import org.openrdf.model.URI;
import org.openrdf.model.Value;
import org.openrdf.model.ValueFactory;
import org.openrdf.model.impl.GraphImpl;

import sk.bradezo.cm.IGraph;
import sk.bradezo.cm.IIndividual;

public class IndividualSesame implements IIndividual {

	private Resource subject;

	private Graph graph;
	private ValueFactory fact;

	Resource getResource() {
		return subject;
	}

	Graph getGraph() {
		return graph;
	}

	public IndividualSesame(String subject,
			SubjectType type) {
		initialize(subject, type);
	}

	/**
	 * Each call starts a new empty graph and factory, so properties added before a second
	 * initialize are not in the new graph.
	 */
	public void initialize(String subject,
			SubjectType type) {
		graph = new GraphImpl();
		fact = graph.getValueFactory();

		switch (type) {
		case URI:
			this.subject = fact.createURI(subject);
			break;
		case B_NODE:
			this.subject = fact.createBNode(subject);
			break;

		}
	}

	@Override
	public void addProperty(String predicate, String object, ObjectType type) {

		URI currentPredicate = null;
		Value currentObject = null;

		try {

			// fact is set only in initialize, which the constructor always runs first.
			currentPredicate = fact.createURI(predicate);

			switch (type) {
			case URI:
				currentObject = fact.createURI(object);
				break;
			case LITERAL:
				currentObject = fact.createLiteral(object);
				break;
			}

			subject.addProperty(currentPredicate, currentObject);

		} catch (GraphException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Returns the text after the first '#': "ns#Person" gives "Person"; with no '#' indexOf gives
	 * -1, so the whole string comes back.
	 */
	@Override
	public String getLocalName() {
		String result = subject.toString();
		return result.substring(result.indexOf('#') + 1, result.length());
	}

	@Override
	public String toString() {
		return new GraphSesame(graph).toString();
	}

	@Override
	public IGraph toGraph() {
		return new GraphSesame(graph);
	}
}
