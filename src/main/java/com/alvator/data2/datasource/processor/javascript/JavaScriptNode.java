package com.alvator.data2.datasource.processor.javascript;

import com.alvator.data2.DataSchema;

/**
 * The model of a JavaScript processing step: a script per data event (each may be empty) and the
 * schema of the records it passes on.
 */
public class JavaScriptNode {
	public String getStartData() { return m_StartData; }
	public String getStartGroup() { return m_StartGroup; }
	public String getProcessRecord() { return m_ProcessRecord; }
	public String getEndGroup() { return m_EndGroup; }
	public String getEndData() { return m_EndData; }
	public DataSchema getSchema() { return m_Schema; }

	private String m_StartData;
	private String m_StartGroup;
	private String m_ProcessRecord;
	private String m_EndGroup;
	private String m_EndData;
	private DataSchema m_Schema;
}
