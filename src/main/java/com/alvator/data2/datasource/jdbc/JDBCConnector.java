package com.alvator.data2.datasource.jdbc;

import com.alvator.arch.Elixir;
import com.alvator.data2.DataException;
import com.typesafe.config.Config;
import com.typesafe.config.ConfigException;
import com.typesafe.config.ConfigUtil;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/** How a JDBC data source gets its connection. */
public abstract class JDBCConnector {
	public abstract Connection getConnection() throws DataException;

	/**
	 * A connection from a named pool, configured under elixir.data.pool.&lt;name&gt; with its JDBC
	 * url, user and password.
	 */
	public static class Pool extends JDBCConnector {
		public String pool;
		/** Milliseconds to wait for a connection; the value a definition without one keeps. */
		public long timeout = DEFAULT_TIMEOUT;

		@Override
		public Connection getConnection() throws DataException {
			Config config = Elixir.get(Config.class);
			String path = ConfigUtil.joinPath("elixir", "data", "pool", pool == null ? "" : pool);
			if (!config.hasPath(path)) {
				throw new DataException("Unknown connection pool: " + pool);
			}
			Config c = config.getConfig(path);
			try {
				return DriverManager.getConnection(c.getString("url"),
						c.hasPath("user") ? c.getString("user") : null,
						c.hasPath("password") ? c.getString("password") : null);
			}
			catch (SQLException | ConfigException e) {
				throw new DataException("Can't connect through pool " + pool + ": " + e.getMessage(), e);
			}
		}

		public static final long DEFAULT_TIMEOUT = 30000;
	}
}
