package com.ibm.esupport.igaa.ui.preferences;

/**
 * Constant definitions for plug-in preferences.
 * 
 *
 */
public class PreferenceConstants {
    /**
     * The page, the initializer and the change listener all use these keys. Renaming one orphans
     * values already stored under it.
     */
    public static final String P_CONTENT_LEVEL = "contentLevelPreference"; //$NON-NLS-1$

    public static final String P_DISPLAY_CASE_SIDEBAR = "displayCaseSidebarPreference"; //$NON-NLS-1$
}
