package com.ibm.collaboration.realtime.policy;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator of the policy plug-in. Its preference store holds the policies of the default
 * community, so they still apply while the client is signed out.
 */
public class PolicyPlugin extends AbstractUIPlugin {

	// The plug-in ID
	public static final String PLUGIN_ID = "com.ibm.collaboration.realtime.policy"; //$NON-NLS-1$

	// The shared instance
	private static PolicyPlugin plugin;

	public PolicyPlugin() {
		plugin = this;
	}

	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance
	 * 
	 * @return the shared instance
	 */
	public static PolicyPlugin getDefault() {
		return plugin;
	}
}
