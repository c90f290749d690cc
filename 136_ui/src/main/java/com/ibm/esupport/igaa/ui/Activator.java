package com.ibm.esupport.igaa.ui;

import com.ibm.pvc.webcontainer.listeners.HttpSettingListener;

import java.util.logging.Level;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The Activator for the UI Bundle
 */
public class Activator extends AbstractUIPlugin {
	public static final String PLUGIN_ID = "com.ibm.esupport.igaa.ui";

	private static Activator plugin;

	/**
	 * Set the default plugin.
	 */
	public Activator() {
		super();
		// getDefault() returns this instance from construction until stop() clears it. The views
		// read their preferences through it.
		plugin = this;
	}

	/**
	 * Activator to start the plugin.
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// Registers a NetworkListener under the HttpSettingListener interface name, with no
		// service properties. The views build their URLs from NetworkListener.getHostURL().
		context.registerService(HttpSettingListener.class.getName(), new NetworkListener(), null);
		if (LoggerUI.logger.isLoggable(Level.FINE)) {
			LoggerUI.logger.fine("com.ibm.esupport.igaa.ui Activator Started...");
		}
	}

	/**
	 * Activator to stop the plugin.
	 */
	public void stop(BundleContext context) throws Exception {
		// Cleared before the superclass stop, so getDefault() returns null from here on.
		plugin = null;
		super.stop(context);
		if (LoggerUI.logger.isLoggable(Level.FINE)) {
			LoggerUI.logger.fine("com.ibm.esupport.igaa.ui Activator Stopped...");
		}

	}

	/**
	 * Get the default plugin.
	 *
	 * @return Activator
	 */
	public static Activator getDefault() {
		return plugin;
	}

}
