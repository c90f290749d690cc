package com.ibm.collaboration.realtime.netstatus;

/**
 * Status changes are found by polling. Each registration is checked again after its interval until
 * the wanted state is seen, so a drop and recovery inside one interval can go unnoticed.
 */
public interface INetStatusMgr {
	
	/**
	 * This is the service type that should be used against the service hub to acquire 
	 * an instance of this manager.
	 */
	public static final String SVC_TYPE = INetStatusMgr.class.getName();
	
	/**
	 * Queries whether a network connection is currently available.
	 * 
	 * @return true if a connection is available and false if there is no connnection.
	 */
	public boolean isNetworkConnectionAvailable();
	
	/**
	 * Notifies registered listeners when the network connection is broken.
	 * Upon a disconnection, the listener is automatically removed from the list
	 * and will not be notified for future disconnections.
	 * 
	 * @param listener The INetStatusListener instance to be notified when the connection is broken.
	 * @param connectionCheckInterval The amount of time to wait (in milliseconds) between checks
	 * 								  before sending notification.  If an interval less than or equal to 0
	 * 								  is passed in, a value set in the preferences will be used.  If no 
	 * 								  valid preference value exists, a default will be used.
	 */
	public void notifyWhenDisconnected(INetStatusListener listener, long connectionCheckInterval);
	
	/**
	 * Notifies registered listeners when a network connection is first established.
	 * Upon a connection, the listener is automatically removed from the list
	 * and will not be notified for future connections.
	 * 
	 * @param listener The INetStatusListener instance to be notified when the connection is established.
	 * @param connectionCheckInterval The amount of time to wait (in milliseconds) between checks
	 * 								  before sending notification.  If an interval less than or equal to 0
	 * 								  is passed in, a value set in the preferences will be used.  If no 
	 * 								  valid preference value exists, a default will be used.
	 */
	public void notifyWhenConnected(INetStatusListener listener, long connectionCheckInterval);
	
	/**
	 * Cancel a previously registered notification.  This invalidates any previous requests for
	 * notification and any pending notifications.  This does nothing otherwise.
	 * 
	 * @param listener The previously registered listener to remove prior to notification.
	 */
	public void cancelNotification(INetStatusListener listener);
}
