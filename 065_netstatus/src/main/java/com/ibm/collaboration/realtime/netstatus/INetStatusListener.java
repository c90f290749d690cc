package com.ibm.collaboration.realtime.netstatus;

/**
 * Each registration gets at most one callback. To hear of a later change, register again.
 */
public interface INetStatusListener {
	
	/**
	 * Callback method that is called when there is a network connection.
	 * Upon a connection, the listener is automatically removed from the list
	 * and will not be notified for future connections.
	 */
	public void connectionAvailable();
	
	/**
	 * Callback method that is called when the network connection is broken.
	 * Upon a disconnection, the listener is automatically removed from the list
	 * and will not be notified for future disconnections.
	 */
	public void connectionNotAvailable();
}
