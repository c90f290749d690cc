/*
 * Holds two shared string constants, a plugin identifier and a connection-check property key.
 */
package com.ibm.collaboration.realtime.netstatus;

public class Activator {

	public final static String PLUGIN_ID = "com.ibm.collaboration.realtime.net.status"; //$NON-NLS-1$
	public final static String PROP_CONN_CHECK_INTERVAL = "connectionCheckInterval"; //$NON-NLS-1$
}
