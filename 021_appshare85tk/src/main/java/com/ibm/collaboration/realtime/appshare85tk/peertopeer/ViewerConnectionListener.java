package com.ibm.collaboration.realtime.appshare85tk.peertopeer;

import com.lotus.sametime.appshare.viewer.event.STAppShareViewerEvent;

/**
 * Told when a direct connection to the host fails, and of the viewer events it brings.
 */
public interface ViewerConnectionListener {

	public void connectionFailed();

	public void deliver(STAppShareViewerEvent event);
}
