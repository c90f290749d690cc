// Stand-in for the DB2 data sources an application server binds for its web applications: an
// embedded Apache Derby database (DB2's dialect) in a folder of this machine, made when bound.
// Where DB2 and Derby part, it answers as DB2 does: a column "with default" and no value takes its
// type's default (the current date or time for those types), a current schema that does not exist
// yet is made, and an SQL error carries DB2's SQLCODE as its error code.
package com.ibm.pvc.webcontainer.internal;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.sql.DataSource;

import org.apache.derby.jdbc.EmbeddedDataSource;

public final class DB2DataSource implements InvocationHandler {

	private static final Pattern WITH_DEFAULT = Pattern
			.compile("(?i)\\b(timestamp|date|time)(\\s+not\\s+null)?\\s+with\\s+default(?=\\s*(,|\\)|$))");
	private static final Pattern SET_SCHEMA = Pattern
			.compile("(?i)\\s*set\\s+(current\\s+)?schema\\s*=?\\s*'?(\\w+)'?\\s*");

	private final Object target;

	private DB2DataSource(Object target) {
		this.target = target;
	}

	/** A data source on the database in the folder, which is made there if it is not yet. */
	public static DataSource create(File folder) throws SQLException {
		folder.getParentFile().mkdirs();
		if (System.getProperty("derby.stream.error.file") == null)
			System.setProperty("derby.stream.error.file", new File(folder.getParentFile(), "derby.log").getPath());
		EmbeddedDataSource ds = new EmbeddedDataSource();
		ds.setDatabaseName(folder.getAbsolutePath());
		if (!folder.exists()) {
			ds.setCreateDatabase("create");
			ds.getConnection().close();
			ds.setCreateDatabase(null);
		}
		return (DataSource) wrap(ds, DataSource.class);
	}

	private static Object wrap(Object target, Class<?> type) {
		return Proxy.newProxyInstance(DB2DataSource.class.getClassLoader(), new Class<?>[] { type },
				new DB2DataSource(target));
	}

	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		if (args != null && args.length > 0 && args[0] instanceof String && !method.getName().startsWith("set")) {
			String sql = (String) args[0];
			args[0] = WITH_DEFAULT.matcher(sql).replaceAll("$1$2 with default current_$1");
			Matcher schema = SET_SCHEMA.matcher(sql);
			if (schema.matches() && target instanceof Connection)
				makeSchema((Connection) target, schema.group(2).toUpperCase());
		}
		Object result;
		try {
			result = method.invoke(target, args);
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause();
			throw cause instanceof SQLException ? db2((SQLException) cause) : cause;
		}
		Class<?> type = method.getReturnType();
		if (result != null && type.isInterface() && (Connection.class.isAssignableFrom(type)
				|| Statement.class.isAssignableFrom(type)))
			return wrap(result, type);
		return result;
	}

	private static void makeSchema(Connection c, String name) throws SQLException {
		try (ResultSet schemas = c.getMetaData().getSchemas(null, name)) {
			if (schemas.next())
				return;
		}
		try (Statement s = c.createStatement()) {
			s.executeUpdate("CREATE SCHEMA " + name);
		}
	}

	/** The same error, carrying the SQLCODE DB2 gives for its SQLSTATE. */
	private static SQLException db2(SQLException e) {
		int code;
		String state = String.valueOf(e.getSQLState());
		if (state.equals("23505"))
			code = -803; // duplicate key
		else if (state.equals("42X05") || state.equals("42Y55") || state.equals("42Y07"))
			code = -204; // undefined name
		else if (state.equals("X0Y32") || state.equals("X0Y68"))
			code = -601; // name already exists
		else if (state.equals("42X01"))
			code = -104; // syntax
		else
			return e;
		SQLException db2 = new SQLException(e.getMessage(), e.getSQLState(), code, e);
		db2.setNextException(e.getNextException());
		return db2;
	}
}
