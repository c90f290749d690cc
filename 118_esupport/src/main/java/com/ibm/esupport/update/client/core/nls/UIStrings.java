/*
 * Holds user-interface strings as public static String fields that Eclipse NLS fills from the
 * ui_strings bundle in this package when the class is initialized. It works like Messages but
 * reads a separate bundle, so a key placed in the wrong properties file leaves its field without
 * its text.
 */
package com.ibm.esupport.update.client.core.nls;

import org.eclipse.osgi.util.NLS;

public final class UIStrings extends NLS{

	/**
	 * NLS resolves this base name to ui_strings.properties and its locale variants, such as
	 * ui_strings_de.properties, on the class path.
	 */
	private static final String BUNDLE_NAME = "com.ibm.esupport.update.client.core.nls.ui_strings"; //$NON-NLS-1$
	
	/**
	 * Private constructor: the class is only a holder for static fields.
	 */
	private UIStrings()
    {
    }
    
 
         
    /**
     * NLS assigns each field by reflection, matching field name to bundle key, so fields must stay
     * public, static and non-final, and a rename must happen in both places.
     */
    public static String ISAConfiguredSite_uninstalling_feature;
    public static String ISAConfiguredSite_Interrupted_Operation;
    public static String ISAConfiguredSite_installing_features;
    public static String ISAConfiguredSite_Error_installing_features;
    public static String ISAConfiguredSite_installing_feature;
    public static String ISALocalSite_retrieve_local_information_installed_features;
    public static String ISAConfiguredSite_Read_installed_features;
    public static String ISALocalSite_retrieve_features_from_eclipse_manifest;
    public static String ISALocalSite_retrieve_features_from_isa_site_manifest;
    public static String ISALocalSite_reading_feature_information; 
    public static String ISALocalSite_connecting_to_remote_site;
    public static String ISALocalSite_connecting_to_Initializing_site; 
    public static String ISALocalSite_completed_initialization_of_remote_site;
	
    /**
     * Grouping by blank lines is only for reading; NLS ignores field order.
     */
    public static String ISAUpdateManagerStatus_Invalid_Format;
    public static String ISAUpdateManagerStatus_Invalid_Data;
    public static String ISARemoteConnection_IOExceptionMessage; 
    public static String ISARemoteConnection_NO_Valid_Update_Site_Found; 
	
    public static String Deselect_Requires_On_Install_Message_Feature;
    public static String Deselect_Requires_On_Install_Message_Brand;
    public static String Missing_Requires_On_Install_Message_Feature; 
    public static String Missing_Requires_On_Install_Message_Brand; 
    public static String Deselect_Requires_On_Install_Suggestion_Feature;
    public static String Deselect_Requires_On_Install_Suggestion_Brand;
    public static String Missing_Requires_On_Install_Suggestion_Feature; 
    public static String Missing_Requires_On_Install_Suggestion_Brand;
	
    public static String Missing_Requires_On_Install_Message_Components;
    public static String Deselect_Requires_On_Install_Message_Components;
	
    public static String Deselect_Requires_On_Install_Suggestion_Components;
    public static String Missing_Requires_On_Install_Suggestion_Components;
	
    public static String Cannot_Uninstall_IBM_Support_Assistant_Reason; 
    public static String Cannot_Uninstall_IBM_Support_Assistant_Suggestion;
    public static String Uninstall_Plugin_invalidate_Configuration_Reason;
    public static String Uninstall_Plugin_invalidate_Configuration_Suggestion; 
	
    public static String Missing_IBM_Support_Assistant_Feature_From_Configuration_Message; 
    public static String Missing_IBM_Support_Assistant_Feature_From_Configuration_Suggestion; 
    public static String Required_Features_Missing_From_Configuration_Message;
    public static String Required_Features_Missing_From_Configuration_Suggestion; 
	
    /**
     * For a text with {0}-style placeholders, NLS.bind fills them in argument order; reading the
     * field alone returns the placeholders unchanged.
     */
    public static String ISA_PREF_INVALID_URL_MISSING_SITE_XML;
    public static String ISA_PREF_INVALID_URL_PROTOCOL;
    public static String ISA_PREF_INVALID_URL_PROTOCOL_LOCATION;
    public static String ISA_PREF_INVALID_URL_EMPTY_LOCATION; 
    public static String ISA_PREF_INVALID_URL_NULL; 
    public static String ISA_PREF_INVALID_URL_ADDRESS;
    public static String ISA_PREF_VALID_URL_WITH_FEATURES; 
	
    public static String ISA_UM_UNINSTALLING_FEATURE; 
    public static String ISA_UM_INSTALLING_FEATURE; 
    public static String FindNewAddOns;
    public static String ISA_REMOTE_SITE_LOCATING; 
    public static String STATUS_COMPLETED;
    public static String STATUS_FAILED;
    /**
     * The static block runs on first access to any field of this class, so field reads happen only
     * after NLS has assigned them.
     */
    public static String STATUS_INFORMATION;
	
    public static String Deselect_Requires_On_Install_Mismatch_Feature;
    public static String Deselect_Requires_On_Install_Mismatch_Suggestion_Feature; 
	
    public static String Select_Requires_On_Install_Mismatch_Feature;
    public static String Select_Requires_On_Install_Mismatch_Suggestion_Feature;
	
    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, UIStrings.class);
    }

}
