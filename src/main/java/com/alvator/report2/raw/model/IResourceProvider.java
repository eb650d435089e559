package com.alvator.report2.raw.model;

import com.alvator.property.IStyle;

/**
 * What the elements of a report look up by name: styles and data sources.
 */
public interface IResourceProvider
{
    /** The named style, or null. */
    IStyle getStyle (String name);

    /** The named data source, or null. */
    DataSource getDataSource (String name);
}
