/*
 * Exposes the component's localized message texts as public static String fields, filled once when
 * the class is first loaded. The static initializer hands the class to Eclipse NLS, which reads
 * the properties bundle named by BUNDLE_NAME and assigns each field the value of the key with the
 * same name. Callers read the fields directly, so a new message needs both a field here and a
 * matching key in the bundle.
 */
package com.ibm.esupport.autopd.core.nls;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * Base name of the bundle, not a file path: NLS resolves it to messages.properties in this
	 * package, plus any locale variants present.
	 */
	private static final String BUNDLE_NAME = "com.ibm.esupport.autopd.core.nls.messages"; //$NON-NLS-1$

	/**
	 * Every message field must stay public, static and non-final so that NLS can assign it by
	 * reflection. Renaming a field changes the key it is read from.
	 */
	public static String E_OBTAIN_PROXY;

	public static String W_ALL_RELEASED_PRODUCTS;

	public static String W_RELEASED_PRODUCT_BUNDLE;

	public static String W_ALL_RELEASED_PRODUCT_BUNDLES;

	public static String W_ALL_SERVICE_PRODUCTS;

	public static String W_OBTAIN_PRODUCT_BEAN;

	public static String E_START_COLLECTION_FAILED;

	public static String E_STOP_COLLECTION_FAILED;

	public static String E_STATUS_REMOTE_FAILED;

	public static String E_SUBMIT_RESPONSE_FAILED;

	public static String E_OBTAIN_COLLECTION_FILES;

	public static String E_REMOVE_COLLECTION_INSTANCE;

	public static String E_REMOVE_COLLECTION_DATA;

	public static String E_IS_RUNNING;

	public static String E_REMOTE_PING;

	public static String E_OBTAIN_ACTIVE_INSTANCES;

	public static String E_OBTAIN_COMPLETED_INSTANCES;

	public static String E_LOCAL_START_FAIL;

	public static String E_LOCAL_OBTAIN_COLLECTION_FILES;

	public static String E_LOCAL_STOP_FAILED;

	public static String E_LOCAL_SUBMIT_RESPONSE_FAILED;

	public static String E_OBTAIN_LOCAL_COMPLETE_INSTANCES;

	public static String E_REMOVE_LOCAL_INSTANCE;

	public static String ANTSCRIPT_ACCESS_ERR;

	public static String UNEXPECTED_EXT_PARSING_ERR;

	public static String AUTOPDFILE_NOT_FOUND;

	public static String PREREQ_PLUGINS_NOT_DETERMINED;

	public static String UNKNOWN_RESOURCE;

	public static String UNKNOWN_BUNDLEID;

	public static String INVALID_ENTITYID;

	public static String PLUGIN_ID_NOT_DETERMINED;

	public static String BUNDLE_CLASSPATH_NOT_DETERMINED;

	public static String UNRESOLVED_RESOURCE;

	public static String W_INVALID_DIR_NAME;
	
	public static String E_ADD_FILE_STDCOLLECTOR;

	public static String W_IO_ADD_FILE_STDCOLLECTOR;
	
	public static String E_BUNDLE_LOC;	
	
	public static String E_CLOSE_ARCHIVE;	
	
	public static String E_CREATE_ARCHIVE;
	
	public static String E_EXPORT_AUTOPD;
	
	public static String E_EXPORT_COLLECTOR;
	
	public static String E_EXPORT_LAUNCHERS;

	public static String E_EXPORT_PLRT;
	
	public static String E_EXPORT_PREREQ;
	
	public static String E_EXPORT_PREREQ_PROD;
	
	public static String I_NL_BUNDLES_NOT_INSTALLED;
	
	public static String E_IO_CLOSE_ARCHIVE;
	
	public static String W_DIR_NOT_EXIST;
	
	public static String W_INVALID_DIR;
	
	public static String E_FRAGMENTS_NOT_FOUND;
	
	public static String W_XERCES_NOT_INSTALLED;
	
	/**
	 * These fields follow the same rules as the ones above. The missing blank lines make no
	 * difference to how they are loaded.
	 */
	public static String E_FIND_AUTOPD;
	public static String E_AUTH_FAILED;
	public static String E_NOT_ROOT;
	public static String E_SESSION_INVALID;
	public static String AUTOPDFILE_NOT_PARSE;
	public static String PLUGIN_VERSION_NOT_DETERMINED;
	
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}
}
