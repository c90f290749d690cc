package com.ibm.collaboration.realtime.bcs.util;

import com.ibm.collaboration.realtime.bcs.strings.Messages;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;

/**
 * The broadcast suite's connection settings, filled in at login from the preferences, and its
 * event codes.
 */
public class BCSConstants {

	/** Asks for the broadcast wizard of an application ("application", "initialparameters"). */
	public static final MessageEventCode BCSBroadcastRequest = new MessageEventCode("/app/com.ibm.bcs/broadcast/request"); //$NON-NLS-1$

	/** Description of the user's own (private) community. */
	public static String PRIVATE_COMMUNITY_DESCRIPTION = Messages.privateCommunityDescription;

	public static String PUBSUB_USERID = null;
	public static String PUBSUB_PASSWORD = null;
	public static String PUBSUB_TOKEN = null;
	public static String PUBSUB_SERVER_IP = ""; //$NON-NLS-1$
	public static String PUBSUB_SERVER_PORT = ""; //$NON-NLS-1$

	public static String RPC_SERVER_URI = null;
	public static String RPC_GROUP_URN = null;
	public static String SKILLTAP_SERVER_URI = null;
}
