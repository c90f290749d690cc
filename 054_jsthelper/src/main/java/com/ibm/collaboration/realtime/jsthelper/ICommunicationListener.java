/*
 * Connection event codes and the single method through which BrokerClient reports them to
 * listeners.
 */
package com.ibm.collaboration.realtime.jsthelper;

interface ICommunicationListener {
	public static final int CONNECTING = 0; 
	public static final int CONNECTION_MADE = 1;
	public static final int CONNECTION_FAILED = 2;
	public static final int CONNECTION_LOST = 0;
	
	public void microbrokerMessage(int value);
}
