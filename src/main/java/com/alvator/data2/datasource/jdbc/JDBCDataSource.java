/*
 * Holds the settings of a source whose rows come from an SQL query, and every setter marks the
 * source dirty. pushTo takes a connection from the pool connector and lets bindParameters rewrite
 * the SQL so that it holds only plain ? markers, with one bind per marker. It then applies the
 * row, fetch and timeout limits, runs the query and narrows each row to the schema's types. Each
 * row goes to the listener between startData and endData. getParameters lists the ${name}
 * placeholders found in the SQL and in the in-parameter values.
 */
package com.alvator.data2.datasource.jdbc;

import com.alvator.data2.ArgumentMap;
import com.alvator.data2.DataException;
import com.alvator.data2.DataListener;
import com.alvator.data2.DataRecord;
import com.alvator.data2.DataSchema;
import com.alvator.data2.DataType;
import com.alvator.data2.FileBasedDataSource;
import com.alvator.data2.Parameter;
import com.alvator.data2.PushContext;
import com.alvator.data2.output.jdbc.PreparedStatementUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jdom2.Element;

/**
 * A data source whose rows come from an SQL query run through a named connection pool. Values are
 * bound as statement parameters: the SQL's own ? take the in-parameters in order, a ${name} becomes
 * a ? bound to the push context's value.
 */
public class JDBCDataSource extends FileBasedDataSource {
	/** A value for one ? of the SQL, with the type it is bound as. */
	public static class InParameter {
		/**
		 * forName throws IllegalArgumentException for an unknown type name. The value may hold
		 * ${name} placeholders, which are filled in only at push time.
		 */
		public InParameter(String typeName, String value) {
			this.type = DataType.forName(typeName);
			this.value = value;
		}

		public DataType type;
		public String value;
	}

	/**
	 * At push time the schema's columns are matched to the result-set columns by name, not by
	 * position.
	 */
	public JDBCDataSource(String name, DataSchema schema) {
		m_Name = name;
		m_Schema = schema;
	}

	@Override
	public String getName() { return m_Name; }
	@Override
	public String getDescription() { return m_Description; }
	/**
	 * This and each setter below calls setDirty(true), which notifies every dirty listener even
	 * when the value has not changed.
	 */
	public void setDescription(String s) { m_Description = s; setDirty(true); }
	@Override
	public String getType() { return "JDBC"; }
	@Override
	public DataSchema getSchema() { return m_Schema; }

	public Element getQBXML() { return m_QBXML; }
	public void setQBXML(Element e) { m_QBXML = e; setDirty(true); }
	public JDBCConnector.Pool getConnector() { return m_Connector; }
	public void setConnector(JDBCConnector.Pool c) { m_Connector = c; setDirty(true); }
	public String getSQL() { return m_SQL; }
	public void setSQL(String s) { m_SQL = s; setDirty(true); }
	public String getMaxRows() { return m_MaxRows; }
	public void setMaxRows(String s) { m_MaxRows = s; setDirty(true); }
	public String getFetchSize() { return m_FetchSize; }
	public void setFetchSize(String s) { m_FetchSize = s; setDirty(true); }
	/** The query timeout in seconds. */
	public String getTimeout() { return m_Timeout; }
	public void setTimeout(String s) { m_Timeout = s; setDirty(true); }
	public boolean isCallableStatement() { return m_Callable; }
	public void setCallableStatement(boolean b) { m_Callable = b; setDirty(true); }
	public String getOutTypeValue() { return m_OutType; }
	public void setOutTypeValue(String s) { m_OutType = s; setDirty(true); }
	public boolean isNullsToStrings() { return m_NullsToStrings; }
	public void setNullsToStrings(boolean b) { m_NullsToStrings = b; setDirty(true); }
	public boolean isReadOnly() { return m_ReadOnly; }
	public void setReadOnly(boolean b) { m_ReadOnly = b; setDirty(true); }
	public boolean isAutoCommit() { return m_AutoCommit; }
	public void setAutoCommit(boolean b) { m_AutoCommit = b; setDirty(true); }
	public long getReuseKeepAlive() { return m_ReuseKeepAlive; }
	public void setReuseKeepAlive(long l) { m_ReuseKeepAlive = l; setDirty(true); }
	/**
	 * In-parameters are paired with the SQL's own ? markers in the order they were added.
	 */
	public void addInParameter(InParameter p) { m_InParams.add(p); setDirty(true); }
	public Iterable<InParameter> getInParameters() { return m_InParams; }

	/**
	 * With SQL "where id = ${id}" and an in-parameter value "${region}%", the result is id, then
	 * region; a name used in both places is listed once, at its first appearance.
	 */
	@Override
	public List<Parameter> getParameters() {
		ArgumentMap map = new ArgumentMap();
		map.extractParameters(m_SQL);
		for (InParameter p : m_InParams) {
			map.extractParameters(p.value);
		}
		return map.getParameters();
	}

	@Override
	public void pushTo(PushContext ctx, DataListener listener) throws DataException {
		// Try-with-resources closes the connection, including when binding or reading fails.
		try (Connection con = m_Connector.getConnection()) {
			// Both flags default to true, and both are set before the statement is prepared.
			con.setReadOnly(m_ReadOnly);
			con.setAutoCommit(m_AutoCommit);
			List<Object[]> binds = new ArrayList<>();
			// The binds must be collected first, because the statement is prepared from the
			// rewritten SQL.
			String sql = bindParameters(ctx, binds);
			try (PreparedStatement ps = m_Callable ? con.prepareCall(sql) : con.prepareStatement(sql)) {
				for (int i = 0; i < binds.size(); i++) {
					Object[] b = binds.get(i);
					// A ${name} bind has no type, so it goes to setObject with the raw context
					// value. An in-parameter is first narrowed to its declared type, so "42"
					// declared Long binds 42L.
					if (b[0] == null) {
						ps.setObject(i + 1, b[1]);
					}
					else {
						DataType type = (DataType) b[0];
						PreparedStatementUtil.update(ps, i, type, m_Schema.narrow(type, b[1]));
					}
				}
				// A null or empty setting leaves the driver's default. Other text goes through
				// Integer.parseInt, so "abc" fails the push with a NumberFormatException wrapped
				// in a DataException.
				if (m_MaxRows != null && !m_MaxRows.isEmpty()) ps.setMaxRows(Integer.parseInt(m_MaxRows));
				if (m_FetchSize != null && !m_FetchSize.isEmpty()) ps.setFetchSize(Integer.parseInt(m_FetchSize));
				if (m_Timeout != null && !m_Timeout.isEmpty()) ps.setQueryTimeout(Integer.parseInt(m_Timeout));
				try (ResultSet rs = ps.executeQuery()) {
					// Column indexes are resolved once, before any row is read. findColumn throws
					// SQLException for a schema column that is missing from the result, which
					// happens before startData, so the listener receives nothing.
					int[] cols = new int[m_Schema.getColumnCount()];
					for (int n = 0; n < cols.length; n++) {
						cols[n] = rs.findColumn(m_Schema.getColumnName(n));
					}
					listener.startData(this);
					while (rs.next()) {
						Object[] fields = new Object[cols.length];
						for (int n = 0; n < cols.length; n++) {
							DataType type = m_Schema.getColumnType(n);
							fields[n] = m_Schema.narrow(type, rs.getObject(cols[n]));
							// Only STRING columns turn null into ""; null fields of other types
							// stay null.
							if (fields[n] == null && m_NullsToStrings && type == DataType.STRING) {
								fields[n] = "";
							}
						}
						// A false from the listener stops reading further rows, but endData is
						// still called afterwards.
						if (!listener.processRecord(new DataRecord(m_Schema, fields))) {
							break;
						}
					}
					listener.endData(this);
				}
			}
		}
		catch (SQLException | RuntimeException e) {
			// SQL errors and runtime failures, such as a value that cannot be narrowed, are
			// wrapped with the source name. DataExceptions from getConnection or bindParameters
			// pass through unwrapped.
			throw new DataException(m_Name + ": " + e.getMessage(), e);
		}
	}

	/**
	 * The SQL with each ${name} turned into a ?, and in binds, for each ? in text order, {type, value}:
	 * an in-parameter's type and context-substituted value, or {null, the context value}.
	 */
	private String bindParameters(PushContext ctx, List<Object[]> binds) throws DataException {
		Iterator<InParameter> in = m_InParams.iterator();
		Matcher m = BIND_POINT.matcher(m_SQL);
		StringBuilder sb = new StringBuilder();
		// Each match is a quoted literal, a ${name} placeholder or a ?, visited in text order.
		while (m.find()) {
			String token = m.group();
			// A ? or ${x} inside quotes stays as text. The next appendReplacement copies
			// everything since the last replaced match, so the skipped literal still reaches the
			// output.
			if (token.startsWith("'")) {
				continue;	// a string literal: left as written
			}
			if (token.equals("?")) {
				// Fewer in-parameters than ? markers fails the push, while in-parameters left over
				// at the end are ignored.
				if (!in.hasNext()) {
					throw new DataException(m_Name + ": more ? in the SQL than in-parameters");
				}
				InParameter p = in.next();
				// The value is substituted from the context, so "${region}%" with region EU binds
				// "EU%".
				binds.add(new Object[] { p.type, ctx.substitute(p.value) });
			}
			else {
				// Group 1 is the placeholder name; a name with no value in the context binds null.
				binds.add(new Object[] { null, ctx.getValue(m.group(1)) });
			}
			// "where a = ? and b = ${b} and c = 'x?'" becomes "where a = ? and b = ? and c =
			// 'x?'", with binds {in-parameter type, value} and {null, the context's b}.
			m.appendReplacement(sb, "?");
		}
		m.appendTail(sb);
		return sb.toString();
	}

	/** A quoted SQL string, a ${name} placeholder or a ?. */
	private static final Pattern BIND_POINT = Pattern.compile("'(?:[^']|'')*'|" + ArgumentMap.PLACEHOLDER.pattern() + "|\\?");

	private final String m_Name;
	private final DataSchema m_Schema;
	private String m_Description;
	private Element m_QBXML;
	/**
	 * pushTo calls this connector directly, so it must be set before any push.
	 */
	private JDBCConnector.Pool m_Connector;
	private String m_SQL;
	private String m_MaxRows;
	private String m_FetchSize;
	private String m_Timeout;
	private boolean m_Callable;
	private String m_OutType;
	private boolean m_NullsToStrings;
	/**
	 * Both flags start true, so a source that never sets them opens its connection read-only and
	 * with auto-commit on.
	 */
	private boolean m_ReadOnly = true;
	private boolean m_AutoCommit = true;
	private long m_ReuseKeepAlive;
	private final List<InParameter> m_InParams = new ArrayList<>();
}
