/*
 * Names and numbers shared across the recent-buddies code: the XML element and attribute names
 * that the reader and writer must agree on, the storage delay, the list limit, table column
 * indices, preference keys and persona size choices.
 */
package com.ibm.collaboration.realtime.sample.recentbuddies;

public interface RecentBuddyListConstants {
	public static final String BUDDIES_ELEM = "buddies"; //$NON-NLS-1$
	public static final String BUDDY_ELEM = "buddy"; //$NON-NLS-1$
	public static final String BUDDY_CONTACT_ID_ATTR = "contactId"; //$NON-NLS-1$
	public static final String BUDDY_COMMUNITY_ID_ATTR = "communityId"; //$NON-NLS-1$
	public static final String BUDDY_COMMUNITY_HOST_ATTR = "communityHost"; //$NON-NLS-1$
	public static final String BUDDY_GATEWAY_COMMUNITY_ATTR = "gatewayCommunity"; //$NON-NLS-1$
	public static final String BUDDY_IS_EXTERNAL_ATTR = "isExternal"; //$NON-NLS-1$
	public static final String BUDDY_IS_PRIMARY_ATTR = "isPrimary"; //$NON-NLS-1$
	public static final String BUDDY_IS_EXCLUDED_ATTR = "isExcluded"; //$NON-NLS-1$
	public static final String BUDDY_CHAT_COUNT_ATTR = "chatCount"; //$NON-NLS-1$
	public static final String BUDDY_LAST_CHAT_TIME_ATTR = "lastChatTime"; //$NON-NLS-1$
	public static final String BUDDY_NICKNAME_ATTR = "nickname"; //$NON-NLS-1$
	
	
	/**
	 * Default delay of 10 seconds before the storage job writes the file.
	 */
	public static final int BUDDIES_STORAGE_INTERVAL = 10000; //miliseconds 
	/**
	 * createBuddy evicts one entry when the list reaches this size.
	 */
	public static final int MAX_BUDDIES = 100;
	/**
	 * Column indices run from 0 to 3, and COLUMN_COUNT must stay one past the last index.
	 */
	public static final int STATUS_COLUMN = 0;
	public static final int NAME_COLUMN = 1;
	public static final int LAST_CHAT_COLUMN = 2;
	public static final int CHAT_COUNT_COLUMN = 3;
	public static final int COLUMN_COUNT = 4;
	public static final String SORT_PREFERENCE_KEY = "sort"; //$NON-NLS-1$
	public static final String SHOW_PERSONA_PREFERENCE_KEY = "showPersona"; //$NON-NLS-1$
	public static final String SHOW_ONLINE_ONLY_PREFERENCE_KEY = "onlineOnly"; //$NON-NLS-1$
	public static final String LIVENAMES_CTX = "RecentBuddies"; //$NON-NLS-1$
	
	/**
	 * Community id that getMissingBuddies filters on.
	 */
	public static final String COMMUNITY_ID_UNKNOWN = "unknown";
	
	public static final int SHOW_SMALL_PERSONA = 1;
	public static final int SHOW_MEDIUM_PERSONA = 2;
	public static final int SHOW_LARGE_PERSONA = 3;
	public static final int SHOW_NO_PERSONA = 4;
	
	/**
	 * The large persona, value 3, is the default.
	 */
	public static final int SHOW_PERSONA_DEFAULT = RecentBuddyListConstants.SHOW_LARGE_PERSONA;
}
