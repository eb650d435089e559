/*
 * Reads and writes the XML form of a JDBC data source. getDataSource accepts only a datasource
 * element in the datasource namespace, requires its schema, jdbc and jdbc/sql children, and copies
 * the jdbc element's attributes and in-param children onto a new JDBCDataSource. setDataSource
 * goes the other way: it builds a root through the inherited helpers and appends a single jdbc
 * element. The attribute-name constants at the bottom are shared by both directions.
 */
package com.alvator.data2.datasource.jdbc;

import com.alvator.arch.ElxLoggerJ;
import com.alvator.arch.StringUtil;
import com.alvator.data2.Data2Constants;
import com.alvator.data2.DataException;
import com.alvator.data2.DataSchema;
import com.alvator.data2.DataSourceManager;
import com.alvator.data2.IDataSource;
import com.alvator.data2.datasource.DataSourceDefinition;
import org.jdom2.Element;

public class JDBCDefinition extends DataSourceDefinition implements JDBCConstants, Data2Constants {
	@Override
	public IDataSource getDataSource(DataSourceManager repository, Element root) throws DataException {
		// The namespace is compared by identity, not equals, so the element must carry the same
		// Namespace instance as NS_DATASOURCE.
		if (!"datasource".equals(root.getName()) || root.getNamespace() != NS_DATASOURCE) {
			throw new IllegalArgumentException("Element " + root.getName() + " is not a ds:datasource");
		}
		
		// A missing name attribute gives null, which is passed to the constructor as is.
		String name = root.getAttributeValue("name");
		
		Element eSchema = root.getChild("schema", NS_DATASOURCE);
		if (eSchema == null) {
			throw new DataException("Can't load schema");
		}
		DataSchema schema = loadSchema(eSchema);

		Element eJDBC = root.getChild("jdbc", NS_DATASOURCE);
		if (eJDBC == null) {
			throw new DataException("Can't load jdbc element");
		}
		Element eSQL = eJDBC.getChild("sql", NS_DATASOURCE);
		if (eSQL == null) {
			throw new DataException("Can't load jdbc/sql element");
		}
		// The qb child is optional, so a null here is stored unchanged.
		Element eQB = eJDBC.getChild(QB, NS_DATASOURCE);

		JDBCDataSource mds = new JDBCDataSource(name, schema);

		mds.setQBXML(eQB);
		mds.setDescription(root.getAttributeValue("description"));
		mds.setSecurity(loadSecurity(root));

		String connectionType = eJDBC.getAttributeValue(CONNECTION_TYPE);
		// Only the exact, case-sensitive value "POOL" is recognised. Any other value, including a
		// missing attribute, logs a warning and falls back to a pool with an empty name and zero
		// timeout.
		if ("POOL".equals(connectionType)) {
			JDBCConnector.Pool pool = new JDBCConnector.Pool();
			pool.pool = eJDBC.getAttributeValue(CONNECTION_POOL);
			try {
				// A missing or non-numeric timeout (for example "30s", or null, which makes
				// parseLong throw) is swallowed, leaving the Pool's default timeout in place.
				pool.timeout = Long.parseLong(eJDBC.getAttributeValue(CONNECTION_POOL_TIMEOUT));
			}
			catch(Exception e){};

			mds.setConnector(pool);
		}
		else {
			m_Log.warn(name+" unsupported connection type: "+connectionType);
			JDBCConnector.Pool pool = new JDBCConnector.Pool();
			pool.pool = "";
			pool.timeout = 0;			
			mds.setConnector(pool);
		}
				
		// Leading and trailing whitespace around the SQL text is removed.
		mds.setSQL(eSQL.getText().trim());
		// Max rows, fetch size and timeout are handed over as raw strings; this method does not
		// parse them.
		mds.setMaxRows(eJDBC.getAttributeValue(MAX_ROWS));
		mds.setFetchSize(eJDBC.getAttributeValue(FETCH_SIZE));
		mds.setTimeout(eJDBC.getAttributeValue(TIMEOUT));
		// Flags like this one are true only for the exact string "Yes"; "yes", "true" or an absent
		// attribute all give false.
		mds.setCallableStatement("Yes".equals(eJDBC.getAttributeValue(CALLABLE_STATEMENT)));
		mds.setOutTypeValue(eJDBC.getAttributeValue(OUT_TYPE));
		mds.setNullsToStrings("Yes".equals(eJDBC.getAttributeValue(NULLS_TO_STRINGS)));
		String strVal;
		strVal = eJDBC.getAttributeValue(READ_ONLY);
		// The setter runs only when the attribute is non-empty, so a missing attribute keeps the
		// data source's own default instead of forcing false.
		if (StringUtil.notEmpty(strVal)) {
			mds.setReadOnly("Yes".equals(strVal));
		}
		strVal = eJDBC.getAttributeValue(AUTO_COMMIT);
		if (StringUtil.notEmpty(strVal)) {
			mds.setAutoCommit("Yes".equals(strVal));
		}
		strVal = eJDBC.getAttributeValue(CONNECTION_REUSE);
		if (StringUtil.notEmpty(strVal)) {
			// Unlike the pool timeout, this parse is not guarded, so a non-numeric
			// connection-reuse value throws NumberFormatException out of getDataSource.
			mds.setReuseKeepAlive(Long.parseLong(strVal));
		}
		for (Element e : eJDBC.getChildren(IN_PARAM, NS_DATASOURCE)) {
			String typeAttr = e.getAttributeValue("type");
			String valueAttr = e.getAttributeValue(VALUE);
			// An in-param child that lacks either its type or its value attribute is skipped
			// without a message.
			if (typeAttr != null && valueAttr != null) {
				mds.addInParameter(new JDBCDataSource.InParameter(typeAttr, valueAttr));
			}
		}

		return mds;
	}

	@Override
	public Element setDataSource(IDataSource dataSource) {
		if (!(dataSource instanceof JDBCDataSource)) {
			throw new IllegalArgumentException("Not a JDBCDataSource");
		}
		JDBCDataSource mds = (JDBCDataSource)dataSource;
		// The root element comes from the inherited helper; schema and security are added to it
		// before the jdbc element.
		Element root = defineDataSource(mds);
		saveSchema(mds.getSchema(), root);
		saveSecurity(mds.getSecurity(), root);

		Element eJDBC = new Element("jdbc", NS_DATASOURCE);
		
		JDBCConnector.Pool pool = mds.getConnector();
		// The connection type is always written as POOL, so a source read with an unsupported type
		// is saved as POOL with an empty pool name.
		setAttribute(eJDBC, CONNECTION_TYPE, "POOL");
		setAttribute(eJDBC, CONNECTION_POOL, pool.pool);
		setAttribute(eJDBC, CONNECTION_POOL_TIMEOUT, Long.toString(pool.timeout));
		setAttribute(eJDBC, MAX_ROWS, mds.getMaxRows());
		setAttribute(eJDBC, TIMEOUT, mds.getTimeout());
		setAttribute(eJDBC, FETCH_SIZE, mds.getFetchSize());
		setAttribute(eJDBC, CALLABLE_STATEMENT, mds.isCallableStatement());
		setAttribute(eJDBC, OUT_TYPE, mds.getOutTypeValue());
		// Connection-reuse is always written, even at its default. On read, any value that is not
		// a number fails.
		setAttribute(eJDBC, CONNECTION_REUSE, Long.toString(mds.getReuseKeepAlive()));
		setAttribute(eJDBC, NULLS_TO_STRINGS, mds.isNullsToStrings());
		setAttribute(eJDBC, READ_ONLY, mds.isReadOnly());
		setAttribute(eJDBC, AUTO_COMMIT, mds.isAutoCommit());
		
		for (JDBCDataSource.InParameter p : mds.getInParameters()) {
			Element e = new Element(IN_PARAM, NS_DATASOURCE);
			// The type is written as its type name, and the InParameter constructor parses that
			// string back when reading.
			e.setAttribute("type", p.type.getTypeName());
			e.setAttribute(VALUE, p.value);
			eJDBC.addContent(e);
		}
		
		// The output order is in-params, then sql, then qb. Reading looks children up by name, so
		// the order does not matter there.
		Element eSQL = new Element("sql", NS_DATASOURCE);
		eSQL.setText(mds.getSQL());
		eJDBC.addContent(eSQL);

		Element eQB = mds.getQBXML();
		if (eQB != null) {
			// A clone is added because a JDOM element can have only one parent; adding the stored
			// element itself would fail if it is already attached elsewhere.
			eJDBC.addContent(eQB.clone());
		}
		
		root.addContent(eJDBC);
		
		return root;
	}
	
	public static final String CONNECTION_TYPE = "connection-type";
	public static final String RESOURCE_NAME = "resource-name";
	public static final String MAX_ROWS = "max-rows";
	public static final String TIMEOUT = "timeout";
	public static final String FETCH_SIZE = "fetch-size";
	public static final String READ_ONLY = "read-only";
	public static final String AUTO_COMMIT = "auto-commit";
	public static final String CALLABLE_STATEMENT = "callable-statement";
	public static final String OUT_TYPE = "out-type";
	public static final String SQL = "sql";
	public static final String IN_PARAM = "in-param";
	public static final String VALUE = "value";
	public static final String CONNECTION_REUSE = "connection-reuse";
	public static final String CONNECTION_POOL = "connection-pool";
	public static final String CONNECTION_POOL_TIMEOUT = "connection-pool-timeout";
	
	public static final String QB = "qb";
	public static final String PROPERTY = "property";
	public static final String TEST_MODE = "test-mode";
	public static final String NULLS_TO_STRINGS = "nulls-to-strings"; // =Yes|No
	
	private static final ElxLoggerJ m_Log = ElxLoggerJ.getLogger(JDBCDefinition.class);
}
