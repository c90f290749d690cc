/*
 * Holds the user-visible text of the people package as public static String fields, filled from
 * the messages bundle when the class is first loaded. The static initializer passes the bundle
 * name and this class to the inherited initializeMessages, which assigns each bundle value to the
 * field with the same name. Other code reads the fields directly; Alert, for one, copies three of
 * them into its eventNames array.
 */
package com.ibm.collaboration.realtime.people.strings;

import com.ibm.collaboration.realtime.ui.RtcMessages;

/**
 * Provides access to the elements in the local string resource bundle file
 */
public final class Messages extends RtcMessages {
    /**
     * Base name of this bundle. It differs from the log bundle only in its last segment, so the
     * two sets of text live in separate properties files and the same key can appear in both
     * without clashing.
     */
    private static final String BUNDLE_NAME = "com.ibm.collaboration.realtime.people.strings.messages"; //$NON-NLS-1$

    public static String retrieving_info;

    public static String right_click_for;

    public static String respond;

    public static String chat;

    public static String userIsOnline;

    public static String soAndSoIsOnline;

    public static String userIsOffline;

    public static String soAndSoIsOffline;

    public static String userIsUnavailable;

    public static String soAndSoIsUnavailable;

    public static String userIsAvailable;

    public static String soAndSoIsAvailable;

    /**
     * Alert copies becomesAvailable, becomesUnavailable and goesOffline into eventNames, in that
     * order, while Alert is being initialized; reading them first runs this class's initializer.
     * Index 0 pairs with BECOMES_AVAILABLE (1), so an event id e maps to eventNames[e - 1]: for
     * example, GOES_OFFLINE (3) gives goesOffline at index 2.
     */
    public static String becomesAvailable;

    public static String becomesUnavailable;

    public static String goesOffline;

    public static String away;

    public static String dnd;

    public static String offline;

    public static String available;

    public static String inMtg;

    public static String idle;

    public static String connecting;

    public static String remove;

    public static String table_name;

    public static String table_community;

    public static String refreshPersonMenuItem;

    public static String cannotOpenChatGeneric;

    public static String cannotOpenChatDnd;

    public static String cannotOpenChatDnd1;

    public static String hover_community;

    public static String hover_location;

    public static String hover_timezone;

    public static String hover_lastchat;

    public static String clickForMoreInfo;

    public static String clickToClose;

    public static String clickToLeave;

    public static String clickToCloseName;

    public static String clickToLeaveName;

    public static String clickToHideInfo;

    public static String do_not_show_again;

    public static String group_with_count;

    public static String makeRecurringAlert;

    public static String canonicalNameForLookup;

    public static String useServerForLookup;

    public static String optionsChangedWarning;

    public static String lastChatOneMinAgo;

    public static String lastChatTimeAgo;

    public static String lastChatMinuteAgo;

    public static String lastChatMinutesAgo;

    public static String lastChatHourAgo;

    public static String lastChatHoursAgo;

    public static String lastChatDayAgo;

    public static String lastChatDaysAgo;

    public static String unableToChatTitle;

    public static String unableToChatTitle1;

    public static String groupChat;

    public static String businessCard;

    public static String auth_bizcard_header;

    public static String auth_username_label;

    public static String auth_password_label;
    
    public static String error_title;

    public static String removeConversationTitle;

    public static String removeConversationMessage;

    public static String removeConversationButton;
    
    public static String removeConversationNwayTitle;
    
    public static String removeAllConversationsTitle;

    public static String removeConversationNwayMessage;
    
    public static String removeAllConversationMessage;

    public static String removeConversationNwayButton;

    public static String previewFileAlt;

    public static String previewFileTitle;

    public static String previewImageAlt;

    public static String previewImageTitle;


    static {
        // initialize resource bundle
        initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * The private constructor keeps this a static holder, so loading happens once, in the static
     * initializer.
     */
    private Messages() {
    }

}
