/*
 * Collects, as public static final String constants, the keys for community settings. These cover
 * identity and connection details, login and SAML options, status texts, auto-away behaviour,
 * keep-alive, and service mappings. Because each value is a compile-time constant, Java copies it
 * into every class that references it, so a changed value takes effect there only after those
 * classes are recompiled.
 */
package com.ibm.collaboration.realtime.community.internal.config;

/**
 * Constants used in the Communities configuration file 
 *
 */
public class CommunityConfigConstants {

	public static final String PROVIDER_CONFIG="providerConfig";
	
	public static final String LAST_MODIFIED="lastModified";
	
	public static final String COMMUNITY="community";
	
	public static final String COMMUNITIES="communities";
	
	public static final String STATUS_TEXTS="statusTexts";
	
	public static final String ID="id";
	
	public static final String NAME="name";
	
	public static final String HOST="host";
	
	public static final String AUTH_SERVER_URL="authServerUrl";
	
	public static final String AUTH_TYPE="authType";
	
	public static final String USERNAME="username";
	
	public static final String USERID="userid";
	
	public static final String PORT="port";
	
	public static final String EMAIL="email";
	
	public static final String PROVIDER_ID="providerId";
	
	public static final String LOGIN_AT_STARTUP="loginAtStartup";
	
	public static final String SAVE_PASSWORD="savePassword";
	
	public static final String LOGIN_BY_TOKEN="loginByToken";
	
	public static final String USE_OS_PASS="useOsPass";
	
	/**
	 * The active, away and DND texts each have a text key and a matching alwaysEdit key, while
	 * IN_MTG_TEXT, IDLE_TEXT and LOCK_TEXT have no alwaysEdit partner among these constants.
	 */
	public static final String ACTIVE_TEXT="activeText";
	
	public static final String ALWAYS_EDIT_ACTIVE_TEXT="alwaysEditActiveText";
	
	public static final String AWAY_TEXT="awayText";
	
	public static final String ALWAYS_EDIT_AWAY_TEXT="alwaysEditAwayText";
	
	public static final String DND_TEXT="dndText";
	
	public static final String IN_MTG_TEXT="inMtgText";
	
	public static final String ALWAYS_EDIT_DND_TEXT="alwaysEditDndText";
	
	public static final String IS_AUTOAWAY_ENABLED="isAutoAwayEnabled";
	
	public static final String AVAIL_WHEN_UNLOCKED="availWhenUnlocked";
	
	public static final String IS_AUTOAWAY_TIMEOUT_ENABLED="isAutoAwayTimeoutEnabled";
	
	public static final String AUTOAWAY_TIMEOUT="autoAwayTimeout";
	
	public static final String IS_AUTO_ACTIVE_ENABLED="isAutoActiveEnabled";
	
	public static final String USE_CUSTOM_TEXT_FOR_AUTOAWAY="useCustomTextForAutoAway";
	
	public static final String IDLE_TEXT="idleText";
	
	public static final String LOCK_TEXT="lockText";
	
	
	public static final String PARTNER_ID_TYPE = "partnerIdType";
	
	public static final String SEND_KEEP_ALIVE ="sendKeepAlive";
	
	public static final String KEEP_ALIVE_INTERVAL ="keepAliveInterval";
	
	public static final String USE_GLOBAL_CONN_SETTINGS ="useGlobalConnSettings";
	
	public static final String ICON_PATH ="iconPath";
    
	/**
	 * Unlike the camel-case keys in this class, this value is hyphenated, and SERVICE_TYPE and
	 * SERVICE_IMPL below hold the plain words "type" and "impl".
	 */
	public static final String SERVICE_MAPPING = "service-mapping";
	
	public static final String SERVICE_TYPE ="type";
	
	public static final String SERVICE_IMPL ="impl";
	
	public static final String CLIENT_ID = "clientId";
	
	
	public static final String WATCH_LIMIT = "watchLimit";
	
	public static final String RESOLVE_LIVENAMES = "resolveLivenames";
	
	public static final String USE_SERVER_FOR_LOOKUP = "useServerForLookup";
	
	public static final String READ_NOTES_CANONICAL_SETTING = "readNotesCanonicalSetting";
	
	public static final String CLOUD = "cloud";
	
	public static final String EDITABLE = "editable";
	
	public static final String PRIMARY = "primry";
	
	public static final String MANAGED = "managed";
	
	/**
	 * The value "internetFilter" shares no text with the constant name IFILTER, so searching for
	 * the literal key will not lead back here by name.
	 */
	public static final String IFILTER = "internetFilter"; 
	
	public static final String ICON_IS_USER_SPECIFIED = "iconIsUserSpecified";
	
	/**
	 * The SAML keys from here through SAML_AUTO_LOGIN are written entirely in lower case, unlike
	 * the camel-case keys above, so their spelling cannot be inferred from the constant names.
	 */
	public static final String SAML_LOGIN_TYPE = "samllogintype";
	
	public static final String SAML_USERNAME_TAG = "samlusernametag";
	
	public static final String SAML_PASSWORD_TAG = "samlpasswordtag";
	
	public static final String SAML_SUBMIT_TAG = "samlsubmittag";
	
	public static final String REMOVABLE ="removable";
	
	public static final String SAML_AUTO_LOGIN ="samlautologin";
	
	/**
	 * The private constructor keeps code outside this class from creating instances, leaving the
	 * static constants as the only usable members.
	 */
	private CommunityConfigConstants(){}
	
}
