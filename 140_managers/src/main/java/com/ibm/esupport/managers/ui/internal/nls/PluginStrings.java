/*
 * Exposes context-menu labels as public static strings read eagerly from the resource bundle that
 * the Eclipse Platform supplies for the com.ibm.esupport.managers.ui OSGi bundle. Unlike the NLS
 * classes beside it, this class looks up each value one by one with ResourceBundle.getString while
 * the class initializes.
 */
package com.ibm.esupport.managers.ui.internal.nls;

import java.util.ResourceBundle;

import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

public class PluginStrings {

	/**
	 * Static initializers run top to bottom, so bundle must stay above resource, and resource
	 * above every label field; reordering would hand a null into a later lookup.
	 */
	private static Bundle bundle = Platform.getBundle("com.ibm.esupport.managers.ui");
	private static ResourceBundle resource = Platform.getResourceBundle(bundle);
	/*
	 * Context Menu
	 */
	public static String MenuBarAction_COPY = resource.getString("Copy.label");
	/**
	 * getString throws MissingResourceException for an absent key. Thrown here, it aborts class
	 * initialization, so one missing key makes every label in this class unavailable.
	 */
	public static String MenuBarAction_DELETE = resource.getString("Delete.label");
	public static String MenuBarAction_EXPORT_CASE = resource.getString("ExportCase.label");
	public static String MenuBarAction_IMPORT_CASE = resource.getString("ImportCase.label");
	public static String MenuBarAction_NEW_CASE = resource.getString("NewCase.label");
	public static String MenuBarAction_REFRESH = resource.getString("Refresh.label");
	public static String MenuBarAction_NEW_FOLDER = resource.getString("NewFolder.label");
	public static String MenuBarAction_NEW_INCIDENT = resource.getString("NewIncident.label");
	public static String MenuBarAction_NEW_NOTE = resource.getString("NewNote.label");
	public static String MenuBarAction_OPEN = resource.getString("Open.label");
	public static String MenuBarAction_PASTE = resource.getString("Paste.label");
	public static String MenuBarAction_RENAME = resource.getString("Rename.label");
	public static String MenuBarAction_SHOW_SOFTWARE_INVENTORY = resource.getString("ShowInventory.label");
	public static String MenuBarAction_OPEN_WITH_ARCHIVE_VIEWER = resource.getString("OpenWithArchiveViewer.label");
	public static String MenuBarAction_IMPORT_FILE = resource.getString("ImportFile.label");
	public static String MenuBarAction_ADD_TO = resource.getString("AddTo.label");
	
	private PluginStrings() {
	}
}
