/*
 * Records pairs of parsed and original offsets and maps a parsed offset back by the difference of
 * the last pair at or before it. Example: with the pairs 0→6 and 3→12, parsed 1 gives 7 and parsed
 * 5 gives 14.
 */
package sk.lorbetia.bradezo.pannda.parser;

import java.util.ArrayList;

public class PositionMap {

	private ArrayList<Integer> originalPostitions;
	private ArrayList<Integer> parsedPositions;
	
	public PositionMap()
	{
		originalPostitions = new ArrayList<Integer>();
		parsedPositions = new ArrayList<Integer>();
	}

	/**
	 * A repeated parsed position replaces its original offset in place, so the last call wins.
	 */
	public void AddMapping (int originalPostition, int parsedPosition)
	{
		int index = parsedPositions.indexOf(parsedPosition);
		if (index >= 0)
			originalPostitions.set(index, originalPostition);
		else
		{
			originalPostitions.add(originalPostition);
			parsedPositions.add(parsedPosition);
		}
	}
	
	/**
	 * The scan stops at the first larger parsed position, so pairs must be added in ascending
	 * parsed order; with no earlier pair, the offset comes back unchanged.
	 */
	public int originalPostition (int parsedPosition)
	{
		int difference = 0;
		for (int i=0; i<parsedPositions.size(); i++)
		{
			if (parsedPositions.get(i) <= parsedPosition)
				difference=originalPostitions.get(i) - parsedPositions.get(i);
			else 
				break;
		}
		return parsedPosition + difference;
	}
	
	
	@Override
	public String toString() {
		String result = "";
		for (int i=0; i<originalPostitions.size(); i++)
			result += parsedPositions.get(i) + " => " + originalPostitions.get(i) + "\n";
		return result;
	}
}
