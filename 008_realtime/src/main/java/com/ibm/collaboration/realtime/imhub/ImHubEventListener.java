/*
 * Declares a single callback that receives an ImHubEvent.
 */
package com.ibm.collaboration.realtime.imhub;

public interface ImHubEventListener {
	public void handleImHubEvent(ImHubEvent e);	
}
