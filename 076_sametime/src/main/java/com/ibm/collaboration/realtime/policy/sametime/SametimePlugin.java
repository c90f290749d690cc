package com.ibm.collaboration.realtime.policy.sametime;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.IPreferencesService;

public class SametimePlugin {

	public static final String PLUGIN_ID = "com.ibm.collaboration.realtime.policy.sametime";
	/**
	 * Preference key for the time interval used for old servers, read at
	 * construction with a default of 0.
	 */
	public static final String PROP_OLD_SERVER_TIMEOUT_INTERVAL = "oldServerTimeInterval";
	/**
	 * Preference key for the policy time interval, read at construction with
	 * a default of 0.
	 */
	public static final String PROP_POLICY_TIME_INTERVAL = "policyTimeInterval";
	public static final String PROP_ALLOW_P2P_FILE_TRANSFER = "allowP2PFileTransfer";
	public static final String PROP_LOAD_SERVER_ATTRIBS_EARLY = "loadServerAttribsEagerly";
	/**
	 * Preference key for the delay before the policy is refreshed after the
	 * user has logged on.
	 */
	public static final String PROP_POST_LOGIN_POLICY_REFRESH_DELAY = "postLoginPolicyRefreshDelay";
	/**
	 * Preference key that enables the log level configuration policy manager.
	 */
	public static final String PROP_ENABLE_LOG_LEVEL_CONFIG_POLICY_MGR = "enableLogLevelConfigPolicyMgr";
	/**
	 * Preference key for the initial delay of the admin update site policy job.
	 */
	public static final String PROP_INITIAL_ADMIN_UPDATESITE_POLICY_JOB_DELAY = "initialAdminUpdateSitePolicyJobDelay";
	/**
	 * Preference key for the delay of the admin update site policy job when it
	 * is triggered by preference changes.
	 */
	public static final String PROP_PREF_BASED_ADMIN_UPDATESITE_POLICY_JOB_DELAY = "prefBasedAdminUpdateSitePolicyJobDelay";

	/**
	 * Created eagerly when the class loads, so the platform preferences service must already be
	 * available then. Values are read only once, and later preference changes are never seen by
	 * this instance.
	 */
	private static SametimePlugin plugin = new SametimePlugin();

	private final long oldServerTimeInterval;
	private final long policyTimeInterval;
	private final boolean allowP2PFileTransfer;
	private final boolean loadServerAttribsEagerly;

	/**
	 * Private so that getDefault's single instance is the only one. A null scope array makes each
	 * lookup use the service's default scope order.
	 */
	private SametimePlugin() {
		IPreferencesService preferences = Platform.getPreferencesService();
		oldServerTimeInterval = preferences.getLong(PLUGIN_ID, PROP_OLD_SERVER_TIMEOUT_INTERVAL, 0, null);
		policyTimeInterval = preferences.getLong(PLUGIN_ID, PROP_POLICY_TIME_INTERVAL, 0, null);
		// P2P file transfer stays off unless a preference explicitly enables it.
		allowP2PFileTransfer = preferences.getBoolean(PLUGIN_ID, PROP_ALLOW_P2P_FILE_TRANSFER, false, null);
		// This is the only setting that defaults to true, so a missing preference means attributes
		// load eagerly.
		loadServerAttribsEagerly = preferences.getBoolean(PLUGIN_ID, PROP_LOAD_SERVER_ATTRIBS_EARLY, true, null);
	}

	public static SametimePlugin getDefault() {
		return plugin;
	}

	/**
	 * The time interval configured for old servers.
	 */
	public long getOldServerTimeInterval() {
		return oldServerTimeInterval;
	}

	public long getPolicyTimeInterval() {
		return policyTimeInterval;
	}

	public boolean allowP2PFileTransfer() {
		return allowP2PFileTransfer;
	}

	public boolean loadServerAttribsEagerly() {
		return loadServerAttribsEagerly;
	}
}
