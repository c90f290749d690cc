/*
 * Loads the UI's translatable strings. When the class loads, the static block asks NLS to fill
 * each public static String field from the resource bundle entry whose key equals the field name,
 * so a field and its key must be renamed together.
 */
package com.ibm.esupport.igaa.ui.nls;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
    /**
     * Base name of the bundle, found as messages.properties in this package, with locale-specific
     * variants of that file preferred when present.
     */
    private static final String BUNDLE_NAME = "com.ibm.esupport.igaa.ui.nls.messages";

    public static String BrowserStartError;

    /**
     * Label texts for OptionsPreferencePage. The values stored for each choice are fixed strings
     * set on that page, not translated here.
     */
    public static String OptionsPreferencePage_description;
    public static String OptionsPreferencePage_contentLevelLabel;
    public static String OptionsPreferencePage_contentLevelShowAll;
    public static String OptionsPreferencePage_contentLevelShowIntro;
    public static String OptionsPreferencePage_contentLevelShowHeaders;
    public static String OptionsPreferencePage_caseManagementLabel;
    public static String OptionsPreferencePage_caseManagementShow;
    public static String OptionsPreferencePage_caseManagementHide;

    /**
     * Viewer_ keys hold the viewer's title, section intros and link labels, loaded the same way as
     * the fields above.
     */
    public static String Viewer_title;
    public static String Viewer_allSteps;
    public static String Viewer_activities;
    public static String Viewer_activitiesIntro;
    public static String Viewer_tools;
    public static String Viewer_toolsIntro;
    public static String Viewer_noTools;
    public static String Viewer_toolLauncher;
    public static String Viewer_findTools;
    public static String Viewer_cases;
    public static String Viewer_casesIntro;
    public static String Viewer_caseManager;
    public static String Viewer_importCase;
    public static String Viewer_systemExplorer;
    public static String Viewer_service;
    public static String Viewer_serviceIntro;
    public static String Viewer_servicePerspective;
    public static String Viewer_collector;
    public static String Viewer_serviceRequests;
    public static String Viewer_inventory;
    public static String Viewer_information;
    public static String Viewer_informationIntro;
    public static String Viewer_search;
    public static String Viewer_findUpdates;
    public static String Viewer_feedback;

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

}
