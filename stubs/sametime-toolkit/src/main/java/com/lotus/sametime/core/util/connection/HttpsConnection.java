// Stand-in for the community toolkit, written from the client's calls; it talks to the community server stand-in in stubs/community-server.
package com.lotus.sametime.core.util.connection;

/** A connection through an HTTPS proxy; no proxy runs here, so the server's port is reached directly. */
public class HttpsConnection extends Connection {

	public HttpsConnection(short port, String proxyHost, short proxyPort, String proxyUser, String proxyPassword,
			int timeout) {
		super(port, timeout);
	}

	protected int getConnectionType() {
		return 6;
	}
}
