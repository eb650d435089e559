package com.alvator.data2;

import java.util.LinkedHashMap;
import java.util.Map;

/** The type of a data column; the ids are those PreparedStatementUtil maps to SQL types. */
public final class DataType {
	// Before the constants: their constructors fill it.
	private static final Map<String, DataType> BY_NAME = new LinkedHashMap<>();

	public static final DataType OBJECT = new DataType(0, "Object");
	public static final DataType STRING = new DataType(2, "String");
	public static final DataType BOOLEAN = new DataType(3, "Boolean");
	public static final DataType DATE = new DataType(4, "Date");
	public static final DataType DOUBLE = new DataType(6, "Double");
	public static final DataType LONG = new DataType(8, "Long");
	public static final DataType TIME = new DataType(12, "Time");
	public static final DataType TIMESTAMP = new DataType(13, "Timestamp");
	public static final DataType BINARY = new DataType(17, "Binary");
	public static final DataType DECIMAL = new DataType(18, "BigDecimal");

	private DataType(int id, String name) {
		m_Id = id;
		m_Name = name;
		BY_NAME.put(name, this);
	}

	public int getTypeId() {
		return m_Id;
	}

	public String getTypeName() {
		return m_Name;
	}

	/** The type of the given name; IllegalArgumentException when there is none. */
	public static DataType forName(String name) {
		DataType t = BY_NAME.get(name);
		if (t == null) {
			throw new IllegalArgumentException("Unknown data type: " + name);
		}
		return t;
	}

	@Override
	public String toString() {
		return m_Name;
	}

	private final int m_Id;
	private final String m_Name;
}
