// Stand-in for the common agent services client: a plain client that reaches the agent's
// listener over a direct socket to the agent's host and port.
package com.ibm.tivoli.cas.client.agent;

import com.ibm.tivoli.cas.client.CommunicationException;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public class AgentClient {

	private final String host;
	private final int port;

	AgentClient(String host, int port) {
		this.host = host;
		this.port = port;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	/**
	 * Opens a connection to the named listener of the agent.
	 */
	public Socket getSocket(String listenerClassName) throws CommunicationException {
		Socket socket = new Socket();
		try {
			socket.connect(new InetSocketAddress(host, port));
			return socket;
		} catch (IOException e) {
			try {
				socket.close();
			} catch (IOException ignored) {
			}
			throw new CommunicationException(host + ":" + port + " " + listenerClassName, e); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}
}
