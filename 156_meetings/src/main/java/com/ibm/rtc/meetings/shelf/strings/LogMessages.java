/*
 * Holds the log and trace message strings for the shelf. The static initializer uses Eclipse NLS
 * to fill each public static String field from the properties bundle, using the key that matches
 * the field name. The class has no instances, and code reads the fields directly.
 */
package com.ibm.rtc.meetings.shelf.strings;

import org.eclipse.osgi.util.NLS;

/**
 * Contains the logging messages for tracing and error reporting in the Shelf.  
 */
public class LogMessages extends NLS {
	/**
	 * Resolves to logmessages properties files in this package, and locale variants are picked by
	 * NLS.
	 */
	private static final String BUNDLE_NAME = "com.ibm.rtc.meetings.shelf.strings.logmessages"; //$NON-NLS-1$
	/**
	 * Each field name must match a bundle key exactly, including case, so renaming a field means
	 * renaming its key too.
	 */
	public static String urlvalue;
	public static String usernamevalue;
	public static String createmeetingnow;
	public static String receivedcreateresponse;
	public static String finishedprocessingresponse;
	public static String noIDFromCreate;
	public static String nullServerPropsFile;
	public static String launchroomnow;
	public static String arrayvalue;
	public static String meetingvalue;
	public static String foundCalRoomURL;
	public static String calendarEntries;
	public static String getNotesPswrd;
	public static String startBundle;
	public static String createViewPartControl;
	public static String handleDisconnected;
	public static String handleConnected;
	public static String handleDisplayFeed;
	public static String handleRunnerDisplayFeed;
	public static String showingMyMeetings ;
	public static String showingAllRooms;
	public static String showingRecentRooms;
	public static String showingSelectedContacts;
	public static String showingMyRooms;
	public static String showingSearch;
	public static String meetingsEmpty;
	public static String meetingsNotEmpty;
	public static String throwableCaught;
	public static String loadingRecentRooms;
	public static String recentLoaded;
	public static String savingRecentRooms;
	public static String loadingRecentRoom;
	public static String resolvechairMsg;
	public static String Method_Entry;
	public static String Method_Exit;

	public static String info_NoCalendarServiceAdded;
	public static String info_NoCalendarServicesFound;

	public static String info_loginEventReceived;
	public static String info_loginEventReceivedStatus;
	public static String loginSession;
	public static String creatingManagerSession;
	public static String checkingAPISession;
	public static String checkURLSession;
	public static String serverResponseSession;


	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, LogMessages.class);
	}

	/**
	 * The private constructor keeps the class from being instantiated, as all its members are
	 * static.
	 */
	private LogMessages() {}
}
