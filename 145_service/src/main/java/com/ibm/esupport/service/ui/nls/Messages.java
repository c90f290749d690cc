/*
 * Loads the message bundle into the public static String fields through the Eclipse NLS mechanism,
 * so each field holds the bundle text whose key matches its name.
 */
package com.ibm.esupport.service.ui.nls;

import org.eclipse.osgi.util.NLS;

public class Messages 
extends 
    NLS 
{

    public static final String BUNDLE_NAME = "com.ibm.esupport.internal.service.ui.nls.messages"; //$NON-NLS-1$

    public static String W_RETRIEVE_FILE;
    public static String W_NO_REMOTE_AGENTS;
    public static String E_QUERY_REMOTE_AGENTS;
    public static String E_RETRIEVE_PLUGINS;
    public static String E_ERROR_STARTING_COLLECTION;
    public static String E_ERROR_SUBMITTING_RESPONSE;
    public static String W_GET_PLUGINS;
    public static String E_ERROR_EXPORT_COLLECTION;
    public static String I_EXPORT_COLLECTION_COMPLETE;
    public static String W_ERROR_OPEN_BROWSER;
    public static String W_INVALID_URL;

    static
    {
        // This runs once, when the class is loaded, so the fields are filled before any caller
        // reads them.
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    };
}
