/*
 * Loads the plug-in's user-visible strings: NLS.initializeMessages fills each public static String
 * field from the messages bundle by matching the field name to a key. A field whose name is
 * changed no longer matches its key, so its text is not loaded.
 */
package com.ibm.collaboration.realtime.update.strings;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
    private static final String BUNDLE_NAME = "com.ibm.collaboration.realtime.update.strings.messages"; //$NON-NLS-1$

    public static String doNotRestart;
    public static String ibmLotusSametimeConnect;
    public static String manifestUpdatesFound;
    public static String noPermissionToInstallPlugins;
    public static String no_description_available;
    public static String pluginInstallationHeader;
    public static String plugin_already_installed;
    public static String plugin_env_not_supported;
    public static String removalRestartDialoMesage;
    public static String restartDialoMesage;
    public static String restartNow;
    public static String update_site_not_found;
    public static String wait_x_minutes;
    public static String will_install_plugin;
    public static String installOptionalFeatures;
    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * Private because the class only holds static strings.
     */
    private Messages() {
    }
}
