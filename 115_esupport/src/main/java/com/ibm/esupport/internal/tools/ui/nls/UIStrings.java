/*
 * Holds group box captions; when the class first loads, NLS fills each public static field from
 * the same-named key in the ui_strings bundle.
 */
package com.ibm.esupport.internal.tools.ui.nls;

import org.eclipse.osgi.util.NLS;

public class UIStrings extends NLS {
    public static final String BUNDLE_NAME = "com.ibm.esupport.internal.tools.ui.nls.ui_strings"; //$NON-NLS-1$

    public static String GROUPBOX_ALLTOOLS;

    public static String GROUPBOX_PRODTOOLS;

    public static String GROUPBOX_COMPTOOLS;

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, UIStrings.class);
    }
}
