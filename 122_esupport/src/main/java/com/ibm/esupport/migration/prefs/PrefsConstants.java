/*
 * Names shared by the migration: the java.util.prefs path where V3 preferences live, the node
 * names used to sort them, and the Eclipse node names they are written to.
 */
package com.ibm.esupport.migration.prefs;

public class PrefsConstants {

	
	/**
	 * Joined with V3_PREFS_NODE as com/ibm/esupport/client/prefs, a path under the user root.
	 */
	public static final String V3_ROOT_DIR = "com/ibm/esupport/client"; //$NON-NLS-1$
	
	public static final String V3_PREFS_NODE = "prefs"; //$NON-NLS-1$
	
	public static final String PROXY_PREFS_NODE = "proxy"; //$NON-NLS-1$

	public static final String UPDATER_NOTIFICATIONS_NODE = "upgrades"; //$NON-NLS-1$
	 
	public static final String ESA_PREFS_NODE = "nodes"; //$NON-NLS-1$
	
	public static final String SEARCH_UI_PREFS_ID = "com.ibm.esupport.search.options"; //$NON-NLS-1$
	
	public static final String UPDATER_NOTIFICATIONS_BUNDLE = "com.ibm.esupport.updater.notifications"; //$NON-NLS-1$
	
	public static final String ESA_PREFS_BUNDLE = "com.ibm.esupport.esa"; //$NON-NLS-1$
	 
	public static final String PROXY_PREFS_BUNDLE = "com.ibm.esupport.proxy"; //$NON-NLS-1$
	
	
}
