package com.ibm.collaboration.realtime.platform;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plugin life cycle
 */
public class Activator extends Plugin {
	private static final Logger logger = Logger.getLogger(Activator.class.getPackage().getName());
	private final static String CNAME = Activator.class.getPackage().getName();

	// The plug-in ID
	public static final String PLUGIN_ID = "com.ibm.collaboration.realtime.platform"; //$NON-NLS-1$

	// The shared instance
	private static Activator plugin;

	/**
	 * The constructor
	 */
	public Activator() {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// Set only after super.start succeeds, so getDefault returns null until the plug-in has
		// started.
		plugin = this;

		//
		// Start listening to events, if there is a platform provider for
		// this platform
		//
		PlatformProvider instance = PlatformProvider.getInstance();
		
		if (logger.isLoggable(Level.FINE)) {
			logger.logp(Level.FINE, CNAME, "start", "PlatformProvider is " + instance); //$NON-NLS-1$ //$NON-NLS-2$
		}
		
		// getInstance returns null when the Linux provider class cannot be loaded; the plug-in
		// then starts without listening to platform events.
		if (instance != null) {
			if (logger.isLoggable(Level.FINE)) {
				logger.logp(Level.FINE, CNAME, "start", "PlatformProvider starting to listen to events"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			instance.startListeningToEvents();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) throws Exception {
		// Cleared first, so getDefault already returns null while the listeners are being stopped.
		plugin = null;

		//
		// Stop listening to events, if there is a platform provider for
		// this platform
		//
		PlatformProvider instance = PlatformProvider.getInstance();
		if (instance != null) {
			if (logger.isLoggable(Level.FINE)) {
				logger.logp(Level.FINE, CNAME, "stop", "PlatformProvider stopping listening to events"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			instance.stopListeningToEvents();
		}
		
		// Called last, after the listeners are stopped, which reverses the order used in start.
		super.stop(context);
	}

	/**
	 * Returns the shared instance
	 * 
	 * @return the shared instance
	 */
	public static Activator getDefault() {
		return plugin;
	}

}
