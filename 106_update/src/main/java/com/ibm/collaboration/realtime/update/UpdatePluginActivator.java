/*
 * Plugin activator that keeps static handles to the running instance and to a shared
 * ServiceListener. It defines the preference keys and restart-action values used by the update
 * code and reads typed values from the plugin preferences. getDefault returns the instance set by
 * the constructor and cleared in stop, so it is null before construction and after stop.
 */
package com.ibm.collaboration.realtime.update;

import com.ibm.collaboration.realtime.ui.RtcUIPlugin;

import org.osgi.framework.BundleContext;

public class UpdatePluginActivator extends RtcUIPlugin {

    public static final String PLUGIN_ID = "com.ibm.collaboration.realtime.update";
    
    public static final String ADMIN_UPDATE_POLICY_URL = "adminUpdatePolicyURL"; //$NON-NLS-1$
    public static final String ADMIN_UNINSTALL_URL = "uninstallUrl"; //$NON-NLS-1$
    /**
     * The stored key is spelled differently from the constant name, and preference files must use
     * this exact string.
     */
    public static final String SHARED_SITE_PATH = "shardSitePath"; //$NON-NLS-1$
    /**
     * Read by getUpdateCheckDelaySecs; the value is in seconds.
     */
    public static final String UPDATE_CHECK_DELAY_SECS = "updateCheckDelaySeconds"; //$NON-NLS-1$
    public static final String UPDATE_CHECK_INTERVAL_SECS = "updateCheckIntervalSeconds"; //$NON-NLS-1$
    
    public static final String PREF_OPTIONAL_UPDATE_STARTUP_CHECK = "checkForOptionalUpdatesOnStartup";
    
    public static final String OPTIONAL_UPDATE_POLICY_URL = "optionalUpdatePolicyURL"; //$NON-NLS-1$
    
    public static final String USE_XPD_PROVISIONING = "useXpdProvisioning"; // $NON-NLS-1$
    public static final String MIGRATION_SITE_URL = "migrationSiteURL";
    public static final String RUN_MANIFEST_UPDATE_JOB = "runManifestUpdateJob";
    
    public static final String SITE_PKG_DOWNLOAD_ATTEMPTS = "updateSitePkgDownloadAttempts";
    public static final String FORCE_UPDATE_SIGNAL = "forceUpdateSignal";
	public static final String PREF_RESTART_ACTION = "restartAction";
	public static final String PREF_RESTART_REMIND_DELAY = "restartRemindDelayMinutes";
	public static final String PREF_FIREST_TIME_RESTART_DELAY = "firstTimeRestartDelayMinutes";

	/**
	 * These are candidate values for the restartAction preference that getRestartAction reads.
	 */
	public static final String ACTION_RESTART_NOW = "restart.now";
	public static final String ACTION_RESTART_NOW_OR_LATER = "restart.now.or.later";
	public static final String ACTION_RESTART_ON_NEXT_LOGIN = "restart.on.next.login";
	public static final String ACTION_RESTART_NOW_NO_PROMPT = "restart.now.no.prompt";
	public static final String ACTION_RESTART_OR_DO_NOT_RESTART = "restart.or.do.not.restart";	
	
	/**
	 * ServiceListener checks this key: when it is present and false, the login-time update check
	 * is skipped.
	 */
	public static final String RUNME = "runme";

	
	public static final String SametimeClientVersionIndicatorFeature = "SametimeClientVersionIndicatorFeature";

	private static UpdatePluginActivator plugin;
	/**
	 * Created lazily by getScheduler and not cleared by stop, so the same listener survives a
	 * restart of the bundle.
	 */
	private static ServiceListener scheduler;

	   
    public UpdatePluginActivator ( ) {
        super();
        plugin = this;
    }
   
    @Override
    public void stop ( BundleContext context ) throws Exception {
        plugin = null;
        super.stop ( context );
    }

    public static UpdatePluginActivator getDefault() {
		return plugin;
	}

	/**
	 * Creates one ServiceListener on the first call and returns that same instance afterwards.
	 */
	public static ServiceListener getScheduler() {
		if (scheduler == null)
			scheduler = new ServiceListener();
		return scheduler;
	}

	public String getSharedSitePath() {
    	return getPluginPreferences().getString(SHARED_SITE_PATH);
    }
    
    public int getUpdateCheckDelaySecs() {
    	// When the key is unset, getInt returns the defined default, or 0 if no default exists.
    	return getPluginPreferences().getInt(UPDATE_CHECK_DELAY_SECS);
    }
    
    public int getUpdateCheckIntervalSecs() {
    	return getPluginPreferences().getInt(UPDATE_CHECK_INTERVAL_SECS);
    }
    
    public String getLocalDebugUpdateSite()
    {
    	 // This value comes from a JVM system property, not the plugin preferences, and is null
    	 // when the property is not set.
    	 return System.getProperty("st.useTargetDebugSite");
    }
    
    public boolean getUseXpdProvisioning() {
    	return getPluginPreferences().getBoolean(USE_XPD_PROVISIONING);
    }
    
	public String getRestartAction() {
		// A null preference becomes an empty string, so callers always get a non-null, trimmed
		// value; for example " restart.now " becomes "restart.now".
		String action = getDefault().getPref(PREF_RESTART_ACTION);
		if (action == null) {
			action = ""; // $NON-NLS-1$
		}
		return action.trim();
	}

}
