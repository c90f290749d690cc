package com.ibm.collaboration.realtime.contacts.storage;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The contacts storage plug-in: holds the preferences that say whether contacts are loaded from
 * and saved to the community server, and the state folder of the local contacts file.
 */
public class Activator extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "com.ibm.collaboration.realtime.contacts.storage"; //$NON-NLS-1$

	private static Activator plugin;

	public Activator() {
		plugin = this;
	}

	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	public static Activator getDefault() {
		return plugin;
	}

	/**
	 * Contacts are loaded from and saved to the server's storage unless a setting says otherwise.
	 */
	protected void initializeDefaultPreferences(IPreferenceStore store) {
		store.setDefault("loadRemoteContacts", true); //$NON-NLS-1$
		store.setDefault("saveContactsRemotely", true); //$NON-NLS-1$
	}
}
