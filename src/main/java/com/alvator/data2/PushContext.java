package com.alvator.data2;

import java.util.HashMap;
import java.util.Map;

/** The parameter values of one push of a data source. */
public class PushContext {
	public PushContext() {
		this(new HashMap<>());
	}

	public PushContext(Map<String, ?> values) {
		m_Values = values;
	}

	/** The value of a parameter, or null. */
	public Object getValue(String name) {
		return m_Values.get(name);
	}

	/** Puts the parameter values in place of their ${name} placeholders. */
	public String substitute(String text) {
		return ArgumentMap.substitute(text, name -> {
			Object value = m_Values.get(name);
			return value != null ? String.valueOf(value) : null;
		});
	}

	private final Map<String, ?> m_Values;
}
