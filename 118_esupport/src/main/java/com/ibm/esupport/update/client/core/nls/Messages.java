/*
 * Holds localized message texts as public static String fields that Eclipse NLS fills from a
 * properties bundle when the class is initialized. The static block calls NLS.initializeMessages
 * with BUNDLE_NAME, which matches each field to the bundle key of the same name. Callers then read
 * the fields directly or pass them to NLS.bind, as UpdateSiteData does with
 * MissingValidUpdateSiteMessage and a file path.
 */
package com.ibm.esupport.update.client.core.nls;

import org.eclipse.osgi.util.NLS;

public final class Messages extends NLS {
    
	
	/**
	 * Base name of the bundle: NLS looks for messages.properties in this package, plus
	 * locale-suffixed variants such as messages_fr.properties chosen by the current locale.
	 */
	private static final String BUNDLE_NAME = "com.ibm.esupport.update.client.core.nls.messages"; //$NON-NLS-1$
	
	/**
	 * Private so the class serves only as a holder of static fields and is not instantiated from
	 * outside.
	 */
	private Messages()
    {
    }
    
    /**
     * Each field stays public, static and non-final so NLS can assign it by reflection; its name
     * is the lookup key, so renaming a field without renaming the bundle key leaves it without its
     * text.
     */
    public static String ISAUpdateManagerStatus_IO_Exception;
    public static String ISAUpdateManagerStatus_Missing_Error;
    public static String ISAUpdateManagerStatus_No_Valid_Update_Site;
    public static String DEFAULT_STATUS_MESSAGE;
    public static String UNKNOWN_STATUS_MESSAGE;
    
    /**
     * Field order and blank-line grouping have no effect on loading, since NLS matches by name
     * rather than by position.
     */
    public static String ISAConfiguredSite_invalid_site;
    public static String ISA_UM_INITIALIZED_SUCCESS;
    public static String ISA_UM_INITIALIZED_FAILURE;
    public static String ISA_UM_UNABLE_TO_FIND_BUNDLE;
    public static String ISA_UM_MISSING_KEY_UM_FILE; 
    public static String ISA_PROV_UNABLE_TO_CREATE_SERV;
	
    public static String ISA_LOCAL_ADD_CONFIGURED_SITE_FAIL;
    public static String ISA_LOCAL_ADD_CONFIGURED_SITE_SUCCESS; 
    public static String ISA_LOCAL_ADD_LINKED_CONF_SITE_SUCCESS;
    public static String ISA_LOCAL_ADD_LINKED_CONF_SITE_FAIL; 
    public static String ISA_LOCAL_REMOVE_CONFIGURED_SITE_SUCCESS;
    public static String ISA_LOCAL_REMOVE_CONFIGURED_SITE_FAIL;  
    
    /**
     * Reading any field, this one included, triggers class initialization first, so the static
     * block has run before the value is returned.
     */
    public static String ISA_INSTANCE_NOT_INITIALIZED;
    
    public static String ISA_LOCAL_NULL_DIRECTORY; 
    public static String ISA_LOCAL_INVALID_DIRECTORY; 
	
    public static String ISA_LOCAL_NUMBER_CONFIGURED_SITES; 
    public static String ISA_LOCAL_NUMBER_CONFIGURED_SITES_VALID;
    public static String ISA_LOCAL_NO_VALID_CONFIGURED_SITES;  
    public static String ISA_LOCAL_EXCEPTION_INIT_LOCAL_SITE; 
	
    public static String ISA_LOCAL_TOTAL_NUMBER_OF_VALID_FEATURES;
    public static String ISA_LOCAL_INVALID_LOCAL_FEATURE; 
	
    public static String MissingValidPropertyUpdateSiteMessage;
    /**
     * UpdateSiteData binds this with one argument, the absolute path of the site file, so a {0}
     * placeholder in the bundle text becomes that path; without a placeholder the path is dropped
     * from the message.
     */
    public static String MissingValidUpdateSiteMessage;
    public static String ISA_LOCAL_INS_NULL_FEATURE;
    public static String ISA_LOCAL_UNINS_NULL_FEATURE; 
    
    public static String ISA_REMOTE_INVALID_URL_NULL;
    public static String ISA_REMOTE_INVALID_URL; 
    public static String ISA_REMOTE_INVALID_URL_NOT_INIT;
    public static String ISA_REMOTE_INVALID_URL_NULL_LOCATION;
    public static String ISA_REMOTE_INVALID_URL_NULL_PROTOCOL;
    public static String ISA_REMOTE_INVALID_ECLIPSE_SITE; 
	
    public static String ISA_REMOTE_SITE_INITIALIZED;
    public static String ISA_REMOTE_SITE_INITIALIZATION_FAILED; 
    public static String ISA_SITEXML_ISASITE_XML_MISMATCH; 
    public static String ISA_REMOTE_INVALID_FEATURE;
	
    public static String ISA_REMOTE_UNABLE_TOLOCATE_PROPS; 
    public static String ISA_UNABLE_LOCATE_DOC_FILE; 
    public static String ISA_REMOTE_NUMBER_OF_FEATURES; 
    public static String ISA_FEATURE_ERROR_UNEX_ERROR; 
    public static String ISA_FEATURE_CORE_EX_INIT_FEATURE; 
	
    public static String ISA_FEATURE_SIMPLE_TYPE_INVALID;
    public static String ISA_FEATURE_COMBINATION_TYPE_INVALID;
    public static String ISA_FEATURE_COMBINATION_TYPE_NUMBER;
    public static String ISA_FEATURE_SIMPLE_TYPE_NULL;
    public static String ISA_LOCAL_INVALID_LOCATION;
	
    public static String ISA_LOCAL_ERROR_READING_STATUS; 
    public static String ISA_INSTALL_FEATURE_SUCCESSFUL;
    public static String ISA_UNINSTALL_FEATURE_SUCCESSFUL;
    public static String ISA_INSTALL_FEATURE_FAILED;
    public static String ISA_UNINSTALL_FEATURE_FAILED; 
	
    public static String ISA_PREF_INVALID_PROTOCOL_LOCATION_NULL;
    public static String ISA_PREF_INVALID_PROTOCOL_EMPTY;
    public static String ISA_PREF_INVALID_UPDATE_SITE;
    public static String ISA_REMOTE_SITE_SUCCESSFULY_ADDED; 
    public static String ISA_REMOTE_SITE_SUCCESSFULY_REMOVED;
    public static String ISA_REMOTE_SITE_ADDITION_FAILED; 
    public static String ISA_REMOTE_SITE_REMOVAL_FAILED; 
    public static String ISA_NULL_FEATURE_RETURNED; 
    public static String ISA_VERSION_IDENTIFIER_INVALID;
    public static String ISA_FEATURE_INVALID_LICENSE;
    public static String ISA_FEATURE_INVALID_DESCRIPTION;
    public static String ISA_FEATURE_INVALID_DESCRIPTION_URL;
	
    public static String ISA_FEATURE_INVALID_LICENSE_URL_TEXT;
    public static String ISA_FEATURE_INVALID_DESCRIPTION_URL_TEXT;
    public static String ISA_FEATURE_INVALID_COPYRIGHT_URL_TEXT; 
    public static String ISA_INCLUDES_ERROR;
    public static String ISA_FEATURE_REFERENCE_ERROR; 
    public static String ISA_FEATURE_REFERENCE_ERROR1;
	
    public static String ISA_CATEGORY_MORE_THAN_ONE; 
    public static String ISA_CATEGORY_NOT_CATEGORIZED;
    public static String ISA_FEATURE_DUPLICATE; 
	
    public static String ISA_ISAXML_EXCEPTION; 
    public static String ISA_ISAXML_MISSING; 
    public static String ISA_PROV_FEATURES_TO_INSTALL;
    public static String ISA_INSTALL_FEATURES_FAILED;
    public static String ISA_LOCAL_CONFIGURED_SITE_ADDED; 
    public static String ISA_LOCAL_CONFIGURED_SITE_NOT_ADDED;
    public static String ISAREQUIRED_REFERENCE_COMPATIBLE_MESSAGE;
    public static String ISAREQUIRED_REFERENCE_PERFECT_MESSAGE; 
    public static String ISAREQUIRED_REFERENCE_GREATEROREQUAL_MESSAGE; 
    public static String ISAREQUIRED_REFERENCE_EQUIVALENT_MESSAGE; 
    /**
     * Bundle keys without a matching field here cannot be reached through this class, and fields
     * without a bundle key get NLS's missing-message text rather than staying null.
     */
    public static String ISA_PROV_FEATURES_INSTALLED_SUCCESSFULLY; 
    
    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

  
}
