package com.ibm.collaboration.realtime.bcs;

/**
 * Told of the broadcast suite's login state: login, logout, a connection being set up and
 * connection errors (one of the plug-in's ERROR_ codes).
 */
public interface IBroadcastSuitePlugInListener {

	public void communityLoginEvent(boolean firstTime);

	public void communityLogoutEvent();

	public void errorConnecting(int errorCode);

	public void connecting();
}
