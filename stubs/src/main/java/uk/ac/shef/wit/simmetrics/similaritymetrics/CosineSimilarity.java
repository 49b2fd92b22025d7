/*
 * Stand-in for the simmetrics 1.x cosine similarity under its old name; the served simmetrics-core
 * computes it, over whitespace-separated tokens.
 */
package uk.ac.shef.wit.simmetrics.similaritymetrics;

import org.simmetrics.StringMetric;
import org.simmetrics.metrics.StringMetrics;

public class CosineSimilarity extends AbstractStringMetric {

	private final StringMetric metric = StringMetrics.cosineSimilarity();

	@Override
	public float getSimilarity(String string1, String string2) {
		return metric.compare(string1, string2);
	}
}
