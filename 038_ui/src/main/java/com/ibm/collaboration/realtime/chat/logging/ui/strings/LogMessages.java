/*
 * Fills the public static string fields of LogMessages from a localized message bundle, once, when
 * the class is first loaded, using Eclipse NLS.
 */
package com.ibm.collaboration.realtime.chat.logging.ui.strings;

import org.eclipse.osgi.util.NLS;

public final class LogMessages extends NLS {
	
	private LogMessages()
    {
    }
	
	private static final String BUNDLE_NAME = "com.ibm.collaboration.realtime.chat.logging.ui.strings.logmessages";//$NON-NLS-1$

    /* UI strings */
	
	public static String ChatHistoryViewer_32;
	
	public static String ChatHistoryViewer_35;
	
	public static String ChatHistoryViewer_40;

	public static String displayingChatHistory;

	public static String ChatHistoryTable_3;
 
    static
	{
        // NLS matches each bundle key to a field of the same name, so renaming a field needs the
        // matching key renamed.
        NLS.initializeMessages(BUNDLE_NAME, LogMessages.class);
    }
}
