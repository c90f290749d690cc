// Stand-in for the community toolkit, written from the client's calls; it talks to the community server stand-in in stubs/community-server.
package com.lotus.sametime.core.util.connection;

/** A connection through a SOCKS5 proxy; no proxy runs here, so the server's port is reached directly. */
public class Socks5Connection extends Connection {

	public Socks5Connection(short port, String proxyHost, short proxyPort, String proxyUser, String proxyPassword,
			int timeout, short resolveAtProxy) {
		super(port, timeout);
	}

	protected int getConnectionType() {
		return 4;
	}
}
