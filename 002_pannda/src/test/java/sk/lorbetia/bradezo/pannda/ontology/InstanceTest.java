/*
 * Looks up individuals of the shared region ontology by their full URI and checks the actions
 * built from their action patterns. Actions are compared as sorted strings. The tests show that a
 * placeholder with several values gives one action per value and that spaces in values become '+'.
 * They also check that concepts and instances compare by URI alone, and that a fake instance fills
 * only its label and type.
 */
package sk.lorbetia.bradezo.pannda.ontology;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;

import sk.lorbetia.bradezo.pannda.annotation.CoreTest;

/**
 * Placeholders of the action patterns, filled from the region ontology.
 */
public class InstanceTest {

	private static final String REGION = "http://bradezo.fiit.stuba.sk/regions/v1/#";

	private static List<String> actions(Instance instance) {
		List<String> result = new ArrayList<String>();
		for (Property action : instance.getActions()) {
			result.add(action.toString());
		}
		// Sorted so the test does not depend on the order getActions returns.
		Collections.sort(result);
		return result;
	}

	private static Instance individual(String localName) {
		for (Instance instance : CoreTest.regions().getAllInstances()) {
			if (instance.getUri().equals(REGION + localName)) {
				return instance;
			}
		}
		// Fails the calling test with the local name that was not found.
		throw new AssertionError(localName);
	}

	@Test
	public void everyValueOfAPlaceholderGivesItsOwnAction() {
		assertEquals(Arrays.asList("show on map: http://maps.example/search?q=Slovakia&kind=country",
				"weather in the capital: http://weather.example/forecast?city=Bratislava"), actions(individual("Slovakia")));
		// Bolivia's two capitals give two weather actions, and the space in "La Paz" is encoded as
		// '+'.
		assertEquals(Arrays.asList("show on map: http://maps.example/search?q=Bolivia&kind=country",
				"weather in the capital: http://weather.example/forecast?city=La+Paz",
				"weather in the capital: http://weather.example/forecast?city=Sucre"), actions(individual("Bolivia")));
		assertEquals(Arrays.asList("show on map: http://maps.example/search?q=Vienna&kind=city"), actions(individual("Vienna")));
	}

	@Test
	public void conceptsAndIndividualsOfOneUriAreOneKey() {
		Set<Object> keys = new HashSet<Object>();
		keys.add(new Concept(REGION + "City", new LabelList("city", "en"), CoreTest.regions()));
		keys.add(new Concept(REGION + "City", new LabelList("town", "en"), CoreTest.regions()));
		keys.add(individual("Vienna"));
		keys.add(new Instance(null, REGION + "Vienna", new LabelList("Wien", "de"), CoreTest.regions()));
		// Four adds leave two keys: the labels differ, but only the two URIs count.
		assertEquals(2, keys.size());
	}

	@Test
	public void aFakeInstanceFillsOnlyItsLabelAndType() {
		// The fuzzy lookup of "states" resolves to the country concept, as the kind=country in the
		// expected action confirms.
		Concept country = CoreTest.regions().fuzzyFindConcept("states");
		// Only the map action appears, because the fake instance has no capital value to fill the
		// weather pattern.
		assertEquals(Arrays.asList("show on map: http://maps.example/search?q=New+Ruritania&kind=country"),
				actions(new FakeInstance(country, "New Ruritania", "en", CoreTest.regions())));
	}
}
