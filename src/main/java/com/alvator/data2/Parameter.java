package com.alvator.data2;

/** A parameter a data source takes, named by a ${name} placeholder. */
public class Parameter {
	public Parameter(String name) {
		m_Name = name;
	}

	public String getName() {
		return m_Name;
	}

	private final String m_Name;
}
