/*
 * Defines the string keys for the user policy attributes the client reads, grouped loosely by
 * number: single digits for file transfer and telephony, the 1000s for meetings and screen
 * sharing, most of the 2000s for chat and client options, and 3000 on its own.
 */
package com.ibm.collaboration.realtime.policy.sametime;

/**
 * These are the user policy attributes we're interested in.
 */
public class UserPolicyAttributes 
{
    /**
     * Keys are compared as strings, so "1" and "1001" are distinct keys; every constant in this
     * class has a different value, and two constants with the same value would name the same
     * policy.
     */
    public static final String FILE_TRANSFER_ENABLED = "1";
    public static final String MAX_FILE_TRANSFER_SIZE = "2";
    public static final String EXCLUDE_FILE_TYPES_ENABLED = "3";
    public static final String EXCLUDED_FILE_TYPES = "4";
    public static final String BL_TELEPHONY_ENABLED = "5";
    
    public static final String ALLOW_CREATE_INSTANT_MEETINGS = "1001";
    public static final String ENABLE_ST_AUDIO_VIDEO = "1002";
    
    public static final String ALLOW_CONNECT_EXTERNAL_COMMUNITIES = "2001";
    public static final String SAVE_CHAT = "2002";
    public static final String CLIENT_TO_CLIENT_VOICE_CHAT = "2003";
    public static final String AUTO_SAVE_CHAT = "2004";
    public static final String P2P_FILE_TRANSFER_ENABLED = "2005";
    public static final String EMBEDDED_CLIENT_FULL_ACCESS = "3000";
    /**
     * Declaration order does not follow numeric order (3000 sits before 2006, and 2020 and 2021
     * before 2009), so check a new key against every value here, not just the neighbouring lines.
     */
    public static final String AUTO_DELETE_CHAT_DAYS = "2006";
    public static final String ALLOW_P2P_VIDEO_CHAT = "2007";
    public static final String ALLOW_CUSTOM_EMOTICONS = "2008";
    public static final String MAX_INLINE_IMAGE_SIZE_ENABLED = "2020";
    public static final String MAX_INLINE_IMAGE_SIZE = "2021";
    public static final String ALLOW_IMAGE_CAPTURES = "2009";
    public static final String ALLOW_MULTIPLE_COMMUNITIES = "2011";
    public static final String ALLOW_PLUGIN_INSTALLATION  = "2013";
    public static final String PLUGIN_DOWNLOAD_URL = "2012";
    public static final String LIMIT_CONTACT_LIST_SIZE = "2014";
    public static final String CONTACT_LIST_SIZE = "2015";
    public static final String VIDEO_BIT_RATE = "2016";
    public static final String VOICE_CHAT_PORT = "2017";
    public static final String VIDEO_CHAT_PORT = "2018";
    public static final String DEFAULT_COMMUNITY_ONLY = "2019";
    public static final String OPTIONAL_PLUGIN_DOWNLOAD_URLS = "2022";
    /**
     * This key is in the 1000 range with the meeting keys, although it is declared among the
     * 2000-range keys.
     */
    public static final String ALLOW_MRC_CHAT = "1003";

    public static final String ALLOW_SCREEN_SHARING = "1004";
    public static final String ALLOW_SCREEN_CONTROL = "1005";
    // "allow-adding-telephony-devices" user policy config attribute
    public static final String ALLOW_ADDING_TEL_DEVICES = "2023";

    public static final String ALLOW_EDIT_SUT_RULES = "2024";
    public static final String ALLOW_OFFLINE_SUT_RULES = "2025";
    public static final String SUT_TELEPHONY_ENABLEMENT = "2026";
}
