/*
 * Holds four translatable check-box labels, which NLS fills from the named message bundle when the
 * class is first loaded.
 */
package com.ibm.collaboration.realtime.acc.strings;

import org.eclipse.osgi.util.NLS;

/**
 * Translatable Strings for the Accessibility Preference Page.
 * 
 */

public class Messages extends NLS
{

    public static String useAccTranscript;
    public static String optimizeAlerts;
    public static String useLessVerbose;
    public static String useArrowKeyForQuickfind;

    static
    {
        NLS.initializeMessages( "com.ibm.collaboration.realtime.acc.strings.messages", Messages.class );
    }
}
