package com.alvator.sax;

import com.alvator.i18n.Name;
import com.alvator.property.PropertyType;

/**
 * Static helpers for the property tables of the model beans.
 */
public final class BeanUtil
{
    private BeanUtil ()
    {
    }

    /** The property name for a string such as "RawElement.Growable". */
    public static Name getName (String name)
    {
        return Name.apply (name, "");
    }

    /** The property type for a type string such as "Twip" or "Choice.BorderStyle". */
    public static PropertyType getType (String type)
    {
        return PropertyType.forName (type);
    }

    /** Position of name in names (by equals), or -1. */
    public static int indexOf (String name, String[] names)
    {
        if (name == null)
            return -1;
        for (int i = 0; i < names.length; i++)
            if (name.equals (names [i]))
                return i;
        return -1;
    }

    /**
     * True if methodName is the get, set, is or has method (or the name itself) of the property;
     * a property name may carry a class prefix ("RawElement.Growable").
     */
    public static boolean methodMatches (String methodName, String propertyName)
    {
        if (methodName == null || propertyName == null)
            return false;
        if (methodName.equals (propertyName))
            return true;
        String prop = propertyName.substring (propertyName.lastIndexOf ('.') + 1);
        String method = methodName.substring (methodName.lastIndexOf ('.') + 1);
        for (String prefix : new String[] {"get", "set", "is", "has"})
        {
            if (method.startsWith (prefix) && method.length () > prefix.length ()
                && Character.isUpperCase (method.charAt (prefix.length ())))
            {
                method = method.substring (prefix.length ());
                break;
            }
        }
        return method.equals (prop);
    }
}
