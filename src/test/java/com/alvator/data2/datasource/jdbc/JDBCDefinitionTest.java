/*
 * Tests the JDBC data source definition: reading a datasource element into a JDBCDataSource and
 * writing it back, running a callable statement on in-memory H2, loading by name through
 * DataSourceManager with bound parameters, and rejecting malformed elements. Tests that register a
 * Config or RMLRepository with Elixir depend on restore clearing both after each test.
 */
package com.alvator.data2.datasource.jdbc;

import static org.junit.jupiter.api.Assertions.*;

import com.alvator.arch.Elixir;
import com.alvator.data2.*;
import com.alvator.repository.FolderRepository;
import com.alvator.repository.RMLRepository;
import com.typesafe.config.Config;
import com.typesafe.config.ConfigFactory;
import java.io.File;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.*;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

public class JDBCDefinitionTest implements Data2Constants {
	final JDBCDefinition def = new JDBCDefinition();

	@AfterEach
	void restore() {
		// Registering null undoes what one test set, so the next test does not pick up its Config
		// or repository.
		Elixir.register(Config.class, null);
		Elixir.register(RMLRepository.class, null);
	}

	File repoFolder() throws Exception {
		// The same /data2 test resources folder is read directly here and serves as the repository
		// root in the manager test.
		return new File(getClass().getResource("/data2").toURI());
	}

	@Test
	void readsAndWritesBackTheSameDefinition() throws Exception {
		Element root = new SAXBuilder().build(new File(repoFolder(), "orders.ds")).getRootElement();
		JDBCDataSource ds = (JDBCDataSource) def.getDataSource(null, root);
		assertEquals("test", ds.getConnector().pool);
		assertEquals(5000, ds.getConnector().timeout);
		assertTrue(ds.getSQL().startsWith("SELECT ID") && ds.getSQL().endsWith("ORDER BY ID"));
		assertEquals(List.of("customer"), ds.getParameters().stream().map(Parameter::getName).toList());

		Element written = def.setDataSource(ds);
		XMLOutputter out = new XMLOutputter(Format.getCompactFormat());
		// Writing, reading the written element back and writing again must give the same compact
		// XML, so a second round trip changes nothing.
		assertEquals(out.outputString(written), out.outputString(def.setDataSource(def.getDataSource(null, written))));
		// The schema and security children must come out exactly as they were read from the file.
		assertEquals(out.outputString(root.getChild("schema", NS_DATASOURCE)),
				out.outputString(written.getChild("schema", NS_DATASOURCE)));
		assertEquals(out.outputString(root.getChild("security", NS_DATASOURCE)),
				out.outputString(written.getChild("security", NS_DATASOURCE)));
		Element jdbc = written.getChild("jdbc", NS_DATASOURCE);
		Element inParam = jdbc.getChild("in-param", NS_DATASOURCE);
		assertEquals("Double", inParam.getAttributeValue("type"));
		assertEquals("10", inParam.getAttributeValue("value"));
		assertEquals("60", jdbc.getAttributeValue("connection-reuse"));
		assertEquals(out.outputString(root.getChild("jdbc", NS_DATASOURCE).getChild("qb", NS_DATASOURCE)),
				out.outputString(jdbc.getChild("qb", NS_DATASOURCE)));
	}

	@Test
	void callableStatementRunsAJavaProcedureAndNullStringsArriveEmpty() throws Exception {
		Connection c = DriverManager.getConnection("jdbc:h2:mem:people");
		// CREATE ALIAS binds H2's PEOPLE procedure to the static people method below, found
		// through this class's name, so that method must stay public and static.
		c.createStatement().execute("CREATE ALIAS PEOPLE FOR '" + getClass().getName() + ".people'");
		List<String> calls = new ArrayList<>();
		DataSchema schema = new DataSchema();
		schema.addColumn("NAME", DataType.STRING);
		JDBCDataSource ds = new JDBCDataSource("people", schema);
		ds.setConnector(new JDBCConnector.Pool() {
			public Connection getConnection() {	// the H2 connection, recording the methods called on it
				return (Connection) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { Connection.class },
						(p, m, args) -> { calls.add(m.getName()); return m.invoke(c, args); });
			}
		});
		ds.setSQL("{call PEOPLE(?)}");
		// The ${who} value gives a parameter named who, checked next and filled from the
		// PushContext map.
		ds.addInParameter(new JDBCDataSource.InParameter("String", "${who}"));
		ds.setCallableStatement(true);
		ds.setNullsToStrings(true);
		assertEquals(List.of("who"), ds.getParameters().stream().map(Parameter::getName).toList());

		List<Object[]> rows = new ArrayList<>();
		ds.pushTo(new PushContext(Map.of("who", "ann")), new Collector(rows, 9));
		// prepareCall among the recorded names shows the callable setting made the source prepare
		// a call rather than a plain statement.
		assertTrue(calls.contains("prepareCall"), calls.toString());
		// The procedure's second row is NULL; with nulls-to-strings on, it arrives as an empty
		// string.
		assertEquals(List.of("ann", ""), rows.stream().map(r -> r[0]).toList());
	}

	/** The rows of the PEOPLE procedure: the given name, then a NULL one. */
	public static ResultSet people(Connection c, String who) throws SQLException {
		PreparedStatement ps = c.prepareStatement("SELECT CAST(? AS VARCHAR) NAME UNION ALL SELECT NULL");
		ps.setString(1, who);
		return ps.executeQuery();
	}

	@Test
	void managerLoadsByNameAndPushesRowsWithBoundParameters() throws Exception {
		// The pool named test gets an H2 URL; DB_CLOSE_DELAY=-1 keeps the in-memory database alive
		// between connections, so the table created here is seen by the data source's own
		// connection.
		Elixir.register(Config.class, ConfigFactory.parseString(
				"elixir.data.pool.test.url = \"jdbc:h2:mem:orders;DB_CLOSE_DELAY=-1\"").withFallback(ConfigFactory.load()));
		Elixir.register(RMLRepository.class, new FolderRepository(repoFolder()));
		try (Connection c = DriverManager.getConnection("jdbc:h2:mem:orders;DB_CLOSE_DELAY=-1")) {
			c.createStatement().execute("CREATE TABLE ORDERS (ID BIGINT, CUSTOMER VARCHAR(20), AMOUNT DECIMAL(10,2));"
					+ "INSERT INTO ORDERS VALUES (1, 'ann', 5.00), (2, 'ann', 20.50), (3, 'bob', 30.00), (4, 'ann', 11.00)");
			DataSourceManager mgr = new DataSourceManager();
			IDataSource ds = mgr.getDataSource(mgr, "/orders.ds");

			List<Object[]> rows = new ArrayList<>();
			ds.pushTo(new PushContext(Map.of("customer", "ann")), new Collector(rows, 1));
			assertEquals(1, rows.size());	// the listener stops after the first record
			// The record arrives with BIGINT as Long and DECIMAL as a BigDecimal keeping its scale
			// of two.
			assertArrayEquals(new Object[] { 2L, "ann", new BigDecimal("20.50") }, rows.get(0));

			rows.clear();
			ds.pushTo(new PushContext(Map.of("customer", "x' OR '1'='1")), new Collector(rows, 9));
			assertEquals(0, rows.size());	// the value is bound, never pasted into the SQL
			// The table is dropped because the named database outlives this connection.
			c.createStatement().execute("DROP TABLE ORDERS");
		}
		// With the repository still registered, a name that has no file must raise DataException.
		assertThrows(DataException.class, () -> new DataSourceManager().getDataSource(null, "/missing.ds"));
	}

	@Test
	void rejectsWrongRootAndMissingParts() {
		// A root not named datasource fails with IllegalArgumentException before any child is
		// read.
		assertThrows(IllegalArgumentException.class, () -> def.getDataSource(null, new Element("report", NS_DATASOURCE)));
		Element root = new Element("datasource", NS_DATASOURCE);
		// Each added child moves the failure to the next missing part, in the order schema, jdbc,
		// then the sql child of jdbc.
		assertEquals("Can't load schema", assertThrows(DataException.class, () -> def.getDataSource(null, root)).getMessage());
		root.addContent(new Element("schema", NS_DATASOURCE));
		assertEquals("Can't load jdbc element", assertThrows(DataException.class, () -> def.getDataSource(null, root)).getMessage());
		root.addContent(new Element("jdbc", NS_DATASOURCE));
		assertEquals("Can't load jdbc/sql element", assertThrows(DataException.class, () -> def.getDataSource(null, root)).getMessage());
	}

	/** Collects the records' data; asks to stop after max records. */
	record Collector(List<Object[]> rows, int max) implements DataListener {
		public void startData(IDataSource ds) {}
		public void startGroup(DataGroup grp) {}
		/**
		 * Returning false once rows reaches max asks the source to stop; with max 9 no test here
		 * reaches it.
		 */
		public boolean processRecord(DataRecord rec) { rows.add(rec.getData()); return rows.size() < max; }
		public void endGroup(DataGroup grp) {}
		public void endData(IDataSource ds) {}
	}
}
