// Stand-in for the community toolkit, written from the client's calls; it talks to the community server stand-in in stubs/community-server.
package com.lotus.sametime.core.util.connection;

import java.net.InetAddress;

/**
 * A way to reach the community server: its port and connect timeout. The stand-in server speaks one
 * plain protocol, so every kind connects straight to the server's host at the port given.
 */
public abstract class Connection {

	private final int port;
	private final int timeout;
	private volatile InetAddress localAddress;

	protected Connection(int port, int timeout) {
		this.port = port & 0xFFFF;
		this.timeout = timeout;
	}

	public int getPort() {
		return port;
	}

	public int getTimeout() {
		return timeout;
	}

	/** My address on the connection, once connected. */
	public InetAddress getLocalAddress() {
		return localAddress;
	}

	public void setLocalAddress(InetAddress localAddress) {
		this.localAddress = localAddress;
	}

	public ConnectionInfo getConnectionInfo() {
		return new ConnectionInfo(getConnectionType());
	}

	/** The kind of connection, as the client's settings number them. */
	protected abstract int getConnectionType();
}
