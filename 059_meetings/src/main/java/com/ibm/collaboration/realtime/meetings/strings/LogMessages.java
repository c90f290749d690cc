/*
 * Holds log message texts as public static String fields that Eclipse NLS fills from the
 * properties bundle named by BUNDLE_NAME, giving each field the value of the key spelled exactly
 * like the field.
 */
package com.ibm.collaboration.realtime.meetings.strings;

import org.eclipse.osgi.util.NLS;

public final class LogMessages extends NLS
{
	private static final String BUNDLE_NAME = "com.ibm.collaboration.realtime.meetings.strings.logmessages"; //$NON-NLS-1$

	public static String InstantMeetingCommunityListener_0;
	public static String InstantMeetingHandler_1;
	public static String InstantMeetingHandler_2;
	public static String InstantMeetingHandler_3;
	public static String InstantMeetingHandler_4;
	public static String InstantMeetingHandler_5;
	public static String InstantMeetingHandler_6;
	
	public static String InstantMeetingInvitationPopupWindow;
	public static String InstantMeetingInvitationBubbleWindow;
	public static String InstantMeetingInvitationBubbleWindowClose;
	public static String InstantMeetingInvitationBubbleWindowJoin;
	public static String InstantMeetingInvitationBubbleWindowDecline;
	
	/**
	 * Runs at class initialization, before any field read; without it every field stays null.
	 */
	static
	{
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, LogMessages.class);
	}

	private LogMessages()
	{
		super();
	}
}
