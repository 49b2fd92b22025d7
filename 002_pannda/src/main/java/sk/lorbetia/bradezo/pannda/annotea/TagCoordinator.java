package sk.lorbetia.bradezo.pannda.annotea;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Trieda je pomocny prostriedok na vypocitanie zobrazenia tagu v annotea
 * protokole. Je len pomocna trieda nepouzitelna pre beznu prezentacnu triedu.
 * 
 * Pouzite pre korektny parsing "good html".
 * 
 */

public class TagCoordinator {
	public enum TagType {
		OPENING, CLOSING
	};

	// Zoznam zobrazenych tagov (poradova_cislo, typ_tagu):
	private ArrayList<HashMap<String, Integer>> tags = new ArrayList<HashMap<String, Integer>>();

	private ArrayList<String> lastTag;

	private ArrayList<Integer> lastPosition;

	/**
	 * Konstruktor tagcoordinator, nastavi premenne na defaultne hodnoty.
	 */
	public TagCoordinator() {
		// ArrayList zobrazenych tagov s ich referenciami. 
		tags.add(new HashMap<String, Integer>());
		// ArrayList nazvov aktualne otvorenych tagov.
		lastTag = new ArrayList<String>();
		lastTag.add("");
		lastPosition = new ArrayList<Integer>();
		lastPosition.add(0);
	}

	/**
	 * Spracuje tag a updatne privatne premene.
	 * 
	 * @param tagName
	 *            Nazov tagu, ktory sa prave spracovava.
	 * @param contentStartPosition
	 *            Pozicia zaciatku obsahu tagu v kode.
	 * @param tagType
	 *            Typ tagu, hodnoty:opening - otvaraci tag,closing - zatvaraci
	 *            tag.
	 */
	public void tag(String tagName, int contentStartPosition, TagType tagType) {
		if (tagName.equalsIgnoreCase("br") || tagName.equalsIgnoreCase("hr")) {
			return;
		}
		// Ak ten tag nie je previazovaci spracujem ho nejakym sposobom
		if (tagType == TagType.OPENING) {
			int currentDepth = (tags.size() - 1);

			HashMap<String, Integer> tagsOnCurrentDepth = tags
					.get(currentDepth);

			lastTag.set(currentDepth, tagName);
			lastPosition.set(currentDepth, contentStartPosition);

			if (tagsOnCurrentDepth.containsKey(tagName)) {
				Integer tagReferentNumber = tagsOnCurrentDepth.get(tagName) + 1;
				tagsOnCurrentDepth.put(tagName, tagReferentNumber);
			} else {
				tagsOnCurrentDepth.put(tagName, 1);
			}

			// Na zaciatku si pripravim novy zoznam tagov pre dalsiu hlbku
			tags.add(new HashMap<String, Integer>());

			lastTag.add("");
			lastPosition.add(0);
		} else {
			int currentDepth = (tags.size() - 2);

			if (currentDepth < 0) {
				return;
			}

			int newDepth = currentDepth;
			// Hladam najizsi tag, container, ktory treba obnovit
			for (int i = currentDepth; i >= 0; i--) {
				if (lastTag.get(i).equalsIgnoreCase(tagName)) {
					newDepth = i - 1;
					break;
				}
			}

			// Zrusim hlbky pod zatvorenym tagom
			for (int i = currentDepth; i > newDepth; i--) {
				lastTag.remove(i + 1);
				lastPosition.remove(i + 1);
				tags.remove(i + 1);
			}

			return;
		}
	}

	/**
	 * Metoda, ktora vrati coordinaty pre xpointer umiestnenia v xml.
	 * 
	 * @param plaintext
	 *            True ak pouzivany plaintext, false inac.
	 * @return Retazec, kde je vratena hodnota souradnic umiestnenia v xml
	 *         prezentovana ako xpointer.
	 */
	public String getCurrentXPointCoordinates(boolean plaintext) {
		String result = "/html[1]/body[1]";

		if (plaintext) {
			result += "/pre[1]";
		}

		int currentDepth = (tags.size() - 2);

		for (int i = 0; i <= currentDepth; i++) {
			String tag = lastTag.get(i);

			// TBODY sa vklada medzi TABLE a TR
			if (i > 0 && tag.equalsIgnoreCase("tr")
					&& lastTag.get(i - 1).equalsIgnoreCase("table")) {
				result += "/tbody[1]";
			}

			Integer count = (tags.get(i).get(tag));

			result += "/" + tag + "[" + count.toString() + "]";
		}

		return result;
	}
	
	/**
	 * Metoda, ktora vrati poziciu zaciatku obsahu posledneho otvoreneho tagu.
	 * @return Integer, ktory reprezentuje poziciu zaciatku obsahu posledneho otvoreneho tagu, alebo
	 *         -1, ak nie je otvoreny ziadny tag (text je priamo v body).
	 */
	public int getCurrentXPointerCoordinatesPositionInSource() {
		int currentDepth = (tags.size() - 2);
		if (currentDepth < 0) {
			return -1;
		}
		return lastPosition.get(currentDepth);
	}
}
