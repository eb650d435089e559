package com.alvator.data2.datasource.processor.javascript;

import com.alvator.data2.DataException;
import com.alvator.data2.DataListener;
import com.alvator.data2.DataSchema;
import com.alvator.data2.IDataSource;
import com.alvator.data2.PushContext;

/**
 * A data source that runs the records of its input through the scripts of a JavaScript node.
 */
public class JavaScriptProcessor implements IDataSource {
	public JavaScriptProcessor(String name, IDataSource input, JavaScriptNode node) {
		m_Name = name;
		m_Input = input;
		m_Node = node;
	}

	public JavaScriptNode getProcessorNode() {
		return m_Node;
	}

	/** The schema of the records coming in: the input's. */
	public DataSchema getInputSchema() {
		return m_Input.getSchema();
	}

	@Override
	public String getName() { return m_Name; }
	@Override
	public String getDescription() { return null; }
	@Override
	public String getType() { return "JavaScript"; }
	/** The schema of the records passed on: the node's. */
	@Override
	public DataSchema getSchema() { return m_Node.getSchema(); }

	@Override
	public void pushTo(PushContext ctx, DataListener listener) throws DataException {
		m_Input.pushTo(ctx, new JSDataListener(this, ctx, listener));
	}

	private final String m_Name;
	private final IDataSource m_Input;
	private final JavaScriptNode m_Node;
}
