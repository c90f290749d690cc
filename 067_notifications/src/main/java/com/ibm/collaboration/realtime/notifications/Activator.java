package com.ibm.collaboration.realtime.notifications;

import com.ibm.collaboration.realtime.notifications.announce.INotificationContextStore;
import com.ibm.collaboration.realtime.notifications.announce.NotificationContextCache;
import com.ibm.collaboration.realtime.ui.RtcUIPlugin;

import org.osgi.framework.BundleContext;

/**
 * The announcements plug-in: holds the store that matches replies to the announcements sent.
 */
public class Activator extends RtcUIPlugin {

	public static final String PLUGIN_ID = "com.ibm.collaboration.realtime.notifications"; //$NON-NLS-1$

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

	/** The store of the announcements sent, kept in memory. */
	public INotificationContextStore getStoreService() {
		return NotificationContextCache.getInstance();
	}
}
