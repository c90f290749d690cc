/*
 * Holds localized log message texts as public static String fields. The Eclipse NLS loader fills
 * them in once, when the class is first loaded, from the bundle named below, and callers then read
 * the fields directly.
 */
package com.ibm.collaboration.realtime.jsthelper.strings;

import org.eclipse.osgi.util.NLS;

public class LogMessages extends NLS {
	/**
	 * Base name of the properties bundle. NLS matches each key in it to the static field of the
	 * same name.
	 */
	private static final String BUNDLE_NAME = "com.ibm.collaboration.realtime.jsthelper.strings.logmessages";//$NON-NLS-1$

	public static String clientStarting;
	public static String unknownIncomingMsg;
	public static String exceptionIncomingMsg;
	public static String exceptionInPubMsg;
	
	public static String connecting;
	public static String disconnecting;
	
	public static String errorParsing;
	
	public static String errorInitXmlHelper;
	public static String errorTransforming;
	
	public static String exceptionPublishingConn;
	public static String exceptionPublishing;
	public static String exceptionSubscribingConn;
	public static String exceptionSubscribing;
	public static String exceptionDisconnect;
	
	public static String exceptionSendingConnectionLost;
	public static String exceptionSendingPublishArrived;
	public static String exceptionSendingConnectionMade;
	public static String exceptionSendingConnectionFailed;
	
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, LogMessages.class);
	}

	private LogMessages() {
	}
}
