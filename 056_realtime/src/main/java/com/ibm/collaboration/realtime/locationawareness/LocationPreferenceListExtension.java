package com.ibm.collaboration.realtime.locationawareness;

import com.ibm.collaboration.realtime.ui.prefs.PreferenceListExtension;

/**
 * A preference list extension for location preferences.
 */
public interface LocationPreferenceListExtension extends PreferenceListExtension {
    /**
     * Called with the single string value to be saved.
     */
    void saveValues(String value);
 }
