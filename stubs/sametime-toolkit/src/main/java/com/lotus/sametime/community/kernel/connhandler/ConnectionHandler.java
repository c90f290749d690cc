// Stand-in for the community toolkit, written from the client's calls; it talks to the community server stand-in in stubs/community-server.
package com.lotus.sametime.community.kernel.connhandler;

import com.lotus.sametime.core.util.connection.Connection;

/** Holds the connection the session reached the server through. */
public class ConnectionHandler {

	private volatile Connection connection;

	public Connection getConnection() {
		return connection;
	}

	public void setConnection(Connection connection) {
		this.connection = connection;
	}
}
