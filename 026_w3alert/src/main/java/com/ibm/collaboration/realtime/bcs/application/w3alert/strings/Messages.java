/*
 * Holds the add-on's user-visible strings as public static fields, which NLS fills from the
 * messages bundle when the class first loads. Each field name must match a key in that bundle.
 */
package com.ibm.collaboration.realtime.bcs.application.w3alert.strings;

import org.eclipse.osgi.util.NLS;

public final class Messages extends NLS
{
	private static final String BUNDLE_NAME = "com.ibm.collaboration.realtime.bcs.application.w3alert.strings.messages";//$NON-NLS-1$
	public static String announcement_sent;
	public static String promptMsg;
	public static String intro;
	public static String startChat;
	public static String your_announcement_sent;
	public static String joinChat;
	public static String menuTool;
	public static String sendAnnounce;
	public static String inviteMembers;

	static
	{
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * The private constructor means the class is only used through its static fields.
	 */
	private Messages()
	{
	}
}
