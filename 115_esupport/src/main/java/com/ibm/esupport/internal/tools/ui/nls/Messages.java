/*
 * Loads localized text into its public static String fields when the class initializes, filling
 * each field from the same-named key of the messages bundle in this package.
 */
package com.ibm.esupport.internal.tools.ui.nls;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
    public static final String BUNDLE_NAME = Messages.class.getPackage().getName() + ".messages"; //$NON-NLS-1$

    public static String SampleToolsView_Test_Labe_;

    static {
        // initialise
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }
}
