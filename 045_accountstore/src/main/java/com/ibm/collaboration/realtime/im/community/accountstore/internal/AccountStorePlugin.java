package com.ibm.collaboration.realtime.im.community.accountstore.internal;

import com.ibm.collaboration.realtime.im.community.CommunityApiPlugin;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.IPreferencesService;

/**
 * Accounts implementation plugin class.
 * 
 * 
 */
public class AccountStorePlugin {

	/**
	 * Plugin ID (should match symbolic name in plugin.xml).
	 */
	public static final String PLUGIN_ID = "com.ibm.collaboration.realtime.accountstore"; //$NON-NLS-1$		

	/** Preference for whether or not dead accounts should be filtered. */
	protected static final String PREF_FILTER_DEAD_ACCOUNTS = "filterDeadAccounts";

	/**
	 * Preference for the default authentication type to use.
	 */
	protected static final String PREF_DEFAULT_AUTH_TYPE = "defaultAuthType";

	/**
	 * Preference for the preferred token types, as a comma separated list.
	 */
	protected static final String PREF_PREFERRED_TOKEN_TYPES = "preferredTokenTypes";
	
	public static final String PREF_POST_PLATFORM_LOGIN_DELAY = "postPlatformLoginDelay";

	/**
	 * Preference controls whether a temporary account is used for processing account 
	 * data after an account update.
	 */
	protected static final String PREF_USE_TMP_ACCT_FOR_LOGIN_POST_UPDATE = "useTempAccountForLoginPostUpdate";
	
	
	/**
	 * A plain singleton holding preference lookups, not a bundle activator.
	 */
	private static final AccountStorePlugin plugin = new AccountStorePlugin();

	/**
	 * Retrieve the default plugin object.
	 * 
	 * @return the shared plugin object
	 */
	public static AccountStorePlugin getDefault() {
		return plugin;
	}

	private AccountStorePlugin() {

	}

	/**
	 * Defaults to true when unset; a null scope searches all preference scopes.
	 */
	public boolean filterDeadAccounts() {
		final IPreferencesService prefs = Platform.getPreferencesService();
		return prefs.getBoolean(PLUGIN_ID, PREF_FILTER_DEAD_ACCOUNTS, true /* default */, null /* scope -> global lookup */);
	}

	/**
	 * The community API plugin's value wins; only a null or empty value falls back to this
	 * plugin's preference, which defaults to "".
	 */
	public String getDefaultAuthType() {

		String value = CommunityApiPlugin.getDefault().getPluginPreferences().getString(PREF_DEFAULT_AUTH_TYPE);

		if (value == null || "".equals(value)) {
			final IPreferencesService prefs = Platform.getPreferencesService();
			value = prefs.getString(PLUGIN_ID, PREF_DEFAULT_AUTH_TYPE, "" /* default */, null /* scope -> global lookup */);
		}

		return value;
	}

	public String[] getPreferredTokenTypes() {
		List<String> preferredTokenTypes = new ArrayList<String>();
		final IPreferencesService prefs = Platform.getPreferencesService();
		
		// tokenTypes is a comma separated list of token types
		String tokenTypes =  prefs.getString(PLUGIN_ID, PREF_PREFERRED_TOKEN_TYPES, "" /* default */, null /* scope -> global lookup */);
		
		// Empty fields are dropped and spaces are kept. For example "a, b,,c" gives "a", " b" and
		// "c".
		StringTokenizer st = new StringTokenizer(tokenTypes, ",");
		while (st.hasMoreTokens()) {
			preferredTokenTypes.add(st.nextToken());
		}
		
		return preferredTokenTypes.toArray(new String[preferredTokenTypes.size()]);
	}
	
	
	/**
	 * Read under the "com.ibm.collaboration.realtime" qualifier, not PLUGIN_ID. The value is in
	 * milliseconds, defaults to 1000, and is used as the job schedule delay.
	 */
	public long getPostPlatformLoginDelay() {
		final IPreferencesService prefs = Platform.getPreferencesService();
		return prefs.getLong("com.ibm.collaboration.realtime", PREF_POST_PLATFORM_LOGIN_DELAY, 1000L, null);
	}
}
