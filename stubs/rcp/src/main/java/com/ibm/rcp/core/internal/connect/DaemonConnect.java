// Stand-in for the platform layer: the connection to the platform's argument daemon.
package com.ibm.rcp.core.internal.connect;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

/**
 * A connection to a running platform's daemon over a socket.
 */
public class DaemonConnect {

	private final Socket socket;

	DaemonConnect(Socket socket) {
		this.socket = socket;
	}

	/**
	 * @return the stream the launch arguments are written to
	 */
	public OutputStream getOutputStream() throws IOException {
		return socket.getOutputStream();
	}
}
