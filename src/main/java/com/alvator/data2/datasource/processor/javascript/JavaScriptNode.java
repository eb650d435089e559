package com.alvator.data2.datasource.processor.javascript;

import com.alvator.data2.DataSchema;

/**
 * The model of a JavaScript processing step: a script per data event (each may be empty) and the
 * schema of the records it passes on.
 */
public class JavaScriptNode {
	public String getStartData() { return m_StartData; }
	public void setStartData(String s) { m_StartData = s; }
	public String getStartGroup() { return m_StartGroup; }
	public void setStartGroup(String s) { m_StartGroup = s; }
	public String getProcessRecord() { return m_ProcessRecord; }
	public void setProcessRecord(String s) { m_ProcessRecord = s; }
	public String getEndGroup() { return m_EndGroup; }
	public void setEndGroup(String s) { m_EndGroup = s; }
	public String getEndData() { return m_EndData; }
	public void setEndData(String s) { m_EndData = s; }
	public DataSchema getSchema() { return m_Schema; }
	public void setSchema(DataSchema schema) { m_Schema = schema; }

	private String m_StartData;
	private String m_StartGroup;
	private String m_ProcessRecord;
	private String m_EndGroup;
	private String m_EndData;
	private DataSchema m_Schema;
}
