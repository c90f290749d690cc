package com.ibm.collaboration.realtime.multimedia.ice.util;

import java.net.DatagramSocket;

/**
 * The sockets of a negotiated media session, one per component (1 RTP, 2 RTCP).
 */
public class MediaSession {

	private final DatagramSocket[] sockets;

	MediaSession(DatagramSocket[] sockets) {
		this.sockets = sockets;
	}

	/**
	 * Returns the socket of a component (1 or 2), connected to the remote end, or null.
	 */
	public DatagramSocket getDatagramSocket(int component) {
		if (component < 1 || component > sockets.length)
			return null;
		return sockets[component - 1];
	}

	void close() {
		for (int i = 0; i < sockets.length; i++) {
			if (sockets[i] != null)
				sockets[i].close();
		}
	}
}
