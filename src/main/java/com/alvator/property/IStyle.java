package com.alvator.property;

import com.alvator.i18n.Name;

/**
 * A named set of property values.
 */
public interface IStyle
{
    /** The value for the property name, or null when the style does not set it. */
    Object getValue (Name name);

    String getName ();
}
