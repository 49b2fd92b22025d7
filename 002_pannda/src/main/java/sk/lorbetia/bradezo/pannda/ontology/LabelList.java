/*
 * Keeps the labels of one thing in several languages as three index-aligned lists: text,
 * normalized text and language. Every add step extends all three together. The labels can be
 * rendered as one string, with preferred languages first. Property keeps its labels and its values
 * in such lists.
 */
package sk.lorbetia.bradezo.pannda.ontology;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import sk.lorbetia.bradezo.pannda.parser.Parser;

/**
 * Labels of one thing in several languages. Labels, normalized labels and languages are
 * index-aligned lists.
 */
public class LabelList
{
    /**
     * All three lists must stay the same length. The getters return the live lists, so a caller
     * that adds to only one of them breaks the alignment.
     */
    private List<String> labels = new ArrayList<String>();
    private List<String> normalizedLabels = new ArrayList<String>();
    private List<String> languages = new ArrayList<String>();

    public LabelList(Label label)
    {
        addLabel(label);
    }

    public LabelList(String label, String language)
    {
        addLabel(label, language);
    }

    /**
     * The copy shares no list with the original.
     */
    public LabelList(LabelList cloneFrom)
    {
        labels.addAll(cloneFrom.labels);
        normalizedLabels.addAll(cloneFrom.normalizedLabels);
        languages.addAll(cloneFrom.languages);
    }

    public void addLabel(Label label)
    {
        labels.add(label.getLabel());
        // The normalized form is computed by Label.
        normalizedLabels.add(label.getNormalizedLabel());
        languages.add(label.getLanguage());
    }

    public void addLabel(String label, String language)
    {
        addLabel(new Label(label, language));
    }

    public List<String> getLabels()
    {
        return labels;
    }

    public List<String> getNormalizedLabels()
    {
        return normalizedLabels;
    }

    public List<String> getLanguages()
    {
        return languages;
    }

    public String toString(String preferedLanguage)
    {
        return toString(preferedLanguage, false, 1);
    }

    public String toString(String preferedLanguage, boolean showPreferedLanguagesOnly, int maxCount)
    {
        return toString(Arrays.asList(preferedLanguage), showPreferedLanguagesOnly, maxCount);
    }

    /**
     * Labels in the preferred languages come first, in the order of those languages, then the
     * others unless showPreferedLanguagesOnly. At most maxCount labels are joined with ", "; -1
     * joins all.
     */
    public String toString(List<String> preferedLanguages, boolean showPreferedLanguagesOnly, int maxCount)
    {
        // Holds label indexes in output order. The contains check stops an index from being taken
        // twice when a language is listed twice. Example: labels Wien/de, Vienna/en, Vienne/fr
        // with preferred [en, de] give the order 1, 0, 2, so maxCount 2 yields "Vienna, Wien".
        // With showPreferedLanguagesOnly the order is 1, 0.
        List<Integer> order = new ArrayList<Integer>();
        for (String language : preferedLanguages)
        {
            for (int i = 0; i < labels.size(); i++)
            {
                // Objects.equals lets a null preferred language match labels stored with a null
                // language.
                if (!order.contains(i) && Objects.equals(language, languages.get(i)))
                {
                    order.add(i);
                }
            }
        }
        if (!showPreferedLanguagesOnly)
        {
            for (int i = 0; i < labels.size(); i++)
            {
                if (!order.contains(i))
                {
                    order.add(i);
                }
            }
        }
        StringBuilder result = new StringBuilder();
        // A maxCount of 0 gives an empty string, and a negative one joins every index in the
        // order.
        for (int i = 0; i < order.size() && (maxCount < 0 || i < maxCount); i++)
        {
            if (i > 0)
            {
                result.append(", ");
            }
            result.append(labels.get(order.get(i)));
        }
        return result.toString();
    }
}
