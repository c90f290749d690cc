/*
 * Decides at plugin startup whether to run ResetNicknamesJob, based on a processed flag and the
 * refreshNicknamesOnFirstStartup preference. If the flag is unset and that preference is on, the
 * job is scheduled at once; if the preference is off, a listener is registered that schedules the
 * job when it turns on. Both paths store the processed flag right after scheduling, so later runs
 * skip the job.
 */
package com.ibm.collaboration.realtime.people.internal.actions;

import com.ibm.collaboration.realtime.people.PeopleApiPlugin;
import com.ibm.collaboration.realtime.people.internal.PeoplePlugin;
import com.ibm.collaboration.realtime.ui.WorkbenchAdapter;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;

@SuppressWarnings("restriction")
public class ResetNicknamesUtil {

    private static ResetNicknamesUtil instance;
    
    private static final String PREF_QUALIFIER = "com.ibm.collaboration.realtime.people";
    
    /**
     * Key of the boolean that records that the reset job was scheduled; it is read under the
     * qualifier plus ".impl" and written through the plugin preferences.
     */
    private static final String PREF_PROCESSED_RESET_NICKNAMES = "processedResetNicknames";
    
    private static final Logger logger = Logger.getLogger(ResetNicknamesUtil.class.getPackage().getName());
    
    /**
     * Set once the listener is added, so repeated calls add no second listener.
     */
    private boolean registeredPrefListener;

    /**
     * Default constructor
     */
    private ResetNicknamesUtil() {
    }
    
    /**
     * Singleton Instance getter
     * 
     * @return the shared instance
     */
    public static ResetNicknamesUtil getInstance() {
        if (instance == null) {
            instance = new ResetNicknamesUtil();
        }
        return instance;
    }
    
    /**
     *  Called on plugin startup to initiate reset of nicknames in the contact cache.
     */
    public void handleStartup() {
        // With default false, a missing key counts as not yet processed.
        boolean processedResetNicknames = Platform.getPreferencesService().getBoolean(PREF_QUALIFIER + ".impl", PREF_PROCESSED_RESET_NICKNAMES, false, null);
        if (logger.isLoggable(Level.FINE)) {
            logger.fine(ResetNicknamesJob.LOG_HEADER + "processedResetNicknames = " + processedResetNicknames);
        }
        if (!processedResetNicknames) {
            if (logger.isLoggable(Level.FINE)) {
                logger.fine(ResetNicknamesJob.LOG_HEADER + "refreshNicknamesOnFirstStartup = " + PeoplePlugin.getDefault().refreshNicknamesOnFirstStartup());
            }
            if (PeoplePlugin.getDefault().refreshNicknamesOnFirstStartup()) {
                // schedule returns without waiting for the job, so the flag below is stored before
                // the job has run.
                new ResetNicknamesJob().schedule();
                storeProcessedNicknamesIndicator();
            } else {
                registerPreferenceListener();
            }
        }
    }
    
    private synchronized void registerPreferenceListener() {
        if (!registeredPrefListener) {
            if (logger.isLoggable(Level.FINE)) {
                logger.fine(ResetNicknamesJob.LOG_HEADER + "Registering preference listener.");
            }
            // The listener is never removed; the processed-flag check in its condition is what
            // stops a second scheduling.
            WorkbenchAdapter.getInstance().getEclipsePreferences(PREF_QUALIFIER, false).addPreferenceChangeListener(new IEclipsePreferences.IPreferenceChangeListener() {
                public void preferenceChange(IEclipsePreferences.PreferenceChangeEvent event) {
                    if (logger.isLoggable(Level.FINE)) {
                        logger.fine(ResetNicknamesJob.LOG_HEADER + "Received preference update: " + event.getKey() + ":" + event.getNewValue());
                    }
                    // Three conditions must all hold: the changed key is the refresh preference,
                    // its value in PeopleApiPlugin is true, and PeoplePlugin's processed flag is
                    // not yet set.
                    if (event.getKey().equals("refreshNicknamesOnFirstStartup") && PeopleApiPlugin.getDefault().getPluginPreferences().getBoolean("refreshNicknamesOnFirstStartup")
                            && !PeoplePlugin.getDefault().getPluginPreferences().getBoolean(PREF_PROCESSED_RESET_NICKNAMES)) {
                        if (logger.isLoggable(Level.FINE)) {
                            logger.fine(ResetNicknamesJob.LOG_HEADER + "Received preference update refreshNicknamesOnStartup=true, start the ResetNicknamesJob");
                        }
                        new ResetNicknamesJob().schedule();
                        ResetNicknamesUtil.this.storeProcessedNicknamesIndicator();
                    }
                }
            });
            registeredPrefListener = true;
        }
    }
    
    private void storeProcessedNicknamesIndicator() {
        // Sets the flag and saves immediately, so the next startup sees it.
        PeoplePlugin.getDefault().getPluginPreferences().setValue(PREF_PROCESSED_RESET_NICKNAMES, true);
        PeoplePlugin.getDefault().savePluginPreferences();
    }
}
