package com.ibm.collaboration.realtime.directory.bluepages;

import java.net.URL;

import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The corporate directory plug-in: its settings say which searches go to the LDAP directory
 * (the rest go to the chat server's directory) and how large a group is shown.
 */
public class BluePagesPlugin extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "com.ibm.collaboration.realtime.directory.bluepages"; //$NON-NLS-1$

	public static final String PREF_LDAP_FOR_NAMES = "useLDAPForNames"; //$NON-NLS-1$
	public static final String PREF_LDAP_FOR_INFO = "useLDAPForInfo"; //$NON-NLS-1$
	public static final String PREF_LDAP_FOR_GROUPS = "useLDAPForGroups"; //$NON-NLS-1$
	public static final String PREF_PHOTO_URL = "bluePagesBasePhotoUrl"; //$NON-NLS-1$
	public static final String PREF_GROUP_SIZE_LIMIT = "groupSizeLimitation"; //$NON-NLS-1$

	private static BluePagesPlugin plugin;

	public BluePagesPlugin() {
		plugin = this;
	}

	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	public static BluePagesPlugin getDefault() {
		return plugin;
	}

	/** The file at the path in this plug-in. */
	public static URL getBundleEntry(String path) {
		return getDefault().getBundle().getEntry(path);
	}

	public boolean useLDAPforNames() {
		return getBoolean(PREF_LDAP_FOR_NAMES);
	}

	public boolean useLDAPForInfo() {
		return getBoolean(PREF_LDAP_FOR_INFO);
	}

	public boolean useLDAPForGroups() {
		return getBoolean(PREF_LDAP_FOR_GROUPS);
	}

	/** The base URL of people's photos; null when not set. */
	public String getBluePageBasePhotoUrl() {
		String url = Platform.getPreferencesService().getString(PLUGIN_ID, PREF_PHOTO_URL, null, null);
		return url == null || url.length() == 0 ? null : url;
	}

	/** Groups with this many members or more are shown without their members. */
	public int getGroupSizeLimitation() {
		return Platform.getPreferencesService().getInt(PLUGIN_ID, PREF_GROUP_SIZE_LIMIT, 120, null);
	}

	private boolean getBoolean(String key) {
		return Platform.getPreferencesService().getBoolean(PLUGIN_ID, key, true, null);
	}
}
