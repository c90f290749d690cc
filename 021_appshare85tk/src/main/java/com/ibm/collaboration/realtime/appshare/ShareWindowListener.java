package com.ibm.collaboration.realtime.appshare;

/**
 * Told when a shared window is remotely controlled or goes away.
 */
public interface ShareWindowListener {

	public void remotelyControlled(boolean controlOn);

	public void windowRemoved(ShareWindow window);
}
