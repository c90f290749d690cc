// Stand-in for the community toolkit, written from the client's calls; it talks to the community server stand-in in stubs/community-server.
package com.lotus.sametime.core.util.connection;

/** Describes a connection in use. */
public class ConnectionInfo {

	private final int connectionType;

	public ConnectionInfo(int connectionType) {
		this.connectionType = connectionType;
	}

	public int getConnectionType() {
		return connectionType;
	}

	/** The proxy between client and server, or null: the stand-in connects straight to the server. */
	public String getProxyServer() {
		return null;
	}
}
