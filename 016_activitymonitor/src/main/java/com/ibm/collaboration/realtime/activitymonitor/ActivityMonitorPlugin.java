package com.ibm.collaboration.realtime.activitymonitor;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

/**
 * The activity monitor plug-in; its OS fragment holds the platform monitor and its programs.
 */
public class ActivityMonitorPlugin extends Plugin {

	private static ActivityMonitorPlugin plugin;

	public ActivityMonitorPlugin() {
		plugin = this;
	}

	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	public static ActivityMonitorPlugin getDefault() {
		return plugin;
	}
}
