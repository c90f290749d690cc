/*
 * Holds localized widget text: the static block has NLS fill each public static String field from
 * the messages bundle entry whose key matches the field's name.
 */
package com.ibm.rtc.meetings.application.strings;

import org.eclipse.osgi.util.NLS;

/**
 * 
 * Manages Widget text.
 * 
 */
public class Messages extends NLS
{

	private static final String BUNDLE_NAME = "com.ibm.rtc.meetings.application.strings.messages"; //$NON-NLS-1$

	public static String	roomHiddenSuffix;

	public static String viewMenuAlt;


	public static String floatingTooltip;

	static
	{
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {}
}
