/*
 * Keeps the columns in two parallel lists indexed by position, so column n's name and its type
 * share index n. narrow converts raw values to the Java class of a column type. JDBCDataSource
 * narrows every fetched field and every typed in-parameter through it.
 */
package com.alvator.data2;

import java.math.BigDecimal;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.Wrapper;

/** The columns of a data source: a name and a DataType each. */
public class DataSchema {
	/**
	 * Appends at the next index without checking for duplicate names, and both lists must always
	 * grow together to stay aligned.
	 */
	public void addColumn(String name, DataType type) {
		m_Names.add(name);
		m_Types.add(type);
	}

	public int getColumnCount() {
		return m_Names.size();
	}

	public String getColumnName(int col) {
		return m_Names.get(col);
	}

	public DataType getColumnType(int col) {
		return m_Types.get(col);
	}

	/**
	 * Converts a value (from JDBC, Java or a script) to the Java class of the given type. Undefined
	 * and not-found script values give null. Throws a RuntimeException when the value cannot be
	 * converted.
	 */
	public Object narrow(DataType type, Object value) {
		// Every target type gives null for these values before any conversion is tried.
		if (value == null || value instanceof Undefined || value == Scriptable.NOT_FOUND) {
			return null;
		}
		// Script-wrapped Java objects are unwrapped and script Date objects become java.util.Date,
		// so the branches below see plain Java values.
		if (value instanceof Wrapper) {
			value = ((Wrapper) value).unwrap();
		}
		else if (value instanceof Scriptable && "Date".equals(((Scriptable) value).getClassName())) {
			value = Context.jsToJava(value, Date.class);
		}
		// A StringBuilder or other CharSequence becomes a String, which the DECIMAL branch needs
		// before it will accept text.
		if (value instanceof CharSequence) {
			value = value.toString();
		}
		// The cases are DataType ids: 0 OBJECT, 2 STRING, 3 BOOLEAN, 4 DATE, 6 DOUBLE, 8 LONG, 12
		// TIME, 13 TIMESTAMP, 17 BINARY, 18 DECIMAL; an id without a case falls through to the
		// throw below.
		switch (type.getTypeId()) {
			case 0:
				return value;
			case 2:
				// Numbers use script number formatting, so a Double 3.0 becomes "3" rather than
				// "3.0".
				return value instanceof Number ? Context.toString(value) : value.toString();
			case 3:
				if (value instanceof Boolean) return value;
				// Any non-zero number is true, so 2 gives true and 0.0 gives false; text is true
				// only for "true" in any case, so "yes" gives false.
				if (value instanceof Number) return ((Number) value).doubleValue() != 0;
				return Boolean.parseBoolean(value.toString());
			case 4:
				if (value instanceof Date) return value;
				// Numbers are read as milliseconds since the epoch; text must have the form
				// yyyy-[m]m-[d]d, or java.sql.Date.valueOf throws IllegalArgumentException.
				if (value instanceof Number) return new Date(((Number) value).longValue());
				return java.sql.Date.valueOf(value.toString());
			case 6:
				if (value instanceof Number) return ((Number) value).doubleValue();
				return Double.parseDouble(value.toString());
			case 8:
				// A Double 3.9 truncates to 3, and text must be a whole number, so "3.5" throws
				// NumberFormatException.
				if (value instanceof Number) return ((Number) value).longValue();
				return Long.parseLong(value.toString());
			case 12:
				if (value instanceof Time) return value;
				if (value instanceof Date) return new Time(((Date) value).getTime());
				if (value instanceof Number) return new Time(((Number) value).longValue());
				return Time.valueOf(value.toString());
			case 13:
				if (value instanceof Timestamp) return value;
				if (value instanceof Date) return new Timestamp(((Date) value).getTime());
				if (value instanceof Number) return new Timestamp(((Number) value).longValue());
				return Timestamp.valueOf(value.toString());
			case 17:
				// Only byte arrays are accepted; any other value ends at the throw.
				if (value instanceof byte[]) return value;
				break;
			case 18:
				if (value instanceof BigDecimal) return value;
				// Text goes through BigDecimal's string form, so "1.50" keeps its scale of 2; a
				// Boolean or a Date is rejected.
				if (value instanceof Number || value instanceof String) return new BigDecimal(value.toString());
				break;
		}
		throw new IllegalArgumentException("Can't convert " + value.getClass().getName() + " to " + type);
	}

	private final List<String> m_Names = new ArrayList<>();
	private final List<DataType> m_Types = new ArrayList<>();
}
