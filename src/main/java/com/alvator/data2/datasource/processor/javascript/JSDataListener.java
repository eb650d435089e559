/*
 * Runs a processor node's JavaScript handlers for each data event and lets the scripts pass events
 * downstream. The constructor compiles the five handler scripts after context substitution, and an
 * empty script becomes null, meaning no handler. startData builds the scope chain that every later
 * handler is evaluated in, so it must come before any other event. When the startData or endData
 * handler is absent, that event is forwarded to the next listener with the processor as the
 * source; absent group and record handlers do nothing. Scripts forward events themselves through
 * the "next" object.
 */
package com.alvator.data2.datasource.processor.javascript;

import com.alvator.arch.ElxLoggerJ;
import com.alvator.arch.StringUtil;
import com.alvator.data2.DataGroup;
import com.alvator.data2.DataListener;
import com.alvator.data2.DataRecord;
import com.alvator.data2.IDataSource;
import com.alvator.data2.PushContext;
import com.alvator.js.CompiledScript;
import com.alvator.js.JavaScriptEngine;
import com.alvator.js.ScriptException;

import org.mozilla.javascript.NativeObject;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Wrapper;

public class JSDataListener implements DataListener {
	public JSDataListener(
			JavaScriptProcessor processor, PushContext context, DataListener dataListener) {
		m_Processor = processor;
		m_Engine = JavaScriptEngine.getInstance();
		m_Node = m_Processor.getProcessorNode();
		m_Context = context;
		m_Next = dataListener;
		
		// The scripts are compiled once here, so substitution uses this construction's context and
		// not later values.
		m_StartData = compileScript("startData", m_Node.getStartData());
		m_StartGroup = compileScript("startGroup", m_Node.getStartGroup());
		m_ProcessRecord = compileScript("processRecord", m_Node.getProcessRecord());
		m_EndGroup = compileScript("endGroup", m_Node.getEndGroup());
		m_EndData = compileScript("endData", m_Node.getEndData());
	}

	@Override
	public void startData(IDataSource ds) {
		// -- Set up scope as  JSScope -> local variables
		//                        \         peek = scope
		//                         -> Engine Scope
		//                                   \ peek = global
		m_JSScope = new JSScope(m_Processor);
		// Making the engine scope the parent lets handler scripts resolve the engine's global
		// names.
		m_JSScope.setParentScope(m_Engine.getScope());
		m_JSScope.put("next", new NextWrapper(m_Next));
		m_JSScope.put("src", ds);
		m_JSScope.put("schema", m_Node.getSchema());

		// -- Wrap Java objects
		m_Scope = m_Engine.toScriptable(m_Processor);
		// The wrapped processor is the innermost scope, so its members are found first, then the
		// "next", "src" and "schema" variables, then engine globals.
		m_Scope.setParentScope(m_JSScope);

		// -- startData
		if (m_StartData != null) {
			try {
				m_StartData.eval(m_Scope);
			} catch (ScriptException e) {
				throw new RuntimeException("startData error: " + e, e);
			}			
		} else {
			// With no startData script, the next listener receives the processor rather than ds as
			// the data source.
			m_Next.startData(m_Processor);
		}
	}

	@Override
	public void startGroup(DataGroup grp) {
		// Without a startGroup script the group event is not passed on to the next listener.
		if (m_StartGroup != null) {
			try {
				// "group" is visible only while the handler runs; the finally block removes it
				// even if the script throws.
				m_JSScope.put("group", grp);
				try {
					m_StartGroup.eval(m_Scope);
				} finally {
					m_JSScope.delete("group");
				}
			} catch (ScriptException e) {
				throw new RuntimeException("startGroup error: " + e, e);
			}			
		}
	}

	@Override
	public boolean processRecord(DataRecord rec) {
		boolean ok = true;
		if (m_ProcessRecord != null) {
			try {
				m_JSScope.put("record", rec);
				// The record's field array is set on the scope only for this call and cleared in
				// the finally block.
				m_JSScope.setData(rec.getData());
				try {
					Object result = m_ProcessRecord.eval(m_Scope);
					// Only a Boolean result changes the answer. A script that yields false makes
					// this return false, while undefined or any other value keeps true.
					if (result instanceof Boolean) {
						ok = (Boolean)result;
					}
				} finally {
					m_JSScope.delete("record");
					m_JSScope.setData(null);
				}
			} catch (ScriptException e) {
				throw new RuntimeException("processRecord error: " + e, e);
			}			
		}
		return ok;
	}

	@Override
	public void endGroup(DataGroup grp) {
		if (m_EndGroup != null) {
			try {
				m_JSScope.put("group", grp);
				try {
					m_EndGroup.eval(m_Scope);
				} finally {
					m_JSScope.delete("group");
				}
			} catch (ScriptException e) {
				throw new RuntimeException("endGroup error: " + e, e);
			}			
		}
	}

	@Override
	public void endData(IDataSource ds) {
		if (m_EndData != null) {
			try {
				m_EndData.eval(m_Scope);
			} catch (ScriptException e) {
				throw new RuntimeException("endData error: " + e, e);
			}
		} else {
			m_Next.endData(m_Processor);
		}
		// Only the processor scope is dropped here; a new startData builds fresh scopes.
		m_Scope = null;
	}
	
	private CompiledScript compileScript(String name, String script) {
		// A null or empty script returns null, which the event methods treat as having no handler.
		if (StringUtil.isEmpty(script)) {
			return null;
		}
		return m_Engine.compile(name, m_Context.substitute(script));
	}
	
	private final JavaScriptProcessor m_Processor;
	private final JavaScriptEngine m_Engine;
	private final JavaScriptNode m_Node;
	private final PushContext m_Context;
	private final DataListener m_Next;
	private final CompiledScript m_StartData;
	private final CompiledScript m_StartGroup;
	private final CompiledScript m_ProcessRecord;
	private final CompiledScript m_EndGroup;
	private final CompiledScript m_EndData;
	/**
	 * This is rebuilt on each startData and holds the per-event variables group and record.
	 */
	private JSScope m_JSScope;
	// JavaScript scope for this invocation
	private Scriptable m_Scope;

	/**
	 * Exposed to scripts as "next". Each method unwraps its argument, checks its type and forwards
	 * it to the wrapped listener; an argument of the wrong type is logged and otherwise ignored.
	 */
	public static class NextWrapper {
		public NextWrapper(DataListener dl) {
			m_DataListener = dl;
		}

		public void startData(Object obj) {
			obj = unwrap(obj);
			if (obj instanceof IDataSource) {
				m_DataListener.startData((IDataSource)obj);
			} else {
				m_Log.warn("startData called with a " + obj);
			}
		}

		public void startGroup(Object obj) {
			obj = unwrap(obj);
			if (obj instanceof DataGroup) {
				m_DataListener.startGroup((DataGroup)obj);
			} else {
				m_Log.warn("startGroup called with a " + obj);
			}
		}

		/** @return the downstream answer, false to stop; true when obj is not a record. */
		public boolean processRecord(Object obj) {
			obj = unwrap(obj);
			if (obj instanceof DataRecord) {
				return m_DataListener.processRecord((DataRecord)obj);
			} else {
				m_Log.warn("processRecord called with a " + obj);
			}
			return true;
		}

		public void endGroup(Object obj) {
			obj = unwrap(obj);
			if (obj instanceof DataGroup) {
				m_DataListener.endGroup((DataGroup)obj);
			} else {
				m_Log.warn("endGroup called with a " + obj);
			}
		}

		public void endData(Object obj) {
			obj = unwrap(obj);
			if (obj instanceof IDataSource) {
				m_DataListener.endData((IDataSource)obj);
			} else {
				m_Log.warn("endData called with a " + obj);
			}
		}

		private Object unwrap(Object obj) {
			if (obj instanceof NativeObject) {
				// A plain script object is replaced by its prototype, and then a Java wrapper is
				// unwrapped to the underlying Java object.
				obj = ((NativeObject)obj).getPrototype();
			}
			if (obj instanceof Wrapper) {
				obj = ((Wrapper)obj).unwrap();
			}
			return obj;
		}

		private DataListener m_DataListener;
	}

	private static final ElxLoggerJ m_Log = ElxLoggerJ.getLogger(JSDataListener.class);
}
