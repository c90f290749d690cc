/*
 * Holds the user-visible text for the contact-list views, one public static String per label,
 * hover text or notice. The static block passes the bundle name and this class to the inherited
 * initializeMessages once, at class load, which is the only step here that can fill the fields.
 */
package com.ibm.collaboration.realtime.filteredbuddies.strings;

import com.ibm.collaboration.realtime.ui.RtcMessages;

/**
 * GUI strings
 */
public final class Messages extends RtcMessages {
	/**
	 * Bundle base name read by the static block; a wrong name leaves every field below without its
	 * text.
	 */
	private static final String BUNDLE_NAME = "com.ibm.collaboration.realtime.filteredbuddies.strings.messages"; //$NON-NLS-1$

	public static String contactList;
	public static String contacts;
	public static String showPhotos;
	public static String views;
	public static String sametimeQuickview;
	public static String htmlBuddyIcon;
	public static String htmlStatusIcon;
	public static String htmlStatusText;
	public static String htmlPersonName;
	public static String htmlGroupIcon;
	public static String htmlGroupName;
	public static String htmlTwistie;
	public static String LessLabelText;
	public static String MoreLabelText;
	public static String frequencyBeingCalculated;
	public static String frequentcontacts;
	public static String recentcontacts;
	public static String turnOnLogging;
	public static String noFrequentContacts;
	public static String noRecentContacts;
	public static String removePrimbuds;
	public static String frequency;
	public static String recentHoverText;
	public static String frequentHoverText;
	public static String mustDisplayContactList;
		
	/**
	 * Private so the class is used only through its static fields.
	 */
	private Messages() {
	}

	static {
		// Initialize resource bundle
		initializeMessages(BUNDLE_NAME, Messages.class);
	}
}
