/*
 * Stand-in for the simmetrics 1.x base class, whose old name no registry serves; its metrics hand
 * on to the served simmetrics-core.
 */
package uk.ac.shef.wit.simmetrics.similaritymetrics;

public abstract class AbstractStringMetric {

	/**
	 * Similarity of the two strings, from 0 (nothing alike) to 1 (the same).
	 */
	public abstract float getSimilarity(String string1, String string2);
}
