// Stand-in for the platform's network status monitor: reads the state of this machine's network
// interfaces.
package com.ibm.rcp.netstatus;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class NetStatusMonitor {

	private boolean anyLinkConnection;

	/**
	 * Reads the interfaces again: a link counts when an interface other than loopback is up and
	 * has an address.
	 */
	public void update() {
		boolean connected = false;
		try {
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			while (interfaces != null && interfaces.hasMoreElements() && !connected) {
				NetworkInterface ni = interfaces.nextElement();
				connected = ni.isUp() && !ni.isLoopback() && ni.getInetAddresses().hasMoreElements();
			}
		} catch (SocketException e) {
			connected = false;
		}
		anyLinkConnection = connected;
	}

	public boolean hasAnyLinkConnection() {
		return anyLinkConnection;
	}
}
