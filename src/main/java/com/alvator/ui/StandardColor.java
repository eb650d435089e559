package com.alvator.ui;

import java.awt.Color;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/** The named colours of the model ("Black", "LightGray", ...) and #rrggbb values. */
public class StandardColor
{
    private static final Map<String, Color> m_Colors = new HashMap<String, Color>();

    static
    {
        for (Field f : Color.class.getFields())
        {
            if (Modifier.isStatic(f.getModifiers()) && f.getType() == Color.class)
            {
                try
                {
                    m_Colors.put(key(f.getName()), (Color) f.get(null));
                }
                catch (IllegalAccessException e)
                {
                    // public fields are readable
                }
            }
        }
    }

    private static String key(String name)
    {
        return name.replace("_", "").replace(" ", "").toLowerCase(Locale.ROOT);
    }

    /** The colour of that name or #rrggbb value; the fallback when there is none. */
    public static Color lookup(String name, Color fallback)
    {
        if (name == null)
            return fallback;
        if (name.startsWith("#"))
        {
            try
            {
                return Color.decode(name);
            }
            catch (NumberFormatException e)
            {
                return fallback;
            }
        }
        Color c = m_Colors.get(key(name));
        return c != null ? c : fallback;
    }
}
