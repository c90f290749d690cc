package com.ibm.collaboration.realtime.im.community;

import java.util.ArrayList;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

/**
 * The plug-in class of the community API. It gives access to the
 * plug-in preferences, the resource bundle and the bundle context.
 */
public class CommunityApiPlugin extends Plugin
{
	/**
	 * The static instance is set by the constructor and cleared by stop. Static helpers in this
	 * class depend on it.
	 */
	private static CommunityApiPlugin plugin;


    /**
     * The plug-in id string.
     */
    public static final String PLUGIN_ID = "com.ibm.collaboration.realtime.community";


    /**
     * The preference name that contains the default community to log in.
     */
    public static String DEFAULT_COMMUNITY_ID = "default.community.id";

    /**
     * The preference name that contains the default provider id to log in.
     */
    public static String DEFAULT_COMMUNITY_PROVIDER_ID = "DEFAULT_COMMUNITY_PROVIDER_ID";

    /**
     * The preference name that contains default community host to log into.
     */
    public static String DEFAULT_COMMUNITY_HOST = "SametimeServer";

    /**
     * The preference name that contains the default user to log in.
     */
    public static String DEFAULT_COMMUNITY_USER = "DEFAULT_COMMUNITY_USER";
    
    /**
     * The preference name that states if realtime components should be
     * reconnected automatically.
     */
    public static String PROP_ENABLE_RTC_AUTO_RECONNECT = "enableRtcAutoReconnect";


    /**
     * The preference name for status suffix postfix text.
     */
    public static final String PROP_STATUS_SUFFIX = "statusSuffix";


    /**
     * The preference name for show status suffix.
     */
    public static final String PROP_SHOW_STATUS_SUFFIX = "showStatusSuffix";


    /**
     * The preference name for kiosk mode.
     */
    public static final String PROP_KIOSK_MODE = "kioskMode";

    /**
     * The preference name for display kiosk mode UI.
     */
    public static final String PROP_DISPLAY_KIOSK_MODE_UI = "displayKioskModeUI";


    /**
     * The preference name for set idle timeout.
     */
    public static final String PROP_IDLE_TIMEOUT = "idleTimeout";


    /**
     * The preference name for log out automatically
     * when idle timeout.
     */
    public static final String PROP_LOGOUT_WHEN_IDLE = "logoutWhenIdle";


    /**
     * The preference name for log out automatically
     * when idle timeout overridden.
     */
    public static final String PROP_LOGOUT_WHEN_IDLE_OVERRIDE = "logoutWhenIdleOverride";


    /**
     * The preference name for log out automatically
     * when screen locked.
     */
    public static final String PROP_LOGOUT_WHEN_LOCKED = "logoutWhenLocked";


    /**
     * The preference name for log out automatically
     * when screen locked overridden.
     */
    public static final String PROP_LOGOUT_WHEN_LOCKED_OVERRIDE = "logoutWhenLockedOverride";

    /**
     * The preference name for a comma-separated list
     * of preferred community listeners.
     */
    public static final String PROP_PREFERRED_COMMUNITY_LISTENERS = "preferredCommunityListeners";


    /**
     * The preference name for token login only.
     */
    public static final String PROP_TOKEN_LOGIN_ONLY = "tokenLoginOnly";


    /**
     * The preference name for a comma-separated list
     * of auth types to be filtered.
     */
    public static final String PROP_FILTERED_AUTH_TYPES = "filteredAuthTypes";


    /**
     * The preference name for the host.
     */
    public static final String PROP_HOST = "host";


    /**
     * The preference name to indicate if the auth server should be used.
     */
    public static final String PROP_USE_AUTH_SERVER = "useAuthServer";
    
    /**
     * The preference name for the auth server url.
     */
    public static final String PROP_AUTH_SERVER_URL = "authServerUrl";


    /**
     * The preference name for the default authentication type.
     */
    public static final String PROP_DEFAULT_AUTH_TYPE = "defaultAuthType";


    /**
     * The preference name for the cluster nodes.
     */
    public static final String PROP_CLUSTER_NODES = "clusterNodes";


    /**
     * The preference name to indicate if the keep alive feature is enabled.
     */
    public static final String PROP_KEEP_ALIVE = "keepAlive";


    /**
     * The preference name to indicate the keep alive interval.
     */
    public static final String PROP_KEEP_ALIVE_INTERVAL = "keepAliveInterval";


    /**
     * The preference name to indicate if auto login is needed when
     * an application starts.
     */
    public static final String PROP_LOGIN_AT_STARTUP = "loginAtStartup";


    /**
     * The preference name to indicate if the community shall log in by login tokens.
     */
    public static final String PROP_LOGIN_BY_TOKEN = "loginByToken";


    /**
     * The preference name for the name of the community.
     */
    public static final String PROP_NAME = "name";


    /**
     * The preference name for the port.
     */
    public static final String PROP_PORT = "port";


    /**
     * The preference name to indicate if the password is to be saved.
     */
    public static final String PROP_SAVE_PASSWORD = "savePassword";


    /**
     * The preference name for the connection type.
     */
    public static final String PROP_CONN_TYPE = "connectionType";


    /**
     * The preference name for the connection time out.
     */
    public static final String PROP_CONN_TIMEOUT = "connectionTimeout";


    /**
     * The preference name for the proxy host address.
     */
    public static final String PROP_PROXY_HOST = "proxyHost";


    /**
     * The preference name for the proxy port number.
     */
    public static final String PROP_PROXY_PORT = "proxyPort";


    /**
     * The preference name for the proxy user name.
     */
    public static final String PROP_PROXY_USERNAME = "proxyUserName";


    /**
     * The preference name for the proxy user password.
     */
    public static final String PROP_PROXY_PASS = "proxyPassword";


    /**
     * The preference name for the proxy resolving location.
     */
    public static final String PROP_PROXY_RESOLVES_LOCALLY = "proxyResolvesLocally";
    
    /**
     * The preference name for the token host url.
     */
    public static final String PROP_TOKEN_HOST_URL= "tokenHostUrl";


    /**
     * The preference name for the primary transport type to use.
     */
    public static final String PROP_TRANSPORT = "transport";


    /**
     * The preference name that states if liveName resolution is required.
     */
    public static final String PROP_RESOLVE_LIVENAMES = "resolveLivenames";


    /**
     * The preference name that states if the server should be used for lookups.
     */
    public static final String PROP_USE_SERVER_FOR_LOOKUP = "useServerForLookup";


    /**
     * The preference name that states if community config providers should be used.
     */
    public static final String PROP_USE_COMM_CONFIG_PROVIDERS = "useCommunityConfigProviders";


    /**
     * The preference name for the canonical names override.
     */
    public static final String PROP_USE_CANONICAL_NAMES_OVERRIDE = "useCanonicalNamesOverride";


    /**
     * Preference name indicating how often to refresh long term login token
     */
    public static final String PROP_LOGIN_TOKEN_REFRESH_INTERVAL = "loginTokenRefreshInterval";


    /**
     * Preference name indicating if login token is to be refreshed regardless of expiry date
     */
    public static final String PROP_FORCE_LOGIN_TOKEN_REFRESH = "forceLoginTokenRefresh";
    
    /**
     * Preference name indicating if the auto login at application startup is editable
     */
    public static final String PROP_FORCE_LOGIN_AT_STARTUP_EDITABLE = "forceLoginAtStartupEditable";
    

    /**
     * Preference name indicating if the client should attempt to login using a password when token login is missing or failed
     */
    public static final String PROP_FALLBACK_TO_PASS_IF_TOKEN_MISSING = "fallBackToPassIfTokenMissing";
    
    /**
     * Preference name indicating the delay before flushing capabilities
     */
    public static final String PROP_FLUSH_CAPABILITIES_DELAY = "flushCapabilitiesDelay";

    /**
     * Preference name indicating the last successfully logged in community configuration id.
     */
    public static final String PROP_LAST_SUCCESSFUL_CONFIG_ID = "lastSuccessfulConfigId";

    /**
     * Preference name indicating if the last successfully logged in community configuration
     * is to be tried first.
     */
    public static final String PROP_TRY_LAST_SUCCESSFUL_CONFIG_FIRST = "tryLastSuccessfulConfigFirst";

    /**
     * Preference name indicating Managed community config hosts that a user can trigger an update for.
     */
    public static final String PROP_LAST_MGD_COMM_UPDATE_ACTION_HOSTS = "lastManagedCommunityUpdateActionHosts";

    /**
     * Preference name indicating Managed community config hosts that a user can trigger an add for.
     */
    public static final String PROP_LAST_MGD_COMM_ADD_ACTION_HOSTS = "lastManagedCommunityAddActionHosts";

    /**
     * Preference name indicating Managed Add Action communities that are allowed to be deleted.
     */
    public static final String PROP_ALLOW_MGD_ADD_ACTION_COMMS_TO_BE_DELETED = "allowManagedAddActionCommunitiesToBeDeleted";
    
	/**
	 * The property name of the list of saml community id.
	 */
	public static final String PROP_SAML_COMMUNITIES= "saml_communities";
	
	/**
	 * The suffix for the idp property of a saml community.
	 */	
	public static final String PROP_SUFFIX_IDP = ".idp";
	
	/**
	 * The suffix for the idp type property of a saml community.
	 */	
	public static final String PROP_SUFFIX_IDP_TYPE = ".idp.type";

	/**
	 * The suffix for the tag id of the idp form's username field.
	 */		
	public static final String  PROP_SUFFIX_IDP_FORM_USERNAME_TAG = ".idp.form.username.tag";

	
	/**
	 * The suffix for the tag id of the idp form's password field.
	 */		
	public static final String  PROP_SUFFIX_IDP_FORM_PASSWORD_TAG = ".idp.form.password.tag";

	
	/**
	 * The suffix for the tag id of the idp form's submit button.
	 */	
	public static final String  PROP_SUFFIX_IDP_FORM_SUBMIT_TAG = ".idp.form.submit.tag";
	
	/**
	 * The suffix to indicate if the saml community is editable.
	 */
	public static final String PROP_SAML_SUFFIX_EDITABLE = ".editable";
	
	/**
	 * The suffix to indicate if the community is the primary one.
	 */	
	public static final String PROP_SAML_SUFFIX_PRIMARY = ".primary";
	
	/**
	 * The suffix to indicate if the community is to be automatically logged in.
	 */	
	public static final String PROP_SAML_SUFFIX_AUTO_LOGIN = ".autologin";
	
	/**
	 * The preference name to signal that a reset is needed.
	 */
	public static final String PROP_NEED_RESET = "need_reset";
	
	/**
	 * The suffix for the kerberos sub-property.
	 */
	public static final String PROP_KERBEROS = ".kerberos";
	
    /**
     * A Resource Bundle instance containing NLS strings.
     */
    private ResourceBundle resourceBundle;


    /**
     * Preferred community listeners.
     */
    private List<String> prefCommListeners;

    /**
     * Preference name so that a user account will be used to reset user ID or user ID will be used
     * to reset user account.
     */
    public static final String PROP_RESET_USER_BY_ACCOUNT = "resetUserByAccount";
    
    /**
     * Preference name for the timeout after which the realtime session is released.
     */    
    public static final String PREF_RELEASE_RTC_SESSION_TIMEOUT = "releaseRtcSessionTimeout";

    /**
     * Preference name for the SAML sites that can be trusted.
     */
    public static final String PREF_SAML_TRUSTED_SITES = "samlTrustedSites";

    /**
     * Preference name that specifies whether or not connection settings can be edited locally.
     */
    private static final String PREF_ALLOW_CONN_SETTINGS_TO_BE_EDITED_LOCALLY = "allowConnSettingsToBeEditedLocally";

    /**
     * Preference name that indicates if TLS encryption is to be forced when routing through an HTTP proxy.
     */
    private static final String PREF_FORCE_TLS_CONN_THRU_HTTP_PROXY = "forceTlsConnThruHttpProxy";

    /** 
     * The bundle context.
     */
    private static BundleContext _context;

    /**
     * The constructor.
     */
    public CommunityApiPlugin()
    {
        // The instance is assigned here rather than in start, so getDefault works as soon as the
        // framework has created the plug-in.
        plugin = this;
    }

    /**
     * {@inheritDoc}
     */
    public void start(BundleContext context) throws Exception
    {
        // The superclass start must run first so the plug-in is fully started before its fields
        // are set.
        super.start(context);
        // The resource bundle starts out null on every start; while it is null, getResourceString
        // returns the key itself.
        this.resourceBundle = null;
        // The first context is kept. It is replaced only after stop has cleared it.
        if(_context == null)
        	_context = context;
    }

    /**
     * {@inheritDoc}
     */
    public void stop(BundleContext context) throws Exception
    {
        // After stop, getDefault returns null. Static helpers such as getResourceString and
        // getSAMLTrustedSites, and AuthTypeExtMgr's filter, then throw NullPointerException.
        super.stop(context);
        plugin = null;
        _context = null;
    }

    /**
     * @return the static instance of the plugin (the default plugin).
     */
    public static CommunityApiPlugin getDefault() {
    	return plugin;
    }
    
    /** 
     * @param name the name of the preference  to the get the value for
     * @return the value of the given preference
     */
    public String getPref(String name) {
    	// A preference with no value and no default reads as an empty string, not null.
    	return getPluginPreferences().getString(name);
    }

    /**
     * @param name the (boolean) preference to be derived as a boolean
     * @return the boolean value of the given preference
     */
    public boolean getPrefAsBoolean(String name) {
    	// A preference with no value and no default reads as false.
    	return getPluginPreferences().getBoolean(name);
    }

    /**
     * Persist the given preference to the plug-in.
     * @param name the preference name
     * @param value the preference value, or null
     */
    public void storePref(String name, String value) {
    	// Null is stored as an empty string because the preference store's setValue does not
    	// accept null; getPref then returns "".
    	if (value==null)
    		value="";
    	getPluginPreferences().setValue(name, value);
    	// Each call saves the preferences right away, so a loop of stores saves once per value.
    	this.savePluginPreferences();
    }

    /**
     * Use to determine if the client is running in Kiosk mode or not.
     * @return true if running in Kiosk mode.
     */
    public boolean isKioskMode() {
    	boolean ret = false;

    	// An unset kiosk-mode preference reads as false.
    	ret = getPluginPreferences().getBoolean(PROP_KIOSK_MODE);

    	return ret;
    }



    /**
     * @return the ResourceBundle associated with the plugin
     */
    public ResourceBundle getResourceBundle() {
		return this.resourceBundle;
	}

    /**
     * @return the bundle context of this plug-in.
     */
    public static org.osgi.framework.BundleContext getBundleContext()
	{
		return _context;
	}

	/** 
     * @return The list of preferred community listeners, or
     * null if preferredCommunityListeners property not specified.
     */
    public List<String> getPreferredCommunityListeners()
    {
    	// The list is built once from the first non-empty value and then cached, so later
    	// preference changes are not seen. While the value is empty nothing is cached, and the
    	// method returns null.
    	if(prefCommListeners == null)
    	{
    		String tmp = getPref(PROP_PREFERRED_COMMUNITY_LISTENERS);
    		
    		if(tmp != null && tmp.length() > 0)
    		{
    			// StringTokenizer skips empty entries and does not trim: "a,,b" gives "a" and "b",
    			// while "a, b" gives "a" and " b".
    			StringTokenizer tok = new StringTokenizer(tmp, ",");
    			// countTokens sizes the list exactly before the tokens are consumed.
    			prefCommListeners = new ArrayList<String>(tok.countTokens());
    			while(tok.hasMoreTokens())
    				prefCommListeners.add(tok.nextToken());
    		}
    	}
    	
    	return this.prefCommListeners;
    }

    /**
     * Returns the string from the plugin's resource bundle,
     * or 'key' if not found.
     * @param key the key
     * @return the string
     */
    public static String getResourceString(String key) {
		// This needs the plug-in instance, so it fails once the plug-in has stopped.
		ResourceBundle bundle = CommunityApiPlugin.getDefault().getResourceBundle();
		try {
			// The key itself is returned both when there is no bundle and when the bundle lacks
			// the key.
			return (bundle != null) ? bundle.getString(key) : key;
		} catch (MissingResourceException e) {
			return key;
		}
	}

	/**
	 * Query pref framework for the value of the RefreshLoginToken preference
	 * @return boolean value of the forceLoginTokenRefresh preference
	 */
	public static boolean isForceRefreshLoginToken()
	{
		// This reads through the preferences service across all scopes. Unlike getPrefAsBoolean,
		// an unset value here defaults to true.
		boolean ret = Platform.getPreferencesService().getBoolean(PLUGIN_ID, PROP_FORCE_LOGIN_TOKEN_REFRESH, 
						true, null);
		return ret;
	}
	
	/**
	 * Query pref framework for the value of the LoginAtStartupEditable preference
	 * @return boolean value of the forceLoginAtStartupEditable preference
	 */
	public static boolean isForceLoginAtStartupEditable()
	{
		// An unset value defaults to false.
		boolean ret = Platform.getPreferencesService().getBoolean(PLUGIN_ID, PROP_FORCE_LOGIN_AT_STARTUP_EDITABLE, 
						false, null);
		return ret;
	}
	
	/**
	 * Query pref framework for the trusted SAML site(s)
	 * @return the list of the site(s) in the preference, or null if none
	 */
	public static List<String> getSAMLTrustedSites()
	{
		String str = CommunityApiPlugin.getDefault().getPref(PREF_SAML_TRUSTED_SITES);
		// Null and empty both mean no trusted sites, and the method returns null rather than an
		// empty list.
		if ((str == null) || str.isEmpty())
		{
			return null;
		}
		else
		{
			List<String> list = new ArrayList<>();
			// Unlike the tokenizer above, split keeps empty entries between or before commas and
			// drops trailing ones. "a,,b" gives "a", "", "b"; ",a" gives "", "a"; "a," gives "a".
			// Entries are not trimmed.
			for (String site : str.split(","))
			{
				list.add(site);
			}
			return list;
		}
	}

	/**
	* Determines if connection settings can be edited locally.
	* @return true if the connection settings are editable, false otherwise
	*/
	public boolean allowConnSettingsToBeEditedLocally() {
		// The preference name is private, so this method is the only way to read it. An unset
		// value reads as false.
		return getDefault().getPrefAsBoolean(PREF_ALLOW_CONN_SETTINGS_TO_BE_EDITED_LOCALLY);
	}

	/**
	 * Determines if connection through an HTTP proxy is forced to use TLS.
	 * @return true if connection is forced through TLS, false otherwise.
	 */
	public boolean forceTlsConnThruHttpProxy() {
		// An unset value reads as false.
		return getDefault().getPrefAsBoolean(PREF_FORCE_TLS_CONN_THRU_HTTP_PROXY);
	}

}
