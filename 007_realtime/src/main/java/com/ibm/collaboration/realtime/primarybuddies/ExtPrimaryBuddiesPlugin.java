package com.ibm.collaboration.realtime.primarybuddies;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The plug-in of the primary buddies: holds the preferences and the state folder where the list
 * and the pictures are kept.
 */
public class ExtPrimaryBuddiesPlugin extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "com.ibm.collaboration.realtime.primarybuddies"; //$NON-NLS-1$

	private static ExtPrimaryBuddiesPlugin plugin;

	public ExtPrimaryBuddiesPlugin() {
		plugin = this;
	}

	public void start(BundleContext context) throws Exception {
		super.start(context);
		// 36 is the medium picture size of the matrix view.
		getPreferenceStore().setDefault("matrixsize", 36); //$NON-NLS-1$
	}

	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	public static ExtPrimaryBuddiesPlugin getDefault() {
		return plugin;
	}
}
