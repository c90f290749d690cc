/*
 * Checked exception that carries a message and, optionally, the SQLException that caused it;
 * listSQLExceptions flattens a chain of SQL errors into one string, logs it as a warning and
 * returns it.
 */
package com.ibm.collaboration.realtime.location.nls;

import com.ibm.collaboration.realtime.locationawareness.LocationPlugin;

import java.sql.SQLException;

class DBException extends Exception {

	static final long serialVersionUID = 1L;
	SQLException exception = null;
	
	DBException(String message) {
		super(message);
	}

	DBException(String message, SQLException e) {
		
		super(message);
		exception = e;
		
	}
	
	/**
	 * Two chained errors A then B give "SQLException: A; SQLException: B; ", and a null argument
	 * gives an empty string, which is still logged.
	 */
	static String listSQLExceptions(SQLException e) {
		String msg = "";
		String subset = "";
		while (e != null) {
			subset = "SQLException: "+ e;
			e = e.getNextException();
			msg = msg + subset + "; ";
		}
		
		LocationPlugin.getDefault();
		LocationPlugin.logger.warning(msg);
		return msg;
	}

	SQLException getException() {
		return exception;
	}

	void setException(SQLException exception) {
		this.exception = exception;
	}
}
