/*
 * Holds the localized message texts of this UI plug-in as public static String fields, filled once
 * from a properties bundle when the class is first initialized. Eclipse's NLS support reads the
 * bundle named by BUNDLE_NAME and copies each entry into the field whose name equals its key.
 * Callers then simply read a field such as Messages.COMPOSITE_IS_NULL. No setup call is needed:
 * reading any field first initializes the class, which runs the static block before the value is
 * returned.
 */
package com.ibm.esupport.managers.ui.internal.nls;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * Base name resolved through the class loader, so the texts live in messages.properties in
	 * this same package; locale-specific variants such as messages_fr.properties are tried before
	 * the plain file.
	 */
	private static final String BUNDLE_NAME = "com.ibm.esupport.managers.ui.internal.nls.messages"; //$NON-NLS-1$
	/**
	 * Each field stays public, static and non-final because NLS assigns it by reflection. A field
	 * whose key is absent from the bundle gets a placeholder text naming the key instead of null.
	 * Renaming a field means renaming its key to match exactly, case included.
	 */
	public static String COMPOSITE_IS_NULL;
	public static String LABEL_NOT_SET;
	public static String COMPOSITE_NOT_SET;
	public static String MenuHelper_FAILED_TO_AUTHENTICATE;
	public static String MenuHelper_UNABLE_TO_DETERMINE_HOST;
	public static String MenuHelper_UNAUTHORIZED;
	public static String ViewerCoreException;
	public static String ViewerRuntimeException;
	public static String RMRegistrationJob_UNEXPECTED_REGISTRATION_ERROR;
	public static String SHELL_NOT_SET;
	public static String COULD_NOT_LOAD_ICONS;
	public static String TopologyManagerFolderView_FAILED_AUTHENTICATE_REMOTE_HOST;
	public static String UNABLE_TO_ACCESS_AGENT_ROOT_DIRECTORY;
	public static String ERROR_UPDATING_VIEW;
	public static String ERROR_MENU_ACTION;
	public static String TopologyFolderContentProvider_FAILED_TO_GET_CHILDREN;
	public static String TopologyFolderContentProvider_ERROR_GETTING_REMOTE_FS;
	public static String TopologyManagerPreferencePage_CAUGHT_EXCEPTION;
	public static String TopologyManagerUIHelper_ERROR_GETTING_REMOTE_FS;
	public static String TopologyFolderContentProvider_ERROR_CHECKING_REMOTE_FILE_SYSTEM;
	public static String MenuHelper_FAILED_TO_TRANSFER_FILE;
	public static String MenuHelper_ERROR_IMPORTING_CASE;
	public static String MenuHelper_ERROR_EXPORTING_CASE;
	public static String MenuHelper_FAILED_TO_COPY_PASTE_NOTE;
	public static String MenuHelper_FAILED_TO_COPY_PASTE_CONTAINER;
	public static String MenuHelper_NO_CASE_OBJECTS_ON_CLIPBOARD;
	public static String ArtifactSelectionWidget_CANNOT_BE_DISPLAYED;
	public static String ResourceManagementUIHelper_INVALID_LISTENER_STATE;
	public static String ResourceManagementUIHelper_ERROR_DURING_ARTIFACT_XFER;
	public static String TopologyManagerPlugin_CAUGHT_EXCEPTION;
	public static String TopologyManagerPreferencePage_REGISTRATION_JOB_ERROR;
	public static String TopologyManagerPreferencePage_REGISTRATION_JOB_SUCCESS;
	public static String COMMAND_EXCEPTION;
	public static String CASE_VIEW_EXCEPTION;

	/**
	 * Grouping and blank lines carry no meaning to NLS, which matches purely by field name, so
	 * entries may be added anywhere in the class.
	 */
	public static String DirectoryAccessDenied;
	public static String DirectoryDoesNotExist;
	public static String DriectoryPromptTitle;
	public static String TOPOLOGY_VIEW_EXCEPTION;
	public static String ERROR_WHILE_LISTING_NODES;
	public static String MenuHelper_ERROR_CREATING_NEW_ESA_AGENT;
	public static String WrappedSelectionProvider_SELECTION_LISTENER_EXCEPTION;
	public static String INVALID_ZIP_FILE;
	public static String ERROR_READING_ZIP_FILE;
	public static String FAILED_TO_EXTRACT_FILE;
	public static String FAILED_TO_IMPORT_ARCHIVE_FILE;
	public static String FAILED_TO_CREATE_TMP_DIR;
	public static String FAILED_TO_DELETE_TMP_DIR;
	public static String MISSING_TIVGUID;
	public static String TivGuidErrorLabel;
	
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private so the class serves only as a holder of static texts and is never instantiated.
	 */
	private Messages() {
	}
}
