package com.ibm.collaboration.realtime.telephony.voip;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

/**
 * The plug-in of the computer audio/video call providers; holds their preferences.
 */
public class VoipPlugin extends Plugin {

	public static final String PLUGIN_ID = "com.ibm.collaboration.realtime.telephony.voip"; //$NON-NLS-1$

	private static VoipPlugin plugin;

	public VoipPlugin() {
		super();
		plugin = this;
	}

	public void stop(BundleContext context) throws Exception {
		super.stop(context);
		plugin = null;
	}

	public static VoipPlugin getDefault() {
		return plugin;
	}
}
