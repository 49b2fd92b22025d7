package sk.lorbetia.bradezo.pannda.ontology;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A property of a concept or individual, or an action: its labels and its values, each in
 * several languages. For an action the values are URL patterns.
 */
public class Property
{
    private LabelList labels;
    private LabelList values;

    public Property(String label, String labelLanguage, String value, String valueLanguage)
    {
        this(new LabelList(label, labelLanguage), new LabelList(value, valueLanguage));
    }

    public Property(LabelList labels, LabelList values)
    {
        this.labels = labels;
        this.values = values;
    }

    /**
     * A label already held in the same language is not added again; so for addValue.
     */
    public void addLabel(String label, String language)
    {
        add(labels, label, language);
    }

    public void addValue(String value, String language)
    {
        add(values, value, language);
    }

    private static void add(LabelList list, String text, String language)
    {
        for (int i = 0; i < list.getLabels().size(); i++)
        {
            if (Objects.equals(list.getLabels().get(i), text) && Objects.equals(list.getLanguages().get(i), language))
            {
                return;
            }
        }
        list.addLabel(text, language);
    }

    public String getLabel()
    {
        return labels.toString(new ArrayList<String>(), false, 1);
    }

    public String getLabel(String language)
    {
        return labels.toString(language);
    }

    public String getValue()
    {
        return getValue(new ArrayList<String>(), false, -1);
    }

    public String getValue(String language)
    {
        return values.toString(language);
    }

    public String getValue(List<String> languages, boolean showPreferedLanguagesOnly, int maxCount)
    {
        return values.toString(languages, showPreferedLanguagesOnly, maxCount);
    }

    public LabelList getLabels()
    {
        return labels;
    }

    public LabelList getValues()
    {
        return values;
    }

    public String toString()
    {
        return getLabel() + ": " + getValue();
    }

    /**
     * A link to the first value, with the label as its text.
     */
    public String toHyperLink()
    {
        return "<a href=\"" + getValue(new ArrayList<String>(), false, 1) + "\">" + getLabel() + "</a>";
    }
}
