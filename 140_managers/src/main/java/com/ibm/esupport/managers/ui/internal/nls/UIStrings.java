/*
 * Supplies the display texts of this plug-in as public static String fields loaded from the
 * ui_strings properties bundle. The static block passes the class to NLS.initializeMessages, which
 * matches each bundle key to the field of the same name. It assigns each text once, at class
 * initialization, for the locale in effect at that time. Callers read the fields directly, and the
 * first such read triggers the loading.
 */
package com.ibm.esupport.managers.ui.internal.nls;

import org.eclipse.osgi.util.NLS;

public class UIStrings extends NLS {
	/**
	 * Resolved as ui_strings.properties in this package, with locale variants searched first. This
	 * bundle is separate from the one Messages loads, so a key added to one file is not seen by
	 * the other class.
	 */
	private static final String BUNDLE_NAME = "com.ibm.esupport.managers.ui.internal.nls.ui_strings"; //$NON-NLS-1$
	/**
	 * Field names double as bundle keys, case included. NLS requires them to be public, static and
	 * not final, and a key missing from the file leaves a placeholder text naming the key in place
	 * of a translation.
	 */
	public static String ArtifactSelectionWidget_CURRENT_CASE;
	public static String ArtifactStoragePreferencePage_ARTIFACT_HOME_LABEL;
	public static String ArtifactStoragePreferencePage_PREFS_PAGE_DESCRIPTION;
	public static String CaseIncidentFolderSelectionWidget_CANCEL;
	public static String CaseIncidentFolderSelectionWidget_CASE_NAME_ALREADY_EXISTS;
	public static String CaseIncidentFolderSelectionWidget_INCIDENT_NAME_CANNOT_BE_EMPTY;
	public static String CaseIncidentFolderSelectionWidget_FOLDER_NAME_CANNOT_BE_EMPTY;
	public static String CaseIncidentFolderSelectionWidget_CREATE_CASE;
	public static String CaseIncidentFolderSelectionWidget_CREATE_INCIDENT;
	public static String CaseIncidentFolderSelectionWidget_CREATE_FOLDER;
	public static String CaseIncidentFolderSelectionWidget_CREATE_NEW_CASE;
	public static String CaseIncidentFolderSelectionWidget_CREATE_NEW_INCIDENT;
	public static String CaseIncidentFolderSelectionWidget_CREATE_NEW_FOLDER;
	public static String CaseIncidentFolderSelectionWidget_INCIDENT_ALREADY_EXISTS;
	public static String CaseIncidentFolderSelectionWidget_FOLDER_ALREADY_EXISTS;
	public static String CaseIncidentFolderSelectionWidget_LABEL_NEW_CASE_NAME;
	public static String CaseIncidentFolderSelectionWidget_LABEL_NEW_INCIDENT_NAME;
	public static String CaseIncidentFolderSelectionWidget_LABEL_NEW_FOLDER_NAME;
	public static String CaseIncidentFolderSelectionWidget_OK;
	public static String LocalArtifactDetailsView_UNKNOWN;
	/**
	 * A numeric suffix makes no difference to the lookup: the properties file must contain
	 * MenuHelper_28 verbatim for this field to get its text.
	 */
	public static String MenuHelper_28;
	public static String MenuHelper_MULTIPLE_FILES;
	public static String PreferenceConstants_PREFS_PAGE_DESCRIPTION;
	/**
	 * Even where a name suggests a host, credential or number such as a timeout, the value is a
	 * String taken from the translatable bundle; any caller that needs another type must parse or
	 * check it itself.
	 */
	public static String PreferenceInitializer_DEFAULT_LOCALHOST;
	public static String PreferenceInitializer_DEFAULT_PASSWORD;
	public static String PreferenceInitializer_DEFAULT_USERNAME;
	public static String PreferenceInitializer_DEFAULT_FEATURE;
	public static String PreferenceInitializer_ISAUSER_FEATURE;
	public static String PreferenceInitializer_DEFAULT_TIMEOUT;
	public static String RemoteArtifactBrowse_TASK_NAME_REMOTE_DOWNLOAD;
	public static String ResourceManagementUIHelper_TRANSFERRING_ARTIFACTS;
	/**
	 * Unprefixed names like NODE share one flat namespace with the prefixed ones. A Java class
	 * cannot declare two fields of the same name, so each key appears only once here even if
	 * several screens read it.
	 */
	public static String NODE;
	public static String PORT;
	public static String FILE_NAME;
	public static String FILE_SIZE;
	public static String LAST_MODIFIED;
	public static String TopologyFileLabelProvider_UNKNOWN;
	public static String TopologyManagerPreferencePage_AGENT_MGR_HOSTNAME;
	public static String TopologyManagerPreferencePage_AGENT_MGR_PORT;
	public static String TopologyManagerPreferencePage_RM_PASSWORD;
	public static String TopologyManagerPreferencePage_RM_USERNAME;
	public static String TopologyManagerPreferencePage_ENABLE_REMOTE_ACCESS;
	public static String TopologyManagerPreferencePage_RUN_IN_BACKGROUND;
	public static String TopologyManagerPreferencePage_REGISTER_LABEL;
	public static String TopologyManagerPreferencePage_AGENT_CONNECT_TIMEOUT;
	public static String NOT_APPLICABLE;
	public static String UpdateJob_TASK_NAME_DOWNLOADING_FILES;
	public static String WINDOW_TITLE;
	public static String COLUMN_TITLE_PRIVATE;
	public static String COLUMN_TITLE_NAME;
	public static String COLUMN_TITLE_SIZE;
	public static String COLUMN_TITLE_LAST_MODIFIED;
	public static String COLUMN_TITLE_MESSAGE;
	public static String COLUMN_TITLE_DATE;
	/**
	 * These menu captions are independent of the MenuBarAction_ labels in PluginStrings, which
	 * come from the plug-in's own resource bundle through a different lookup; editing one
	 * properties file does not change the other set.
	 */
	public static String MENU_NEW_CASE;
	public static String MENU_IMPORT_CASE;
	public static String MENU_NEW_INCIDENT;
	public static String MENU_NEW_FOLDER;
	public static String MENU_NEW_NOTE;
	public static String MENU_IMPORT_ARTIFACT;
	public static String MENU_EXPORT_CASE;
	public static String MENU_COPY_FILELOC_TO_CLIPBOARD;
	public static String MENU_OPEN_IN_ARCHIVE_VIEWER;
	public static String MENU_COPY;
	public static String MENU_PASTE;
	public static String MENU_RENAME;
	public static String MENU_DELETE;
	public static String OK;
	public static String CANCEL;
	public static String ADD_TO;
	public static String TABLE_TITLE;
	public static String CONFIRM_DELETE;
	public static String CONFIRM_DELETE_TITLE;
	public static String MESSAGE_TITLE;
	public static String ERROR_TITLE;
	public static String ACTION_CANCELLED;
	public static String NOT_YET_IMPLEMENTED;
	public static String MENU_REFRESH;
	public static String MENU_SHOW_SOFTWARE_INVENTORY;
	public static String MENU_ADD_TO;
	public static String MENU_IMPORT_ESA_AGENT_LIST;
	public static String MENU_EXPORT_ESA_AGENT_LIST;
	public static String MENU_ADMINISTER_AGENT;
	public static String MENU_REMOVE_ESA_AGENT;
	public static String NEW_CASE_NAME;
	public static String CREATE_NEW_CASE;
	public static String CREATE_IN;
	public static String NEW_FOLDER_NAME;
	public static String CREATE_NEW_FOLDER;
	public static String CASE_NAME;
	public static String NEW_INCIDENT_NAME;
	public static String CREATE_NEW_INCIDENT;
	public static String DIRECTORY;
	public static String SELECT_DIRECTORY;
	public static String NEW_NOTE_NAME;
	public static String NEW_NOTE_TEXT;
	public static String CREATE_NEW_NOTE;
	public static String REMOTE_BROWSE_DIALOG;
	public static String OLD_NAME;
	public static String NEW_NAME;
	public static String RENAME;
	public static String UNKNOWN;
	public static String TOPOLOGY_MANAGER_TITLE;
	public static String AGENT_VIEW_GROUP_TITLE;
	public static String AGENT_VIEW_NODE_NAME;
	public static String AGENT_VIEW_IP;
	public static String AGENT_VIEW_PORT;
	public static String AGENT_VIEW_STATUS;
	public static String AGENT_VIEW_RUNNING;
	public static String AGENT_VIEW_STOPPED;
	public static String LOCAL_ARTIFACT_VIEW_GROUP_TITLE;
	public static String LOCAL_ARTIFACT_VIEW_NAME;
	public static String LOCAL_ARTIFACT_VIEW_TIMESTAMP;
	public static String LOCAL_ARTIFACT_VIEW_ORIGINAL_NODE;
	public static String LOCAL_ARTIFACT_VIEW_ORIGINAL_PATH;
	public static String LOCAL_ARTIFACT_VIEW_FILE_TYPE;
	public static String LOCAL_ARTIFACT_VIEW_LOCAL_PATH;
	public static String LOCAL_FOLDER_VIEW_TITLE;
	public static String NODE_VIEW_GROUP_TITLE;
	public static String NOTE_VIEW_TITLE;
	public static String NOTE_NAME;
	public static String NOTE_TEXT;
	public static String REMOTE_FILE_VIEW_PATH;
	public static String REMOTE_FILE_VIEW_TITLE;
	public static String REMOTE_DIRECTORY_VIEW_TITLE;
	public static String INCIDENT_VIEW_DESCRIPTION;
	public static String INCIDENT_VIEW_NAME;
	public static String INCIDENT_VIEW_TITLE;
	public static String CASE_VIEW_TITLE;
	public static String CASE_VIEW_HISTORY;
	public static String UPDATE;
	public static String UNDO;
	/**
	 * Field order is irrelevant to loading, since NLS matches by name, so new entries can go
	 * anywhere in the class.
	 */
	public static String TopologyManagerPreferencePage_REGISTERING_RM;
	public static String ADD_TO_CASE_TITLE;
	public static String CANNOT_COPY_CASES;
	public static String SAVE_AS;
	public static String NEW_ESA_AGENT;
	public static String HOSTNAME_OR_IP_ADDRESS;
	public static String DESCRIPTION;
	public static String ENTER_VALID_HOSTNAME;
	public static String ENTER_VALID_PORT_NUMBER;
	public static String HOST_NOT_FOUND;
	public static String IP_COLON;
	public static String PORT_COLON;
	public static String DESCRIPTION_COLON;
	public static String MenuHelper_ERROR_EXPORTING_AGENT_LIST;
	public static String MenuHelper_ERROR_REMOVING_AGENT;
	public static String MenuHelper_ERROR_ADMINISTER_AGENT;
	public static String MenuHelper_CONFIRM_DELETE_AGENT;
	public static String MenuHelper_NOT_AN_ESA_AGENT;
	public static String MenuHelper_NOT_AN_AGENT;
	public static String MenuHelper_ONE_AGENT;
	public static String MenuHelper_AGENT_REMOVED;
	public static String MenuHelper_FILESYSTEM_ERROR_IMPORT;
	public static String MenuHelper_FILESYSTEM_ERROR_EXPORT;
	public static String MenuHelper_NOT_AGENTS;
	public static String MENU_OPEN;
	public static String ZIP_DLG_TITLE;
	public static String FAILED_TO_READ_FILE;
	public static String IMPORT_CASE_FROM_FILE;
	public static String ISAAdmin;
	public static String ISAUser;
	public static String COLUMN_TOOLTIPS_PRIVATE;
	public static String COLUMN_TOOLTIPS_NAME;
	public static String COLUMN_TOOLTIPS_SIZE;
	public static String COLUMN_TOOLTIPS_LAST_MODIFIED;
	public static String FILTER;
	public static String CASE_EXPORT_DLG_TITLE;
	public static String CASE_EXPORT_DLG_TEXT;
	public static String CASE_EXPORT_COPY_TO_CLIPBOARD_QUESTION;
	public static String YES;
	public static String NO;
	public static String CAUSE;
	public static String NO_FILES_SELECTED;
	public static String CASE_NAME_ALREADY_EXISTS;
	public static String REGISTRATION_PROMPT_MESSAGE;
	public static String CLOSE;
	/**
	 * NLS stores the raw text unchanged; any placeholder such as {0} in a value stays in the
	 * string until a caller substitutes it, for example with NLS.bind.
	 */
	public static String REMOTE_CASE_FAILED_TO_LOAD;
	public static String CASE_SELECT;
	public static String CASE_SELECT_TOOLTIP;
	public static String CASE_SELECT_SELECTCASE;
	public static String CASE_SELECT_MSG;
	public static String EXTRACT_ZIP_FILE;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, UIStrings.class);
	}

	/**
	 * Declared after the static block yet still filled: NLS sets these by reflection during that
	 * block, and the declarations carry no initializer that could run later. Adding one, even =
	 * null, here would erase the loaded text.
	 */
	public static String TopologyManagerPreferencePage_RM_AM;

	public static String TopologyManagerPreferencePage_RM_USERID;

	public static String RetrieveAgentsJob_JobName;

	/**
	 * Private so the class serves only as a holder of static texts and is never instantiated.
	 */
	private UIStrings() {
	}
}
