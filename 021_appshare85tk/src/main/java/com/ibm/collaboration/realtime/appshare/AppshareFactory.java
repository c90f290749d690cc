package com.ibm.collaboration.realtime.appshare;

import com.ibm.collaboration.realtime.appshare.vp.HostAdapter;

/**
 * Creates the hosts and viewers of the classic appshare interface; they run on the 8.5 ones.
 */
public class AppshareFactory {

	public static Host createHost() {
		return new HostAdapter(com.ibm.collaboration.realtime.appshare85tk.AppshareFactory.createHost());
	}

	public static Viewer createViewer() {
		return com.ibm.collaboration.realtime.appshare85tk.AppshareFactory.createViewer();
	}
}
