/*
 * Holds the plugin id, the preference keys it reads, and a shared per-connection registry of
 * Ledger objects. It has only static members and a private constructor, so it is never
 * instantiated.
 */
package com.ibm.collaboration.realtime.rtcadapter;

import com.hcl.sametime.ledger.Ledger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.IPreferencesService;

public class RtcAdapterPlugin {

    // The plug-in ID
    public final static String PLUGIN_ID = "com.ibm.collaboration.realtime.rtcadapter"; //$NON-NLS-1$

    public static String PREF_MSG_BUFFER_TIMOUT_SECONDS = "messageBufferTimeoutSeconds"; //$NON-NLS-1$
    public static String PREF_REJOIN_STALE_MTGS_DELAY = "rejoinStaleMeetingsDelay"; //$NON-NLS-1$
    public static String PREF_DISABLE_RICH_TEXT = "disableRichText"; //$NON-NLS-1$
    public static String PREF_DISABLE_RICH_TEXT_WITH_ANON = "disableRichTextWithAnon"; //$NON-NLS-1$
    public static String PREF_TIMEOUT_TRACKER_CAPACITY = "timeoutTrackerCapacity"; //$NON-NLS-1$
    public static String PREF_LEAVE_MTG_DELAY = "leaveMeetingDelay"; //$NON-NLS-1$
    public static String PREF_SKIP_REOPEN_OFFLINE_IM_ERROR_CODES = "skipReopenOfflineImErrorCodes"; //$NON-NLS-1$
    
    
    private RtcAdapterPlugin() {        
    }
    
    /**
     * Reads the buffer timeout from platform preferences under this plugin's id and returns 25
     * seconds when the preference is unset.
     */
    public static int getMessageBufferTimeoutSeconds() {
        IPreferencesService prefs = Platform.getPreferencesService();
        return prefs.getInt(PLUGIN_ID, PREF_MSG_BUFFER_TIMOUT_SECONDS, 25, null);
    }

    /**
     * A concurrent map, so threads creating and looking up ledgers share a single ledger per
     * connection id.
     */
    static final Map<String, Ledger> ledgerMap = new ConcurrentHashMap<String, Ledger>();
    /**
     * Returns the existing ledger for the id or creates one with the supplier. computeIfAbsent
     * calls the supplier at most once per missing key, and a null result stores nothing.
     */
    public static Ledger getLedgerWith(String connectionUid, Supplier<Ledger> ledgerCreator) {
        return ledgerMap.computeIfAbsent(connectionUid, t -> ledgerCreator.get());
    }

	/**
	 * Lookup only; returns null when no ledger has been created for the id.
	 */
	public static Ledger getLedgerWith(String connectionUid) {
		return ledgerMap.get(connectionUid);
	}
}
