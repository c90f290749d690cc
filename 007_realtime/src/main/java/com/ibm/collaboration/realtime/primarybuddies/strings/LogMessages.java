/*
 * Holds debug log text for the primary buddies code, loaded once from a properties bundle when the
 * class is first used.
 */
package com.ibm.collaboration.realtime.primarybuddies.strings;

import org.eclipse.osgi.util.NLS;

public class LogMessages extends NLS
	{
	
	private static final String BUNDLE_NAME = "com.ibm.collaboration.realtime.primarybuddies.strings.logmessages";

	public static String debug_Loading;
	public static String debug_LoadComplete;
	public static String debug_PersonLoaded;
	public static String debug_ReadyToAdd;
	public static String debug_AddedIndex;
	public static String debug_SubIndex;
	public static String debug_LoadingID;
	public static String debug_FailedFindPerson;
	
	static
		{
		// Sets each public static String field from the bundle key with the same name.
		NLS.initializeMessages(BUNDLE_NAME, LogMessages.class);
		}

	private LogMessages()
		{
		
		}

	}
