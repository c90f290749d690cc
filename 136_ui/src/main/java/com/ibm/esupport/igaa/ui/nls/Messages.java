package com.ibm.esupport.igaa.ui.nls;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
    /**
     * NLS.initializeMessages loads this bundle when the class is first used.
     */
    private static final String BUNDLE_NAME = "com.ibm.esupport.igaa.ui.nls.messages";

    /**
     * Each field name must match a key in the bundle, because NLS fills fields by name.
     */
    public static String BrowserStartError;

    public static String OptionsPreferencePage_description;
    public static String OptionsPreferencePage_contentLevelLabel;
    public static String OptionsPreferencePage_contentLevelShowAll;
    public static String OptionsPreferencePage_contentLevelShowIntro;
    public static String OptionsPreferencePage_contentLevelShowHeaders;
    public static String OptionsPreferencePage_caseManagementLabel;
    public static String OptionsPreferencePage_caseManagementShow;
    public static String OptionsPreferencePage_caseManagementHide;

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

}
