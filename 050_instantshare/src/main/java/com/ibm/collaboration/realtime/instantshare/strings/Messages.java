/*
 * Holds translated UI text as public static String fields that Eclipse NLS fills once from the
 * properties bundle named below. Callers read a field such as prefs_title directly, with no lookup
 * method. Each field name is also its key in the bundle, so renaming a field means renaming the
 * key in every locale file, or that text will not load.
 */
package com.ibm.collaboration.realtime.instantshare.strings;

import org.eclipse.osgi.util.NLS;

/**
 * Wrapper class to provide easy access to translated strings.
 */
public class Messages extends NLS {
    /**
     * Base name of the properties bundle, written in dotted package form; NLS picks locale
     * variants of the files from this base name.
     */
    private static final String BUNDLE_NAME = "com.ibm.collaboration.realtime.instantshare.strings.messages";

    /* Menus */
    public static String menuitem_shareapplication;
    public static String menuitem_sharedesktop;
    public static String menuitem_shareframe;
    public static String menuitem_shareroot;
    
    public static String menuitem_alt;  
    public static String menuitem_missingplugin_alt;
    public static String menuitem_sharingdisabled_alt;
    public static String menuitem_usersunavailable_alt;
    public static String menuitem_multiplecommunities_alt;
    public static String menuitem_alreadysharing_alt;
    public static String menuitem_wrongos_alt;
    public static String menuitem_noncapabilityusers_alt;
    public static String menuitem_default_monitor;
    public static String menuitem_additional_monitor;
    
    /* User invites */
    public static String userinvite_title;
    public static String userinvite_topic;
    public static String userinvite_notavailable_error;
    public static String userinvite_missingplugin_error;
    
    /* Host views */
    public static String hostbar_application_title;
    public static String hostbar_desktop_title;
    public static String hostbar_frame_title;
    public static String hostbar_participants;
    public static String hostbar_controlnottaken;
    public static String hostbar_controltaken;
    
    public static String hostbar_stopbutton_alt;
    public static String hostbar_allowcontrol_alt;
    public static String hostbar_allowcontrolnotallowed_alt;
    public static String hostbar_stopallowcontrol_alt;
    public static String hostbar_switchsharing_alt;
    public static String hostbar_takencontrol_alt;
    public static String hostbar_noonecontrolling_alt;

    /* Host connection view */
    public static String hostprogress_title;
    public static String hostprogress_header;
    public static String hostprogress_subheader;
    public static String hostprogress_action;
    public static String hostprogress_cancelbutton;
    public static String hostprogress_serverunavailable_error;
    public static String hostprogress_joinfailed_error;
    public static String hostprogress_serverfull_error;
    public static String hostprogress_closebutton;
    
    /* Viewer invites */
    public static String viewerinvite_title;
    public static String viewerinvite_description;
    public static String viewerinvite_okbutton;
    public static String viewerinvite_cancelbutton;
    
    /* Viewer window */
    public static String viewerwindow_title;
    public static String viewerwindow_takecontrol_alt;
    public static String viewerwindow_releasecontrol_alt;
    public static String viewerwindow_takecontrolnotallowed_alt;
    public static String viewerwindow_takesnapshot_alt;
    public static String viewerwindow_sharedscreenviewer_alt;
    public static String viewerwindow_controlavailable;
    public static String viewerwindow_nowcontrolling;
    public static String viewerwindow_currentlycontrolling;
    
    /* Preferences */
    public static String prefs_title;
    /**
     * prefs_title and the four prefs_snapshot strings are used by the preferences page for its
     * title, group border, wrapped description, location label and browse button.
     */
    public static String prefs_snapshot_title;
    public static String prefs_snapshot_content;
    public static String prefs_snapshot_location_label;
    public static String prefs_snapshot_location_button;
    
    public static String error;
    public static String stopSharing;
    public static String productName;



    /**
     * Runs once when the class is first loaded, before any field can be read, so callers never
     * need to make an init call.
     */
    static
    {
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * Everything is static, so a private constructor keeps anyone from creating an instance.
     */
    private Messages()
    {
        // Prevents instantiation.
    }
}
