/*
 * Plugin activator for the login bundle that exposes one shared instance, the login preference
 * keys, and typed readers for those preferences. The constructor publishes the instance through a
 * static field and stop clears it, so getDefault returns null before construction and after stop.
 * start runs the parent start first, then snapshots the reset-user flag and records the bundle
 * context. The other readers query the preference store on every call, so they reflect later
 * preference changes.
 */
package com.ibm.collaboration.realtime.login;

import com.ibm.collaboration.realtime.ui.RtcUIPlugin;

import org.osgi.framework.BundleContext;

public class LoginActivator extends RtcUIPlugin {

	/**
	 * Set by the constructor rather than by start, so it is non-null as soon as the framework
	 * creates the activator.
	 */
	private static LoginActivator plugin;

	public static final String BUNDLE_ID = "com.ibm.collaboration.realtime.login"; //$NON-NLS-1$
	public static final String PREF_ALLOW_SAVE = "allowSave"; //$NON-NLS-1$
	public static final String PREF_LOGIN_COUNTDOWN = "loginCountdown"; //$NON-NLS-1$
	public static final String PREF_EARLY_STARTUP_LOGIN = "earlyStartupLogin"; //$NON-NLS-1$
	public static final String PREF_FORCE_EMBEDDED_LOGIN = "forceEmbeddedLogin";  //$NON-NLS-1$ 
	public static final String PREF_CONN_CHECK_INTERVAL = "connectionCheckInterval"; //$NON-NLS-1$
	public static final String PREF_ENABLE_AUTO_RECONNECT = "enableAutoReconnect"; //$NON-NLS-1$
	public static final String PREF_AUTO_RECONN_ATTEMPT_INTERVAL = "autoReconnectAttemptInterval"; //$NON-NLS-1$
	public static final String PREF_AUTO_RECONN_ATTEMPTS = "autoReconnectAttempts"; //$NON-NLS-1$
	public static final String PREF_VERIFY_CONNECTION = "verifyConnectionPriorToLogin"; //$NON-NLS-1$
	public static final String PREF_USER_RESET = "resetUser"; //$NON-NLS-1$
	public static final String PREF_NOTIFY_WHEN_NET_CONN_LOST = "notifyWhenNetConnLost"; //$NON-NLS-1$
	public static final String PREF_DISPLAY_AUTH_SERVER_SSO = "displayAuthServerSSO"; //$NON-NLS-1$
	public static final String PREF_LOGIN_EARLY_STARTUP_DELAY_SECS = "loginEarlyStartupDelaySeconds";  //$NON-NLS-1$ 
	public static final String PREF_DISPLAY_RESET_USER = "displayResetUserBtn"; //$NON-NLS-1$
	public static final String PREF_ALWAYS_LOGGED_IN = "alwaysLoggedIn"; //$NON-NLS-1$
	public static final String PREF_DISABLE_EXIT = "disableExit"; //$NON-NLS-1$
	public static final String PREF_DISABLE_HOSTNAME = "disableHostName"; //$NON-NLS-1$
	public static final String PREF_FLUSH_WS_DELAY = "flushWSDelay"; //$NON-NLS-1$
	public static final String PREF_LANGUAGE_CHANGED = "languageChanged"; //$NON-NLS-1$
	public static final String PREF_POST_PLATFORM_LOGIN_DELAY = "postPlatformLoginDelay"; //$NON-NLS-1$
	public static final String PREF_SKIP_DYN_USER_SWITCH_RESET_FLAG = "skipDynamicUserSwitchResetFlag"; //$NON-NLS-1$
	public static final String PPEF_RESET_AFTER_LOGOUT = "resetAfterLogout"; //$NON-NLS-1$

    /**
     * Read only once, in start, so a later change to the resetUser preference is not seen by
     * isResetUser until the bundle starts again.
     */
    private boolean isResetUser;

	private static BundleContext _context;

	public LoginActivator() {
		plugin = this;
	}

	@Override
	public void start(BundleContext context) throws Exception {
		// The parent start must run before the preference store is read below.
		super.start(context);
		isResetUser = getPreferenceStore().getBoolean(PREF_USER_RESET);
		// Only the first context is kept while the bundle runs; because stop resets it to null, a
		// restarted bundle records its new context.
		if(_context == null) {
			_context = context;
		}
		
	}
	
    @Override
    public void stop(BundleContext context) throws Exception {
    	super.stop(context);
    	plugin = null;
    	_context = null;
    }

    public static LoginActivator getDefault() {
		return plugin;
	}

	public boolean isResetUser() {
		return isResetUser;
	}
	
	public boolean alwaysLoggedIn() {
		return getPreferenceStore().getBoolean(PREF_ALWAYS_LOGGED_IN);
	}
	
	public boolean disableExit(){
		return getPreferenceStore().getBoolean(PREF_DISABLE_EXIT);
	}
	
	public boolean disableHostName(){
		return getPreferenceStore().getBoolean(PREF_DISABLE_HOSTNAME);
	}
	
	public boolean displayResetUserBtn(){
		return getPreferenceStore().getBoolean(PREF_DISPLAY_RESET_USER);
	}

	/**
	 * Reads the flushWSDelay key as a long on every call, with no caching.
	 */
	public long getflushWSDelay(){
		return getPreferenceStore().getLong(PREF_FLUSH_WS_DELAY);
	}  

	/**
	 * Reads the postPlatformLoginDelay key as a long on every call, with no caching.
	 */
	public long getPostPlatformLoginDelay() {
		return getPreferenceStore().getLong(PREF_POST_PLATFORM_LOGIN_DELAY);
	}
	
    /**
     * Static access to the context recorded in start; it is null before the first start and after
     * stop.
     */
    public static BundleContext getBundleContext() {
        return _context;
    }

}
