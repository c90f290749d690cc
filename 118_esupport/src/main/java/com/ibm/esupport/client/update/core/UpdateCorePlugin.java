/*
 * Acts as the activator of the update core bundle. The constructor stores the instance in a static
 * field, getDefault returns that field, and stop sets it back to null, so getPluginId works only
 * while the plugin instance is set. The key-file lookup finds a named file anywhere inside a given
 * bundle and returns its URL. Failures are reported as ISAUpdateManagerException with the same two
 * codes.
 */
package com.ibm.esupport.client.update.core;

import com.ibm.esupport.update.client.core.nls.Messages;

import java.net.URL;
import java.util.Enumeration;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.osgi.util.NLS;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * The main plugin class.
 */
public class UpdateCorePlugin extends Plugin {

	public static final String PLUGIN_ID = "com.ibm.esupport.update.core";
	
	public static final String KEY_FILE = "UpdateManagerKeys.xml";

	public static final String REMOTE_ENABLED = "remoteSiteEnabled";

	public static final String USE_REMOTE_ONLY = "useRemoteOnly";
	
	public static final String USE_REMOTE_IN_ADDITION = "useRemoteInAddition";

	public static final String PROTOCOL_TO_USE = "prot";
	
	public static final String REMOTE_LOCATION = "remoteLocation";
	
	private static UpdateCorePlugin plugin;

	/**
	 * The constructor.
	 */
	public UpdateCorePlugin() {
		super();
		plugin = this;
	}

	/**
	 * This method is called upon plug-in activation
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
	}

	/**
	 * This method is called when the plug-in is stopped
	 */
	public void stop(BundleContext context) throws Exception {
		super.stop(context);
		plugin = null;
	}

	/**
	 * Returns the shared instance.
	 */
	public static UpdateCorePlugin getDefault() {
		return plugin;
	}

	public static String getPluginId() {
		return getDefault().getBundle().getSymbolicName();
	}

	/**
	 * Uses the PLUGIN_ID constant rather than the running bundle's symbolic name, so it does not
	 * depend on the plugin instance being set.
	 */
	public static URL getUpdateManagerKeysLocation() throws ISAUpdateManagerException {
		String bundleId = com.ibm.esupport.client.update.core.UpdateCorePlugin.PLUGIN_ID;
		String file = KEY_FILE;
		return getUpdateManagerKeysLocation(bundleId, file);		
	}

	
	/**
	 * Searches recursively from the bundle root for entries with exactly this file name. Three
	 * cases throw: the bundle is not found, nothing matches, or the enumeration is empty.
	 */
	public static URL getUpdateManagerKeysLocation(String bundleId, String file) throws ISAUpdateManagerException {
		URL keyFileUrl = null;
		Bundle b = Platform.getBundle(bundleId);
		if (b==null) {
			String messageStr = NLS.bind(Messages.ISA_UM_UNABLE_TO_FIND_BUNDLE, new Object[] { bundleId, file });
			throw new ISAUpdateManagerException(1, messageStr, 4);
		}
		Enumeration<?> keyFileEnum = b.findEntries("/", file, true);
		// Bundle.findEntries returns null when no entry matches. The later check on the URL covers
		// an enumeration that has no elements.
		if (keyFileEnum==null) {
			String messageStr = NLS.bind(Messages.ISA_UM_MISSING_KEY_UM_FILE, new Object[] { file });
			throw new ISAUpdateManagerException(1, messageStr, 4);
		}
		// the last entry found is used
		while (keyFileEnum.hasMoreElements()) {
			keyFileUrl = (URL)keyFileEnum.nextElement();
		}
		if (keyFileUrl==null) {
			String messageStr = NLS.bind(Messages.ISA_UM_MISSING_KEY_UM_FILE, new Object[] { file });
			throw new ISAUpdateManagerException(1, messageStr, 4);
		}
		return keyFileUrl;
	}
}
