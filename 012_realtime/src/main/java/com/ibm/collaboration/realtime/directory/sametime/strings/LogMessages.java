/*
 * Holds the org-tree and directory log and trace texts for this package as public static String
 * fields. The static block runs once, when the class is first used. It has Eclipse NLS fill each
 * field with the value of the key of the same name in the bundle. Code elsewhere reads the fields
 * directly, or passes them to NLS.bind when a text takes arguments.
 */
package com.ibm.collaboration.realtime.directory.sametime.strings;

import org.eclipse.osgi.util.NLS;

/***************************************************************************
 * THIS FILE IS NOT NLSIZED! DO NOT ADD NON-ASCII CHARACTERS TO THIS FILE!
 ***************************************************************************/
public class LogMessages extends NLS {
    /**
     * The bundle name is this package's name plus ".logmessages", so the keys come from a
     * logmessages properties file inside this same package.
     */
    private static final String BUNDLE_NAME = LogMessages.class.getPackage().getName() + ".logmessages"; //$NON-NLS-1$

    /**
     * NLS matches keys to field names exactly, so renaming a field without renaming its key in the
     * properties file leaves the field without its text.
     */
    public static String SametimeDirectoryService_0;
    public static String info_SametimeDirectoryService_2;
    public static String SametimeDirectoryService_6;
    public static String info_SametimeUserInfoService_5;
    public static String info_contact_not_found;
    public static String info_group_not_found;
    
    /**
     * Used as the message of the IllegalStateException that BaseOrgTreeService.checkListeners
     * throws when no listener is registered.
     */
    public static String info_orgtree_no_listener;
    public static String warn_wait_exception;
    public static String warn_userinfo_unset;
    public static String warn_resolve_name_unknown;
    public static String warn_resolved_obj_unknown;
    public static String warn_userinfo_uri_unavail;
    public static String warn_userinfo_not_in_session;
    public static String warn_exNotifyingGroupSizeListener;
    /**
     * Filled in by NLS.bind with the class name of the listener that threw while it was being
     * notified.
     */
    public static String warn_orgtree_unhandled_exception;
    public static String warn_orgtree_root_failed;
    /**
     * LocalOrgTreeService binds the parent node id into this text when a children query fails; the
     * next field takes the contact id in the same way.
     */
    public static String warn_orgtree_get_children_failed;
    public static String warn_orgtree_get_path_to_contact_failed;
    public static String err_userinfo_notavail;
    public static String err_st_svcs_notavail;
    public static String err_resolve_event_exception;
    public static String err_resolveconflict_event_exception;
    public static String err_resolve_failed;
    public static String err_userinfo_lookup_exception;
    public static String err_userinfo_query_failed;
    public static String err_userinfo_failed_connect;
    public static String err_userinfo_failed_doc;
    public static String err_userinfo_failed_parser;
    public static String err_userinfo_failed_unavail;
    public static String err_userinfo_failed_user;


    public static String trace_groupquery_failed;
    public static String trace_groupquery_success;
    public static String trace_groupsizelookup;
    public static String trace_groupsizelookup_failed;
    public static String trace_groupsizelookup_success;
    
    public static String trace_resolved;
    public static String trace_resolve_conflict;
    public static String trace_resolve_failed;
    public static String trace_userinfo_servlet_uri;
    public static String trace_userinfo_string_field;
    public static String trace_userinfo_img_field;

    public static String info_exNotifyingListener;
    public static String SametimeLookupUsingBlueAdapter;
    
    /**
     * Bound with the chosen OrgTreeService object and logged at FINE after the factory creates a
     * service for a session.
     */
    public static String orgtree_service_name;
    
    public static String warn_remoteOrgTreeQueryFailedNoChannelService;
    public static String warn_failurePreparingClientOrgTreeQueryMsg;
    public static String err_failedToOpenOrgTreeServiceChannel;
    public static String err_unexpectedErrorReadingOrgTreeSvcMsg;
    
    public static String str_component_id;
    
    static {
        // initialize resource bundles
        NLS.initializeMessages(BUNDLE_NAME, LogMessages.class);
    }
}
