package com.ibm.esupport.remoteinstall.preferences;

/**
 * Constant definitions for plug-in preferences
 */
public class PreferenceConstants {
    //Name of the local repo dir. on the target
    public static final String LOCAL_REP_LOCATION    = "com.ibm.esupport.remoteinstall.remoteInstallRepoLocation";//$NON-NLS-1$
    /**
     * These strings are the keys the settings are stored under; changing one leaves values saved
     * under the old key unread.
     */
    public static final String DELETE_OLD_FEATURES    = "com.ibm.esupport.remoteinstall.ui.deleteOldFeatures";//$NON-NLS-1$
    //Default value of the flag
    public static final boolean DELETE_OLD_FEATURES_DEFAULT = true;
    public static final String DOWNLOAD_DEPENDENCY    = "com.ibm.esupport.remoteinstall.ui.downloadDependency";//$NON-NLS-1$
    //Default value of the flag
    public static final boolean DOWNLOAD_DEPENDENCY_DEFAULT = true;
    
    public static final String P_BOOLEAN_USE_REMOTE_URL = "com.ibm.esupport.remoteinstall.ui.useRemoteURL";
    public static final boolean P_BOOLEAN_USE_REMOTE_URL_DEFAULT = false;
    
    public static final String P_BOOLEAN_PUSH_FILES = "com.ibm.esupport.remoteinstall.ui.pushFiles";
    public static final boolean P_BOOLEAN_PUSH_FILES_DEFAULT = false;
    
    /**
     * No default is declared here for this key, unlike the boolean flags.
     */
    public static final String REMOTE_SITE_URL = "com.ibm.esupport.remoteinstall.ui.REMOTE_SITE_URL";
    
    /**
     * The key text ends in TOTAL_WAIT_TIME though the constant is MAX_WAIT_TIME; keep the string
     * as is so saved values still match.
     */
    public static final String MAX_WAIT_TIME = "com.ibm.esupport.remoteinstall.ui.TOTAL_WAIT_TIME";
    
    public static final String CHECK_FOR_RESTART = "com.ibm.esupport.remoteinstall.ui.CHECK_FOR_RESTART";

    /**
	 * Prefix of the each mirror directory name on local machine for a remote installation.
	 */
    public static final String MIRROR_DIR_PREFIX = "cas-repository";//$NON-NLS-N$
    
    //Default wait times for restart
    public static final int DEFAULT_MAX_WAIT_TIME   = 120;//$NON-NLS-N$
    public static final int DEFAULT_CHECK_RESTART_TIME   = 15;//$NON-NLS-N$
}
