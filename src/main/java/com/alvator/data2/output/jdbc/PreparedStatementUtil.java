/*
 * Binds one value to a JDBC PreparedStatement parameter, choosing the setter from the DataType's
 * numeric id. getSQLType maps the same ids to java.sql.Types constants. It supplies the type for
 * every NULL binding, so null data, ids without a setter and values of the wrong class all end up
 * in setNull with a type from that mapping.
 */
package com.alvator.data2.output.jdbc;

import com.alvator.arch.ElxLoggerJ;
import com.alvator.data2.DataType;

import java.io.ByteArrayInputStream;
import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Date;

public class PreparedStatementUtil {
	/**
	 * Ids without a case, such as 1 or 5, keep the VARCHAR default, so update's error fallback
	 * binds those as a VARCHAR NULL.
	 */
	public static int getSQLType(DataType dtype) {
		int sqltype = Types.VARCHAR;
		switch (dtype.getTypeId()) {
			case 0:
				sqltype = Types.VARCHAR;
				break;
			case 2:
				sqltype = Types.VARCHAR;
				break;
			case 3:
				sqltype = Types.BOOLEAN;
				break;
			case 4:
				sqltype = Types.DATE;
				break;
			case 6:
				sqltype = Types.DOUBLE;
				break;
			case 8:
				sqltype = Types.BIGINT;
				break;
			case 12:
				sqltype = Types.TIME;
				break;
			case 13:
				sqltype = Types.TIMESTAMP;
				break;
			case 17:
				sqltype = Types.BINARY;
				break;
			case 18:
				sqltype = Types.DECIMAL;
				break;
		}
		return sqltype;
	}
	
	public static void update(PreparedStatement pStmt, int col, DataType dtype, Object data) throws SQLException {
		// col arrives zero-based while JDBC parameters are one-based, so col 0 binds parameter 1;
		// every setter below, including the NULL fallbacks, uses the shifted index.
		col++;
		if (data == null) {
			pStmt.setNull(col, getSQLType(dtype));
			return;
		}
		
		try {
			switch (dtype.getTypeId()) {
				case 2:
					pStmt.setString(col, (String) data);
					break;
				case 0:
					pStmt.setString(col, String.valueOf(data));
					break;
				case 3:
					pStmt.setBoolean(col, (Boolean) data);
					break;
				case 4:
					// Ids 4, 12 and 13 rebuild the value from the epoch milliseconds of any
					// java.util.Date, so a plain Date or a java.sql subclass is accepted.
					pStmt.setDate(col, new java.sql.Date(((Date) data).getTime()));
					break;
				case 6:
					pStmt.setDouble(col, ((Number) data).doubleValue());
					break;
				case 8:
					// Any Number subclass is accepted for ids 6 and 8; id 8 goes through
					// longValue, so a Double 2.9 binds as 2.
					pStmt.setLong(col, ((Number) data).longValue());
					break;
				case 12:
					pStmt.setTime(col, new Time(((Date) data).getTime()));
					break;
				case 13:
					pStmt.setTimestamp(col, new Timestamp(((Date) data).getTime()));
					break;
				case 17:
					if (data instanceof byte[]) {
						byte[] barray = (byte[]) data;
						pStmt.setBinaryStream(col, new ByteArrayInputStream(barray), barray.length);
					} else {
						// Non-byte[] data is logged and bound as NULL, as a value of the wrong class.
						m_Log.warn("Unsupported byte array data type: " + data.getClass());
						pStmt.setNull(col, getSQLType(dtype));
					}
					break;
				case 1:
				case 5:
				case 7:
				case 9:
				case 10:
				case 11:
				case 15:
				case 16:
				// Listed ids and any unknown id log an error and bind NULL.
				default:
					m_Log.error("Unknown data type: " + dtype.getTypeName());
					pStmt.setNull(col, getSQLType(dtype));
					break;
				case 18:
					pStmt.setBigDecimal(col, (BigDecimal) data);
					break;
			}
		} catch (ClassCastException ce) {
			// A failed cast in any case above, for example a String passed for id 3, is logged and
			// bound as NULL instead of propagating, while SQLExceptions from the setters still
			// reach the caller.
			m_Log.error("ClassCastException: data \"" + data + "\" is not supported as a " + dtype.getTypeName(), ce);
			pStmt.setNull(col, getSQLType(dtype));
		}
	}
	
	private static final ElxLoggerJ m_Log = ElxLoggerJ.getLogger(PreparedStatementUtil.class);
}
