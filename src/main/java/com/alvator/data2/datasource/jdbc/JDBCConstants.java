package com.alvator.data2.datasource.jdbc;

/** Marks the JDBC data-source classes; JDBCDefinition declares its attribute names itself. */
public interface JDBCConstants {
}
