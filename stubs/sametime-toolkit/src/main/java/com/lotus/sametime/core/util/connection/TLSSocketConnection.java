// Stand-in for the community toolkit, written from the client's calls; it talks to the community server stand-in in stubs/community-server.
package com.lotus.sametime.core.util.connection;

/** A secured socket to the server; the stand-in server is reached in the clear on loopback. */
public class TLSSocketConnection extends SocketConnection {

	public TLSSocketConnection(short port, int timeout) {
		super(port, timeout);
	}

	protected int getConnectionType() {
		return 8;
	}
}
