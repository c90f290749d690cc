// Stand-in for the platform layer: makes the connection to the platform's argument daemon.
package com.ibm.rcp.core.internal.connect;

import java.net.Socket;

/**
 * Makes daemon connections.
 */
public class ConnectFactory {

	/**
	 * @param socket the socket connected to the daemon
	 * @param sid the daemon's sid record (the launcher's SidModel); this stand-in opens a plain
	 *            connection and does not use its key
	 */
	public static DaemonConnect createDaemonConnect(Socket socket, Object sid) {
		return new DaemonConnect(socket);
	}
}
