/*
 * Plug-in activator that keeps the running instance in a static field from construction until
 * stop, and offers static log helpers. The message-only form logs at INFO and the throwable form
 * at ERROR. The private log method writes every message to java.util.logging at FINE when that
 * level is enabled, and sends non-INFO severities to the Eclipse plug-in log.
 */
package com.ibm.collaboration.realtime.jsthelper;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.Status;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class Activator extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "com.ibm.collaboration.realtime.jsthelper";
	
	// The shared instance
	private static Activator plugin;
	
	private static final Logger logger = Logger.getLogger(Activator.class.getPackage().getName());
	private static boolean started = false;
	
	public Activator() {
		plugin = this;
	}
	
	public void start(BundleContext context) throws Exception {
		super.start(context);
		if (!started) {
			started = true;
		}
	}

	public void stop(BundleContext context) throws Exception {
		plugin = null;
		started = false;
		super.stop(context);
	}

	public static Activator getDefault() {
		return plugin;
	}
	
	public static void log(String message) {
		log(Status.INFO, message, null);
	}
	
	public static void log(int code, String message) {
		log(code, message, null);
	}
	
	public static void log(String message, Throwable t) {
		log(Status.ERROR, message, t);
	}
	
	/**
	 * A null message is dropped before anything is logged. When getDefault() is null, before
	 * construction or after stop, a non-INFO entry skips the plug-in log and only its throwable,
	 * if any, goes to java.util.logging at FINE.
	 */
	private static void log(int code, String message, Throwable t) {
		if (message == null) {
			return;
		}
		//always log the given message using java.util.logging
		String logMessage = "log: " + "severity = " + code + " : " + message;
		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, logMessage);
		}
		//only log to plugin's logger if given a severity other than info
		if (code != Status.INFO) {
			if (getDefault() == null) {
				if (t != null && logger.isLoggable(Level.FINE)) {
					logger.log(Level.FINE, t.getMessage(), t);
				}
			} else {
				// The severity is also used as the Status code, so log(Status.WARNING, msg)
				// records a WARNING status whose code is Status.WARNING.
				getDefault().getLog().log(new Status(code, PLUGIN_ID, code, message, t));
			}
		}
	}
	
	
}
