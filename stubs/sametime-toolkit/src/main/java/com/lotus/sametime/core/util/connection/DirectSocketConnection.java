// Stand-in for the community toolkit, written from the client's calls; it talks to the community server stand-in in stubs/community-server.
package com.lotus.sametime.core.util.connection;

/** A direct socket to the server. */
public class DirectSocketConnection extends SocketConnection {

	public DirectSocketConnection(short port, int timeout) {
		super(port, timeout);
	}

	protected int getConnectionType() {
		return 1;
	}
}
