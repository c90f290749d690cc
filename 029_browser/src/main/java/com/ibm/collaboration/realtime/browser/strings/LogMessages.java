/*
 * Holds localized log message texts as public static String fields. Eclipse NLS fills them once,
 * while the class initializes, from the properties bundle named by BUNDLE_NAME. Each field takes
 * the entry whose key equals its own name, so a field and its key must be renamed together or the
 * field keeps NLS's missing-message text.
 */
package com.ibm.collaboration.realtime.browser.strings;

import org.eclipse.osgi.util.NLS;

public class LogMessages {
    /**
     * NLS treats this as a base name: dots become path separators and locale-specific .properties
     * files are looked up from it.
     */
    private static final String BUNDLE_NAME = "com.ibm.collaboration.realtime.browser.strings.logmessages"; //$NON-NLS-1$

    public static String warn_BrowserEventDescriptor_6;
    public static String err_BrowserEventDescriptor_7;
    public static String err_BrowserEventDescriptor_10;
    public static String BrowserExtensionLoader_0;
    public static String BrowserExtensionLoader_2;
    public static String BrowserExtensionLoader_5;
    public static String warn_BrowserExtensionLoader_10;
    public static String BrowserExtensionLoader_11;
    public static String BrowserExtensionLoader_12;
    public static String BrowserExtensionLoader_14;
    public static String BrowserExtensionLoader_15;
    
    public static String info_invalidBrowserService;
    public static String loadingBrowserService;
    public static String loadingRealBrowser;
    public static String unexpectedExConstructingBrowser;
    public static String newBrowserCreateTime;

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, LogMessages.class);
    }

    /**
     * Private so the class only holds static fields and is never instantiated.
     */
    private LogMessages() {
    }
}
