/*
 * Holds one RDF triple as a Sesame Statement behind the IStatement interface. It is built either
 * directly from Sesame values inside the package, or from three strings tagged with their kinds.
 * getStatement lets other classes in the package hand the underlying Statement to Sesame.
 */
package sk.bradezo.cm.impl.sesame;

import org.openrdf.model.Resource;
import org.openrdf.model.Statement;
import org.openrdf.model.URI;
import org.openrdf.model.Value;
import org.openrdf.model.impl.BNodeImpl;
import org.openrdf.model.impl.LiteralImpl;
import org.openrdf.model.impl.StatementImpl;
import org.openrdf.model.impl.URIImpl;

import sk.bradezo.cm.IStatement;

public class StatementSesame implements IStatement {

	private Statement statement;

	Statement getStatement() {
		return statement;
	}

	StatementSesame(final	Resource aSubject, final URI aProperty, final Value aObject) {
		statement = new StatementImpl(aSubject, aProperty, aObject);
	}

	/**
	 * Leaves the statement null, so initialize must be called before any getter or toString.
	 */
	public StatementSesame() { }

	public StatementSesame(final String aSubject, final String aProperty, final String aObject,
			final ArgumentType subjectType, final ArgumentType propertyType, final ArgumentType objectType) {
		initialize(aSubject, aProperty, aObject, subjectType, propertyType, objectType);
	}

	/**
	 * Each string becomes a Sesame value of its tagged kind: a blank node, a URI or, for the
	 * object only, a literal. A subject tagged LITERAL, or a property tagged as anything but URI,
	 * matches no case and is left null in the resulting statement.
	 */
	@Override
	public void initialize(final String aSubject, final String aProperty, final String aObject,
			final ArgumentType subjectType, final ArgumentType propertyType, final ArgumentType objectType) {

		Resource subject = null;
		URI property = null;
		Value object = null;
		switch (subjectType){
		case BLANK_NODE : subject=new BNodeImpl(aSubject); break;
		case URI : subject=new URIImpl(aSubject); break;
		}

		switch (propertyType){
		case URI : property=new URIImpl(aProperty); break;
		}

		switch (objectType){
		case BLANK_NODE : object=new BNodeImpl(aObject); break;
		case URI : object=new URIImpl(aObject); break;
		case LITERAL : object=new LiteralImpl(aObject); break;
		}
		statement = new StatementImpl(subject, property, object);
	}

	/**
	 * The three getters return the Sesame values' toString forms.
	 */
	@Override
	public String getSubjectAsString() {
		return statement.getSubject().toString();
	}

	@Override
	public String getPredicateAsString() {
		return statement.getPredicate().toString();
	}

	@Override
	public String getObjectAsString() {
		return statement.getObject().toString();
	}

	@Override
	public String toString(){
		return "[ "+statement.getSubject()+", "+statement.getPredicate()+", "+statement.getObject()+" ]";
	}
}
