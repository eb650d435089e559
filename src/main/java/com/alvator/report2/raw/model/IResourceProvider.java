package com.alvator.report2.raw.model;

import com.alvator.property.IStyle;
import com.alvator.repository.RMLFileObject;

/**
 * What the elements of a report look up by name: styles, data sources and repository files.
 */
public interface IResourceProvider
{
    /** The named style, or null. */
    IStyle getStyle (String name);

    /** The named data source, or null. */
    DataSource getDataSource (String name);

    /** A file of the report's repository, relative to it, or null. */
    RMLFileObject getFile (String relativeFilePath);

    /** The url with the report's repository base applied. */
    String resolveRepositoryURL (String url);
}
