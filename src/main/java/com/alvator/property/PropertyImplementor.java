package com.alvator.property;

import com.alvator.i18n.Name;

import java.util.Set;

/**
 * A bean whose properties are reached by global index and by name. Indexes are the class's offset
 * plus the position in its own table; lower indexes belong to the superclass.
 */
public interface PropertyImplementor
{
    /** Adds the names of all properties (own and inherited). */
    void getPropertyNames (Set<Name> names);

    int getPropertyCount ();

    /** Global index of the named property; IllegalArgumentException if unknown. */
    int getPropertyIndex (String name);

    /** A handle on the named property; IllegalArgumentException if unknown. */
    Property getProperty (Name name);

    Name getPropertyName (int index);

    PropertyType getPropertyType (int index);

    /** Sets a value already of the property's Java type. */
    void setPropertyValue (int index, Object value);

    /** The resolved value of a property or style name. */
    Object getPropertyValue (Name name);

    /** The local value, else the default. */
    Object getPropertyValue (int index);

    boolean isLocalPropertyValue (int index);

    boolean isPropertyEditable (int index);

    /** Makes every resolved default a local value. */
    void cacheProperties ();
}
