package com.alvator.report2.raw;

import com.alvator.i18n.Name;

import java.util.HashSet;
import java.util.Set;

/**
 * Which style values an element takes from its parent when neither it nor its own style sets
 * them: the text properties (font, colour, alignment) and the locale, as in CSS.
 */
public final class StyleManager
{
    private static final Set<Name> s_Inherited = new HashSet<Name> ();

    static
    {
        for (String name : new String[] {
            "TextElement.FontName", "TextElement.FontSize", "TextElement.FontBold",
            "TextElement.FontItalic", "TextElement.FontUnderline", "TextElement.FontStrikethrough",
            "TextElement.FontColor", "TextElement.TextAlign", "Common.Locale"})
        {
            s_Inherited.add (Name.apply (name, ""));
        }
    }

    private StyleManager ()
    {
    }

    public static boolean isInherited (Name name)
    {
        return s_Inherited.contains (name);
    }
}
