/*
 * Holds the user-facing strings for the participants feature, which Eclipse NLS loads from the
 * `messages` bundle into the static fields below when the class loads.
 */
package com.ibm.rtc.meetings.participants.strings;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.ibm.rtc.meetings.participants.strings.messages"; //$NON-NLS-1$
	
	private Messages() {}
	
	/**
	 * Field names must equal the bundle keys, because NLS matches them by name to fill each field.
	 */
	public static String participants;
	
	public static String guestSuffix;
	
	/**
	 * Joined and left texts come in separate fields for one to five users, so the caller picks the
	 * field that matches the count.
	 */
	public static String user_joined;
	
	public static String user_left;
	
	public static String two_users_joined;

	public static String two_users_left;
	
	public static String three_users_joined;
	
	public static String three_users_left;
	
	public static String four_users_joined;
	
	public static String four_users_left;
	
	public static String five_users_joined;
	
	public static String five_users_left;
	
	/**
	 * These cover counts beyond the fixed variants for two to five users.
	 */
	public static String large_num_users_joined;
	
	public static String large_num_users_left;
	
	public static String alertUserHandRaised;
	
	public static String alertUserHandLowered;
	
	/**
	 * Hand raising follows the same pattern, with separate fields for two, three and larger
	 * counts.
	 */
	public static String two_users_raised_hands;

	public static String two_users_lowered_hands;
	
	public static String three_users_raised_hands;
	
	public static String three_users_lowered_hands;
	
	public static String large_users_raised_hands;
	
	public static String large_users_lowered_hands;
	
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}
}
