package com.alvator.data2;

/** One row of data: a value per column of its schema. */
public class DataRecord {
	public DataRecord(DataSchema schema, Object[] fields) {
		m_Schema = schema;
		m_Data = fields;
	}

	public DataSchema getSchema() {
		return m_Schema;
	}

	public Object[] getData() {
		return m_Data;
	}

	private final DataSchema m_Schema;
	private final Object[] m_Data;
}
