/*
 * Round-trips one value of each DataType through PreparedStatementUtil into an in-memory H2 table
 * whose column types come from getSQLType, then reads the row back and compares. insertAndRead
 * inserts a single row, reads it and deletes it, so each call sees only its own row.
 */
package com.alvator.data2.output.jdbc;

import static org.junit.jupiter.api.Assertions.*;

import com.alvator.data2.DataType;
import java.math.BigDecimal;
import java.sql.*;
import org.junit.jupiter.api.Test;

class PreparedStatementUtilTest {
	/**
	 * Position i gives column Ci, its bind position and the value index in each array, so the
	 * order must match everywhere.
	 */
	static final DataType[] TYPES = { DataType.OBJECT, DataType.STRING, DataType.BOOLEAN, DataType.DATE,
			DataType.DOUBLE, DataType.LONG, DataType.TIME, DataType.TIMESTAMP, DataType.BINARY, DataType.DECIMAL };

	Object[] insertAndRead(Connection c, Object[] values) throws SQLException {
		try (PreparedStatement ps = c.prepareStatement("INSERT INTO T VALUES (?,?,?,?,?,?,?,?,?,?)")) {
			// update gets the zero-based position i, while the read below uses the one-based i +
			// 1.
			for (int i = 0; i < TYPES.length; i++) PreparedStatementUtil.update(ps, i, TYPES[i], values[i]);
			ps.executeUpdate();
		}
		try (ResultSet rs = c.createStatement().executeQuery("SELECT * FROM T")) {
			assertTrue(rs.next());
			Object[] back = new Object[TYPES.length];
			for (int i = 0; i < back.length; i++) back[i] = rs.getObject(i + 1);
			c.createStatement().execute("DELETE FROM T");
			return back;
		}
	}

	@Test
	void writesEachSupportedTypeAndNulls() throws Exception {
		try (Connection c = DriverManager.getConnection("jdbc:h2:mem:psu")) {
			StringBuilder ddl = new StringBuilder("CREATE TABLE T (");
			for (int i = 0; i < TYPES.length; i++) {
				ddl.append(i > 0 ? ", " : "").append("C").append(i).append(' ')
					.append(JDBCType.valueOf(PreparedStatementUtil.getSQLType(TYPES[i])).getName())
					.append(TYPES[i] == DataType.BINARY ? "(3)" : TYPES[i] == DataType.DECIMAL ? "(10,2)" : "");
			}
			c.createStatement().execute(ddl.append(")").toString());

			Object[] in = { 42, "text", true, java.sql.Date.valueOf("2024-02-29"), 1.5, 7L,
					Time.valueOf("12:34:56"), Timestamp.valueOf("2024-02-29 12:34:56"), new byte[] { 1, 2, 3 },
					new BigDecimal("12.34") };
			Object[] out = insertAndRead(c, in);
			// The OBJECT value 42 comes back from its column as the string "42".
			assertEquals("42", out[0]);
			for (int i = 1; i < in.length; i++) {
				// Byte arrays are compared by content, not identity.
				if (in[i] instanceof byte[]) assertArrayEquals((byte[]) in[i], (byte[]) out[i]);
				else assertEquals(in[i], out[i], "column " + TYPES[i]);
			}
			// null, and a value of the wrong class (logged), both bind SQL NULL
			Object[] wrong = new Object[TYPES.length];
			wrong[2] = "not a boolean";
			// Only the BOOLEAN slot holds a value, and it has the wrong class; every other slot is
			// null, so the whole row must read back as nulls.
			assertArrayEquals(new Object[TYPES.length], insertAndRead(c, wrong));
		}
	}
}
