/*
 * A data source whose records are produced by JavaScript. pushTo substitutes context values into
 * the stored script, runs it inside a fresh engine scope, exposes the schema as "Schema", and then
 * calls the script's own pushTo function with the push context and listener. buildRecord turns a
 * script object into a record with one field per schema column, and newRecordInstance gives an
 * empty one. Every setter marks the source dirty, and getParameters re-extracts parameters from
 * the script text on each call.
 */
package com.alvator.data2.datasource.object;

import com.alvator.arch.Elixir;
import com.alvator.arch.ElxLoggerJ;
import com.alvator.arch.job.JobLogging;
import com.alvator.data2.ArgumentMap;
import com.alvator.data2.DataException;
import com.alvator.data2.DataListener;
import com.alvator.data2.DataRecord;
import com.alvator.data2.DataSchema;
import com.alvator.data2.FileBasedDataSource;
import com.alvator.data2.Parameter;
import com.alvator.data2.PushContext;
import com.alvator.js.JavaScriptEngine;
import com.alvator.js.ScriptException;
import com.alvator.repository.RMLFileObject;
import com.alvator.repository.RMLRepository;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public class ObjectDataSource extends FileBasedDataSource {
	public ObjectDataSource() {
		super();
	}
	public ObjectDataSource(String name, DataSchema inputSchema) {
		// Delegating to the no-arg constructor first means the setters below run on a fully
		// initialised base.
		this();
		setName(name);
		setSchema(inputSchema);
	}
	public void setName(String s) {
		m_Name = s;
		setDirty(true);
	}
	public String getName() {
		return m_Name;
	}
	public String getDescription() {
		return m_Description;
	}
	public void setDescription(String s) {
		m_Description = s;
		setDirty(true);
	}
	public String getType() {
		return "Java";
	}

    public void setSchema(DataSchema schema) {
    	m_Schema = schema;
    	setDirty(true);
    }
    public DataSchema getSchema() {
    	return m_Schema;
    }
    /**
     * A schema must be set first, otherwise this throws NullPointerException. Every field starts
     * as null.
     */
    public DataRecord newRecordInstance() {
    	Object[] fields = new Object[m_Schema.getColumnCount()];
    	return new DataRecord(m_Schema, fields);
    }
    /**
     * Returns null both when the file is not found and when reading it fails; each case is logged.
     * The bytes are always decoded as UTF-8.
     */
    public String getRepositoryFileContents(String sPath) {
   		RMLRepository repository = Elixir.get(RMLRepository.class);
   		RMLFileObject f_XML = repository.getFileJ(sPath);
		if (f_XML != null) {
			try (InputStream is = f_XML.getInputStream()) {
				return new String(is.readAllBytes(), StandardCharsets.UTF_8);
			}
			catch (IOException e) {
				m_Log.error("Exception reading repository file contents: " + sPath + " : " + e);
				return null;
			}
		}
		else {
			m_Log.error("Can't read repository file contents: " + sPath);
		}
    	return null;
    }
    public DataRecord buildRecord(Scriptable src) {
    	// One slot per schema column, looked up on src by column name. A null src gives a record
    	// whose fields are all null.
    	final Object[] fields = new Object[m_Schema.getColumnCount()];
    	if (src != null) {
    		// Properties are looked up along the prototype chain, so values held on a prototype
    		// are found.
    		for (int n = 0; n < fields.length; n++) {
    			try {
    				fields[n] = m_Schema.narrow(
    						m_Schema.getColumnType(n), ScriptableObject.getProperty(src, m_Schema.getColumnName(n)));
    			}
    			catch(RuntimeException e) {
    				// A value that fails conversion leaves its slot null. The record is still
    				// built from the remaining columns.
    				m_Log.warn("Can't convert value into appropriate type: " + e);
    			}
    		}
    	}
    	return new DataRecord(m_Schema, fields);
    }
	public void setJavaScript(String s) {
		m_JavaScript = s;
		setDirty(true);
	}
	public String getJavaScript() {
		return m_JavaScript;
	}

	@Override
	public List<Parameter> getParameters() {
		// A fresh map is built on every call, so edits to the script are reflected at once.
		ArgumentMap map = new ArgumentMap();
		map.extractParameters(m_JavaScript);
		return map.getParameters();
	}

	@Override
	public void pushTo(PushContext pushContext, DataListener dataListener) {
		try {
			JavaScriptEngine engine = JavaScriptEngine.getInstance();

			// The pushed scope isolates whatever the script defines; the finally block pops it
			// even when the script fails.
			engine.pushScope();
			
			try {
				// Substitution happens before execution, so parameter references become literal
				// text in the script.
				String javaScript = pushContext.substitute(m_JavaScript);

				// Executing the script defines its functions, and Schema is declared after that.
				// The following call needs the script to have defined a function named pushTo,
				// which is invoked with this data source as its this-object.
				engine.execute(getClass().getName(), javaScript);
				engine.declareBean("Schema", m_Schema);

				engine.call("pushTo", this, new Object[] { pushContext, dataListener });
			}
			catch(JobLogging.JobCancelledException e) {
				// Suppress this
			}
			catch(ScriptException e) {
				// A DataException thrown inside the script is rethrown unchanged rather than
				// re-wrapped, though the outer catch still wraps it.
				Throwable t = e.getCause();	// Expose any DataException cleanly
				if (t instanceof DataException) {
					throw (DataException)t;
				}
				ElxLoggerJ.getLogger(ObjectDataSource.class).error(m_Name + " JavaScript error: " + e, e);
				throw new DataException(m_Name + " Error in JavaScript:" + e +  ". Check all necessary jars are in /ext");
			}
			catch(Throwable e) {
				ElxLoggerJ.getLogger(ObjectDataSource.class).error(m_Name + " JavaScript error: " + e, e);
				throw new DataException(m_Name + " Error in JavaScript:" + e +  ". Check all necessary jars are in /ext");
			}
			finally {
				engine.popScope();
			}
		}
		catch(Exception e) {
			// Every failure leaves as a RuntimeException carrying the cause, including
			// DataExceptions. Job cancellation is swallowed above, so it returns normally.
			throw new RuntimeException("pushTo Exception", e);
		}
	}

	private String m_Name;
	private String m_Description;
    private DataSchema m_Schema;

	protected String m_JavaScript;
	protected final ArgumentMap m_Arguments = new ArgumentMap();
	
	private static final ElxLoggerJ m_Log = ElxLoggerJ.getLogger(ObjectDataSource.class);
}
