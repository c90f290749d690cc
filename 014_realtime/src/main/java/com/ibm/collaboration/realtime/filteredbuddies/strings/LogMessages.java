/*
 * Holds the log text used by the contact-list filtering and frequent/recent contact code, with one
 * public static String per message. The static block hands the bundle name and this class to the
 * inherited initializeMessages. That call is the only step here that can give the public fields
 * their text, and it runs once, when the class is first loaded.
 */
package com.ibm.collaboration.realtime.filteredbuddies.strings;

import com.ibm.collaboration.realtime.ui.RtcMessages;

/**
 * Logger strings
 */
public final class LogMessages extends RtcMessages {
	/**
	 * Base name of the bundle that the static block loads; every field below depends on this name
	 * staying correct.
	 */
	private static final String BUNDLE_NAME = "com.ibm.collaboration.realtime.filteredbuddies.strings.logmessages"; //$NON-NLS-1$

	public static String info_configFailure;
	public static String info_noConfig;

	public static String filterAdded;
	public static String filterRemoved;
	public static String frequnet_loaded;
	public static String frequent_loading;
	public static String frequent_noSuchPerson;
	public static String noSize;
	public static String activatingFilter;
	public static String deactivatingFilter;
	public static String ignoringContactFilterEvent;
	public static String computeFrequenciesHasUpdates;
	public static String computeFrequenciesHasNoUpdates;
	public static String movingPersonToTopOfRbl;
	public static String updatingLastChatTime;
	public static String exNotifyingRCL;
	public static String exNotifyingCFL;
	public static String gotRCLUpdateEvent;
	public static String savingRecentContacts;
	public static String exSavingRecentContacts;
	public static String savingFrequentContacts;
	public static String exSavingFrequentContacts;
	public static String exTransformingFrequentContacts;
	public static String schedNewCalcFreqContJob;
	public static String notSchedNewCalcFreqContJob;
	public static String fileNotFound;
	public static String missingImage;
	public static String noSuchView;


	/**
	 * No instances are made; callers read the static fields directly.
	 */
	private LogMessages() {
	}

	static {
		// Initialize resource bundle
		initializeMessages(BUNDLE_NAME, LogMessages.class);
	}
}
