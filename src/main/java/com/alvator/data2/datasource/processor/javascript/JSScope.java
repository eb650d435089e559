package com.alvator.data2.datasource.processor.javascript;

import com.alvator.data2.DataSchema;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeObject;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/**
 * The variables of a JavaScript processor's scripts: the Java objects put here, and, while a record
 * is set, its columns by name (an assignment to a column writes the record, narrowed to the
 * column's type).
 */
public class JSScope extends ScriptableObject {
	public JSScope(JavaScriptProcessor processor) {
		m_Processor = processor;
	}

	@Override
	public String getClassName() {
		return "JSScope";
	}

	/**
	 * Defines name as the Java value, wrapped as a script object whose prototype is the Java wrapper
	 * (so it is passed back to Java as itself); null stays null.
	 */
	public void put(String name, Object javaValue) {
		Object value = null;
		if (javaValue != null) {
			Scriptable scope = getParentScope() != null ? getParentScope() : this;
			NativeObject wrapper = new NativeObject();
			wrapper.setPrototype(Context.toObject(javaValue, scope));
			value = wrapper;
		}
		put(name, this, value);
	}

	/** Exposes the columns of the record data; null ends the exposure. */
	public void setData(Object[] recordData) {
		m_Data = recordData;
	}

	@Override
	public Object get(String name, Scriptable start) {
		int col = column(name);
		return col >= 0 ? Context.javaToJS(m_Data[col], this) : super.get(name, start);
	}

	@Override
	public boolean has(String name, Scriptable start) {
		return column(name) >= 0 || super.has(name, start);
	}

	@Override
	public void put(String name, Scriptable start, Object value) {
		int col = column(name);
		if (col >= 0) {
			DataSchema schema = m_Processor.getInputSchema();
			m_Data[col] = schema.narrow(schema.getColumnType(col), value);
		}
		else {
			super.put(name, start, value);
		}
	}

	/** The index of the column of that name while a record is set, else -1. */
	private int column(String name) {
		DataSchema schema = m_Data == null ? null : m_Processor.getInputSchema();
		if (schema != null) {
			for (int i = 0; i < schema.getColumnCount(); i++) {
				if (schema.getColumnName(i).equals(name)) {
					return i;
				}
			}
		}
		return -1;
	}

	private final JavaScriptProcessor m_Processor;
	private Object[] m_Data;

	private static final long serialVersionUID = 1L;
}
