package com.ibm.esupport.notification.ui;

import com.ibm.esupport.notification.internal.scheduler.startup.NotificationStartup;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * Plug-in of the update notifications: its preferences (enabled, schedule, day, hour) and the
 * scheduler that looks for updates on them.
 */
public class UpdateSchedulerPlugin extends AbstractUIPlugin {

	private static UpdateSchedulerPlugin plugin;
	private static final NotificationStartup scheduler = new NotificationStartup();

	public UpdateSchedulerPlugin() {
		plugin = this;
	}

	public void stop(BundleContext context) throws Exception {
		scheduler.cancel();
		plugin = null;
		super.stop(context);
	}

	public static UpdateSchedulerPlugin getDefault() {
		return plugin;
	}

	public static NotificationStartup getScheduler() {
		return scheduler;
	}
}
