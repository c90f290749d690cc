// Stand-in for the community toolkit, written from the client's calls; it talks to the community server stand-in in stubs/community-server.
package com.lotus.sametime.core.util.connection;

/** A secured connection over another one; the stand-in server is reached through the inner connection. */
public class StTlsConnection extends Connection {

	public StTlsConnection(StTlsConfig config, SocketConnection inner) {
		super(inner.getPort(), inner.getTimeout());
	}

	/** The stand-in server is reached in the clear on loopback: there is no handshake to switch on. */
	public void enableTLS() {
	}

	protected int getConnectionType() {
		return 8;
	}
}
