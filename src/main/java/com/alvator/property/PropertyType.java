package com.alvator.property;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The type of a property, named by its type string ("Boolean", "Twip", "Choice.BorderStyle", ...).
 * It runs in the model's static initialisers, so it loads no model class.
 */
public final class PropertyType
{
    private static final Map<String, PropertyType> s_Types = new ConcurrentHashMap<String, PropertyType> ();

    private final String m_Name;

    private PropertyType (String name)
    {
        m_Name = name;
    }

    /** The one instance for the type string; unknown strings get their own instance too. */
    public static PropertyType forName (String name)
    {
        if (name == null)
            name = "String";
        return s_Types.computeIfAbsent (name, PropertyType::new);
    }

    public String getName ()
    {
        return m_Name;
    }

    public String toString ()
    {
        return m_Name;
    }
}
