/*
 * Holds the log message texts as public static String fields. The static initializer has
 * NLS.initializeMessages load the logmessages bundle and give each field the value of the key with
 * the same name. The private constructor means no instances are made, so callers read the fields
 * directly, and a field whose key is missing from the bundle gets a missing-message text from NLS
 * rather than null.
 */
package com.ibm.collaboration.realtime.persistentchat.strings;

import org.eclipse.osgi.util.NLS;

public class LogMessages extends NLS {
	private static final String BUNDLE_NAME = "com.ibm.collaboration.realtime.persistentchat.strings.logmessages"; //$NON-NLS-1$

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, LogMessages.class);
	}

	private LogMessages() {
	}

	public static String GetTreeDataFromServerEnter;
	public static String GetTreeDataFromServerExit;
	public static String PCTFactoryException;
	public static String PCTGenException;
	public static String PCTIOException;
	public static String PCTParserException;
	public static String PCTSAXException;
	public static String PCXMLStartElementChat;
	public static String PCXMLStartElementFolder;
	public static String PersistentChatTreeAddFolderFailed;
	public static String PersistentChatTreeSendActionFailed;
	public static String PersistentChatWindowOpenEnter;
	public static String PersistentChatWindowOpenExit;
	public static String PersistentChatWindowOpenURLEnter;
	public static String PersistentChatWindowOpenURLExit;
	public static String SendToPCSvrExc;
}
