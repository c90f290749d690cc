/*
 * Sets the default content level and case-sidebar choice in the plug-in's preference store, used
 * until the user saves a value.
 */
package com.ibm.esupport.igaa.ui.preferences;

import com.ibm.esupport.igaa.ui.Activator;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Initialize default preference values.
 * 
 *
 */
public class PreferenceInitializer extends AbstractPreferenceInitializer {

    public void initializeDefaultPreferences() {
        IPreferenceStore store = Activator.getDefault().getPreferenceStore();
        // "2" is the intro choice on the options page, and "0" below shows the sidebar.
        store.setDefault(PreferenceConstants.P_CONTENT_LEVEL, "2");
        store.setDefault(PreferenceConstants.P_DISPLAY_CASE_SIDEBAR, "0");
    }
}
