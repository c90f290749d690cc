package com.ibm.collaboration.realtime.appshare85tk;

import com.ibm.collaboration.realtime.appshare85tk.host.AppshareHost;
import com.ibm.collaboration.realtime.appshare85tk.viewer.AppshareViewer;

/**
 * Creates the hosts and viewers of shares through the meeting server.
 */
public class AppshareFactory {

	public static Host85 createHost() {
		return new AppshareHost();
	}

	public static Viewer85 createViewer() {
		return new AppshareViewer();
	}
}
