package com.alvator.report2.raw.model;

import com.alvator.i18n.Name;

/**
 * An element whose property values resolve through its style and its parents.
 */
public interface IStyledElement
{
    /** The resolved value of a property or style name. */
    Object getPropertyValue (Name name);
}
