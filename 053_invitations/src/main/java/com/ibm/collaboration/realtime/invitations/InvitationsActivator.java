/*
 * Holds the plug-in identifier as a public constant that other code can reference.
 */
package com.ibm.collaboration.realtime.invitations;

@SuppressWarnings("javadoc")
public class InvitationsActivator {
	/**
	 * The plug-in ID
	 */
	public static final String PLUGIN_ID = "com.ibm.collaboration.realtime.invitations"; //$NON-NLS-1$
}
