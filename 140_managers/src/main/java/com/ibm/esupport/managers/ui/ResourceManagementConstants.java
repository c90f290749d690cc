/*
 * Shared constants for the resource management UI. These are string keys for data stored on tree
 * items, integer indexes into the icon array, entity type codes that pick a context menu, and menu
 * action IDs. The icon indexes must stay in the same order as the icon paths loaded by
 * ResourceManagementUIHelper, and the type codes double as indexes into the menu array passed to
 * updateMenu.
 */
package com.ibm.esupport.managers.ui;

import com.ibm.esupport.managers.ui.internal.nls.UIStrings;

public interface ResourceManagementConstants {

	// Identifier for display state properties.
	public static final String AGENT_DISPLAY_STATE_PROPERTY = "com.ibm.esupport.managers.ui.displayState";

	/**
	 * Interface fields are implicitly public static final, so this is visible like the others.
	 */
	static final String UNKNOWN = UIStrings.UNKNOWN;

	/**
	 * These strings are used as setData keys on tree items. Case and folder items store their
	 * closed and opened images under them, and the expand and collapse listeners read them back.
	 */
	public static final String ICON_CASE_OPENED = "ICON_CASE_OPENED";
	public static final String ICON_CASE_CLOSED = "ICON_CASE_CLOSED";
	public static final String ICON_FOLDER_OPENED = "ICON_FOLDER_OPENED";
	public static final String ICON_FOLDER_CLOSED = "ICON_FOLDER_CLOSED";
	public static final String ICON_FILE = "ICON_FILE";
	public static final String ICON_INCIDENT = "ICON_INCIDENT";
	public static final String ICON_NODE = "ICON_NODE";
	public static final String ICON_AGENT = "ICON_AGENT";
	public static final String ICON_REMOTE_AGENT = "ICON_REMOTE_AGENT";
	public static final String ICON_NOTE = "ICON_NOTE";
	/**
	 * Indexes into the icon array, in the same order as iconsLocations in
	 * ResourceManagementUIHelper. For example, index 2 is the open folder image and index 4 is the
	 * file image.
	 */
	public static final int ICON_CASE_OPENED_INT = 0;
	public static final int ICON_CASE_CLOSED_INT = 1;
	public static final int ICON_FOLDER_OPENED_INT = 2;
	public static final int ICON_FOLDER_CLOSED_INT = 3;
	public static final int ICON_FILE_INT = 4;
	public static final int ICON_INCIDENT_INT = 5;
	public static final int ICON_NODE_INT = 6;
	public static final int ICON_AGENT_INT = 7;
	public static final int ICON_REMOTE_AGENT_INT = 8;
	public static final int ICON_NOTE_INT = 9;
	/**
	 * Values for the type argument of createTreeItem. Any other value is treated like
	 * ICON_FILE_TYPE.
	 */
	public static final int ICON_CASE_TYPE = 0;
	public static final int ICON_FOLDER_TYPE = 1;
	public static final int ICON_FILE_TYPE = 2;
	public static final int ICON_UNCHECKED = 10;
	public static final int ICON_CHECKED = 11;
	/**
	 * Key under which createTreeItem stores CASE, FOLDER or FILE on each item.
	 */
	public static final String ICON_TYPE = "ICON_TYPE";
	public static final String CASE = "CASE";
	public static final String FOLDER = "FOLDER";
	public static final String FILE = "FILE";
	public static final String KEY_TYPE = "type";
	public static final String KEY_OBJECT = "object";

	// Types of the entity an item comes from.
	public static final int TYPE_UNKNOWN = 0;
	/**
	 * updateMenu uses each of these values, from 1 to 11, directly as an index into its menu
	 * array, so that array needs at least 12 entries. TYPE_UNKNOWN (0) selects no menu.
	 */
	public static final int TYPE_UNKNOWN_CASE = 1;
	public static final int TYPE_UNKNOWN_TOPOLOGY = 2;
	public static final int TYPE_CASE = 3;
	public static final int TYPE_INCIDENT = 4;
	public static final int TYPE_LOCAL_FOLDER = 5;
	public static final int TYPE_LOCAL_ARTIFACT = 6;
	public static final int TYPE_NOTE = 7;
	public static final int TYPE_NODE = 8;
	public static final int TYPE_AGENT = 9;
	public static final int TYPE_REMOTE_FOLDER = 10;
	public static final int TYPE_REMOTE_ARTIFACT = 11;
	public static final String FROM_KEY = "FILE_TYPE_KEY";
	public static final String FROM_TOPOLOGY_MANAGER = "TYPE_TOPOLOGY_MANAGER";
	public static final String FROM_CASE_MANAGER = "TYPE_CASE_MANAGER";

	public static final int MENU_COUNT = 12;
	public static final int MENU_NEW_INCIDENT = 1;
	public static final int MENU_NEW_FOLDER = 2;
	public static final int MENU_NEW_CASE = 3;
	public static final int MENU_IMPORT_CASE = 4;
	public static final int MENU_EXPORT_CASE = 5;
	public static final int MENU_NEW_NOTE = 6;
	public static final int MENU_DELETE = 7;
	public static final int MENU_SYNCH_PMR = 8;
	public static final String MENU_TYPE = "MENU_TYPE";

	/**
	 * Menu IDs are not declared in numeric order. Together they cover 1 to 30 with no duplicates,
	 * so a new ID must not reuse any of those values; 31 is the next free one.
	 */
	public static final int MENU_OPEN_WITH = 9;
	public static final int MENU_OPEN = 27;
	public static final int MENU_COPY_FILELOC_TO_CLIPBOARD = 28;
	public static final int MENU_OPEN_IN_ARCHIVE_VIEWER = 29;
	public static final int MENU_NEW_NODE = 10;
	public static final int MENU_IMPORT_ESA_AGENT = 11;
	public static final int MENU_NEW_ESA_AGENT = 12;
	public static final int MENU_START_AGENT = 13;
	public static final int MENU_STOP_AGENT = 14;
	public static final int MENU_ADMINISTER_AGENT = 15;
	public static final int MENU_SHOW_INVENTORY = 16;
	public static final int MENU_ADD_TO = 17;
	public static final int MENU_REFRESH = 18;
	public static final int MENU_COPY = 19;
	public static final int MENU_PASTE = 20;
	public static final int MENU_RENAME = 21;
	public static final int MENU_CUT = 22;
	public static final int MENU_RENAME_CASE = 30;

	public static final int MENU_IMPORT_ARTIFACT = 23;
	public static final int MENU_IMPORT_ESA_AGENT_LIST = 24;
	public static final int MENU_EXPORT_ESA_AGENT_LIST = 25;
	public static final int MENU_REMOVE_ESA_AGENT = 26;
}
