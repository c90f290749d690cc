/*
 * Through NLS, loading the class fills each public static String field from the same-named key of
 * the logmessages bundle.
 */
package com.ibm.collaboration.realtime.spellchecker.strings;

import org.eclipse.osgi.util.NLS;

/**
 * Texts of the spell checker's log entries.
 */
@SuppressWarnings("nls")
public final class LogMessages extends NLS {

    static {
        NLS.initializeMessages("com.ibm.collaboration.realtime.spellchecker.strings.logmessages", LogMessages.class);
    }

    private LogMessages() {}

    public static String failedToLoad;
}
