// Stand-in for the community toolkit, written from the client's calls; it talks to the community server stand-in in stubs/community-server.
package com.lotus.sametime.core.util.connection;

/** A plain socket to the server. */
public class SocketConnection extends Connection {

	public SocketConnection(short port, int timeout) {
		super(port, timeout);
	}

	protected int getConnectionType() {
		return 0;
	}
}
