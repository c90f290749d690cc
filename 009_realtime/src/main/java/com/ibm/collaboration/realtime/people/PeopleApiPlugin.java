package com.ibm.collaboration.realtime.people;

import com.ibm.collaboration.realtime.ui.RtcUIPlugin;

import org.osgi.framework.BundleContext;

/**
 * Plugin class of the people bundle, holding its shared instance and preference keys.
 */
public class PeopleApiPlugin extends RtcUIPlugin
{

	/**
	 * Set by the constructor and cleared in stop, so getDefault returns null before construction
	 * and after stop.
	 */
	private static PeopleApiPlugin plugin = null;

	// The id of the pkg/bundle.
	public final static String BUNDLE_ID = "com.ibm.collaboration.realtime.people";

	/**
	 * These strings are the stored preference names. Renaming one loses any value saved under the
	 * old name.
	 */
	public final static String PREF_WRAP_BUSINIESS_CARD = "wrapBusinessCard";

	public final static String PREF_SHOW_NOPHOTO_PHOTO = "showNoPhotoPhoto";

	public final static String PREF_USER_INFO_REPLACES_DEF_DISPLAY_NAME = "userInfoReplacesDefaultDisplayName";
	
	public static final String PREF_REFRESH_NICKNAMES_ON_FIRST_STARTUP = "refreshNicknamesOnFirstStartup";
	
	/**
	 * Where a key has a unit, its name carries it: this key and userPhotoLookupBufferSecs hold
	 * seconds, and lookupExpirationDays holds days.
	 */
	public static final String PREF_LIVENAME_RESOLVER_TIMEOUT_SECS = "liveNameResolverTimeoutSeconds";
	
	public static final String PREF_PERSON_CACHE_MONITOR_INTERVAL = "personCacheMonitorInterval";
	
	public static final String PREF_WATCH_LIMIT = "watchLimit";	
	/**
	 * Special value for PREF_WATCH_LIMIT. It is negative, so code that compares a count against
	 * the limit must test for it first.
	 */
	public static final int	   WATCH_LIMIT_OFF = -1;

	public static final String PREF_IS_CASE_INSENSITIVE = "isCaseInsensitive";
	
	public static final String PREF_USE_PERSON_FILE_INDEX = "usePersonFileIndex";
	
	public static final String AWARENESS_CASE_SENSITIVE = "AWARENESS_CASE_SENSITIVE";

	public static final String PREF_LOOKUP_EXPIRATION = "lookupExpirationDays";
	
	public static final String PREF_TRACK_LIVENAME_RESOLVERS = "trackLiveNameResolvers";
	
	public static final String PREF_LIVENAME_RESOLVE_LIMIT="liveNameResolveLimit";
	public static final String PREF_LIVENAME_RESOLVE_DELAY="liveNameResolveDelay";
	
	//The minimum time the user photo will be left alone once a lookup is performed
	public static final String PREF_USER_PHOTO_LOOKUP_BUFFER_SECS = "userPhotoLookupBufferSecs";
	
	public static final String PREF_WATCH_LIST_EVICTION_DELAY ="watchListEvictionDelay";
	
	public static final String PREF_RESET_PERSON_CACHE_FOR_NEW_USER = "resetPersonCacheForNewUser";
	
	//Indicates whether or not new fields should be shown in the business card
	public static final String PREF_BIZ_CARD_SHOW_EXPANDED_AREA = "bizCardShowExpandedArea";
	
	/**
	 * Indicates if directory lookup is enabled
	 */
	public static final String PREF_ENABLE_DIRECTORY_LOOKUP = "enableDirectoryLookup";
	public static final String PREF_FILTER_WATCH_SUBSCRIPTIONS = "filterWatchSubscriptions";
	
    // -----------------------------------------
    // Property names for the liveName resolver
    // -----------------------------------------
    /**
     * This property is a string value holding the internet filter used by the live name resolver,
     * which is likely to be a domain name.
     */
    public static final String PROP_LIVENAME_RESOLVER_FILTER = "liveNameResolverInternetFilter";
    /**
     * This property is a boolean value that if set to true, NO automatic/inline live name resolution will occur.
     */
    public static final String PROP_LIVENAME_RESOLVER_DISABLED  = "liveNameResolverDisabled";
    /**
     * This property will contain the names of live names that were not resolved successfully.
     */
    public static final String PROP_LIVENAME_LOOKUP_FAILEDNAMES  = "lookupFailedNames";
    
    public static final String PERSON_ACTION                    = "personAction";
    public static final String GROUP_ACTION                    	= "groupAction";

    /**
     * Controls how the convertToLiveName actions operates.
     */
    public static final String PROP_LIVENAME_RESOLVER_PRIMARY_ONLY = "liveNameResolvePrimaryOnly";
    
    /**
     * This property is a boolean value that if set to true, the PersonCache won't be searched during Live Name
     * resolution.
     */
    public static final String PROP_LIVENAME_RESOLVER_NO_PERSON_CACHE = "liveNameResolveSkipPersonCache";
    
    /**
     * This property is a boolean value that if set to true, will refresh the person object on resolve
     */
    public static final String PREF_REFRESH_PERSON = "refreshPerson";
    
    /**
     * This is to exclude certain contact Id types from liveNameLookup 
     */
	public static final String PREF_EXCLUDE_CONTACT_ID = "excludeContactId";
    
    /**
     * This is to indicate that the live name cache is persistent.
     */
    public static final String PROP_LIVENAME_PERSIST_CACHE = "liveNamePersistCache";

    /**
     * The interval at which the live name cache is persisted.
     */
    public static final String PROP_LIVENAME_PERSIST_WRITE_INT = "liveNamePersistWriteInterval";
    
    /**
     * This is the number of successfully live-name resolved entries to keep in the cache.
     */
    public static final String PROP_LIVENAME_RETAIN_RESOLVED = "liveNameRetainResolved";
    
    /**
     * This is the number of name entries that were unable to be resolved to keep for re-attempts.
     */
    public static final String PROP_LIVENAME_RETAIN_UNRESOLVED = "liveNameRetainUnresolved";
    
    /**
     * Flag for sending live name resolution failures.
     */
    public static final String PROP_LIVENAME_RESOLVER_SEND_FAILURES = "liveNameSendFailures";
    
    /**
     * Flag to enable/disable the gateway community provisioning reset
     */
    public static final String PREF_ENABLE_GW_COMM_PROV_RESET = "enableGatewayCommProvReset";
    
    public final static String PREF_ENABLE_EXT_TO_INT_PERSON_RESET = "enableExternalToInternalPersonReset";
	
    /**
     * Flag to enable/disable live N-way invite 
     */
    public static final String PREF_LIVE_NWAY_INVITE = "enableLiveNwayInvite";
    
    public static final String PREF_BIZ_CARD_SHOW_EXTENDED_STATUS = "bizCardShowExtendedStatus";
    
    public static final String PREF_ENABLE_BIZ_CARD_PHOTO_URL_AUTH = "enableBizCardPhotoUrlAuth";
    
    public final static String PREF_INCOMING_MESSAGE_FLASHING = "incomingMessageFlashing";

    public final static String PREF_FLASHMORE = "flashMore";
    public final static String PREVIEW_STYLE = "previewStyle";
    /**
     * The constructor.
     */
    public PeopleApiPlugin()
    {
        super();
        // Assigned here so that getDefault works as soon as the instance exists, before start()
        // runs.
        plugin = this;
        
    }

    /**
     * Marks the business card property as available.
     */
    static {
    	// Runs once, when the class is initialized and before any constructor runs. The system
    	// property is JVM-wide and stays set after stop().
    	System.setProperty("com.ibm.collaboration.realtime.people.bizcardPropertyAvailable","true");
    }
    
    /**
     * Stops the plugin and clears the shared instance.
     *
     * @param context the context
     *
     * @throws Exception the exception
     */
    public void stop(BundleContext context) throws Exception {

        // super.stop runs first while plugin is still set, so code reached from it can still call
        // getDefault.
        super.stop(context);
        // Clear static plugin reference
        plugin = null;
    }

    /**
     * Returns the shared instance.
     *
     * @return the shared instance
     */
    public static PeopleApiPlugin getDefault()
    {
        // Null before construction and after stop, so callers must check the result.
        return plugin;
    }
}
