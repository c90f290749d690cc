/*
 * Holds the broker bridge's localized log and error texts as public static strings. They are
 * filled once from a properties bundle when the class first loads, so callers read the fields
 * directly.
 */
package com.ibm.collaboration.realtime.brokerbridge.strings;

import org.eclipse.osgi.util.NLS;

public class LogMessages extends NLS
{
	/**
	 * Base name of the properties bundle; a key in it fills the field of the same name below.
	 */
	private static final String BUNDLE_NAME = "com.ibm.collaboration.realtime.brokerbridge.strings.LogMessages";//$NON-NLS-1$

	public static String info_brokerbridgeInitiated;
	public static String messageOnTopic;
	public static String errorInArriving;
	public static String outgoingMessage;
	public static String incomingMessage;
	public static String subscribeToTopic;
	public static String startingBroker;
	public static String notStartingBroker;
	public static String errorPublishing;
	public static String cantStartBroker;
	public static String info_mqttCreateClientException;
	public static String info_cantStopOldBroker;
	public static String cantCreateBroker;
	public static String cantConstrainBroker;
	public static String info_cantReconnectToBrokerIsUnavailable;
	public static String info_cantReconnectToBroker;
	public static String info_cantConnectToBrokerIsUnavailable;
	public static String info_cantConnectToBroker;

	public static String info_xmlParserIOException;
	public static String info_xmlParserSAXException;
	public static String info_xmlParserConfigException;

	/**
	 * Runs on first use of the class, before any field can be read, and sets each matching field
	 * through NLS.
	 */
	static
	{
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, LogMessages.class);
	}

	private LogMessages()
	{
	}

}
