/*
 * Holds log message strings. Eclipse NLS fills each public static field from the logmessages
 * bundle key of the same name when the class loads.
 */
package com.ibm.collaboration.realtime.quickfind.strings;

import org.eclipse.osgi.util.NLS;

public final class LogMessages extends NLS {

    private static final String BUNDLE_NAME = "com.ibm.collaboration.realtime.quickfind.strings.logmessages"; //$NON-NLS-1$

    // translated strings used within the plug-in
    public static String QuickFindDirectoryService_0;
    public static String QuickFindDirectoryService_1;
    public static String selectionNotHandled;
    public static String noDefaultHandlerForSelection;
    public static String noDescriptionOnPerson;
    
    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, LogMessages.class);
    }


    /**
     * Private constructor, since the class only holds static fields.
     */
    private LogMessages() {
    }

}
