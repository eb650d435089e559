package com.alvator.report2.raw.property;

/**
 * The line height of a text field, parsed from its property text: a multiple of the font size
 * ("1.5"), a percentage of it ("150%") or a size in points ("14pt"). Null, blank and "normal"
 * give no line height (null).
 */
public final class LineHeight
{
    public enum Unit { MULTIPLE, PERCENT, POINTS }

    private final double m_Value;
    private final Unit m_Unit;

    private LineHeight (double value, Unit unit)
    {
        m_Value = value;
        m_Unit = unit;
    }

    /**
     * The parsed line height, or null when the text is empty, "normal" or not a line height.
     */
    public static LineHeight getInstance (String text)
    {
        if (text == null)
            return null;
        String t = text.trim ().toLowerCase ();
        if (t.length () == 0 || t.equals ("normal"))
            return null;
        Unit unit = Unit.MULTIPLE;
        if (t.endsWith ("%"))
        {
            unit = Unit.PERCENT;
            t = t.substring (0, t.length () - 1).trim ();
        }
        else if (t.endsWith ("pt"))
        {
            unit = Unit.POINTS;
            t = t.substring (0, t.length () - 2).trim ();
        }
        try
        {
            double value = Double.parseDouble (t);
            return value > 0 ? new LineHeight (value, unit) : null;
        }
        catch (NumberFormatException e)
        {
            return null;
        }
    }

    public String toString ()
    {
        switch (m_Unit)
        {
            case PERCENT: return m_Value + "%";
            case POINTS: return m_Value + "pt";
            default: return String.valueOf (m_Value);
        }
    }
}
