/*
 * Keeps a process-wide list of the objects currently hosting.
 */
package com.ibm.collaboration.realtime.appshare.host;

import java.util.ArrayList;
import java.util.List;

/**
 * Counts the shares this process is hosting.
 */
public class HostCounter {

	private static final List hosts = new ArrayList();

	public static synchronized void startHosting(Object host) {
		// Adds each host only once, so repeated starts are harmless.
		if (!hosts.contains(host)) {
			hosts.add(host);
		}
	}

	public static synchronized void stopHosting(Object host) {
		hosts.remove(host);
	}
}
