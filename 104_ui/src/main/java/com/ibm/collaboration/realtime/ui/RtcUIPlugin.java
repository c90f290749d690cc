package com.ibm.collaboration.realtime.ui;

import com.ibm.collaboration.realtime.ui.managedprefs.ManagedPreferenceStore;
import com.ibm.collaboration.realtime.ui.managedprefs.PreferenceStoreMgr;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * Base of the client's UI plug-ins. It gives each plug-in its id, typed access to its (managed)
 * preferences, a small configuration of its own (defaults shipped in the bundle's
 * config.properties, changes saved in its state location), and its images.
 */
public class RtcUIPlugin extends AbstractUIPlugin {

	protected static final Logger logger = Logger.getLogger(RtcUIPlugin.class.getPackage().getName());

	/** Name of the configuration file, in the bundle (defaults) and in the state location. */
	protected static final String CONFIG_FILE = "config.properties"; //$NON-NLS-1$

	/** Image registry key and bundle path of the plug-in's icon. */
	private static final String IMAGE_ICON = "icon/icon.png"; //$NON-NLS-1$

	private Properties config = null;

	public RtcUIPlugin() {
		super();
	}

	/** Writes out the configuration, when it was read or changed, before the plug-in stops. */
	@Override
	public void stop(BundleContext context) throws Exception {
		if (config != null)
			saveConfig();
		super.stop(context);
	}

	/** The plug-in id (its bundle's symbolic name). */
	public String getId() {
		return getBundle().getSymbolicName();
	}

	public ManagedPreferenceStore getManagedPreferenceStore() {
		return PreferenceStoreMgr.getInstance().getPreferenceStore(getId());
	}

	/** The plug-in's preferences, which the administrator may lock (see ManagedPreferenceStore). */
	@Override
	public IPreferenceStore getPreferenceStore() {
		return getManagedPreferenceStore();
	}

	/** True unless the administrator locked this preference. */
	public boolean isEditable(String key) {
		return getManagedPreferenceStore().isEditable(key);
	}

	public String getPref(String key) {
		return getPreferenceStore().getString(key);
	}

	public boolean getPrefAsBoolean(String key) {
		return getPreferenceStore().getBoolean(key);
	}

	public int getPrefAsInt(String key) {
		return getPreferenceStore().getInt(key);
	}

	public long getPrefAsLong(String key) {
		return getPreferenceStore().getLong(key);
	}

	public void storePref(String key, String value) {
		getPreferenceStore().setValue(key, value);
		savePrefs();
	}

	public void storePref(String key, boolean value) {
		getPreferenceStore().setValue(key, value);
		savePrefs();
	}

	public void storePref(String key, int value) {
		getPreferenceStore().setValue(key, value);
		savePrefs();
	}

	public void storePref(String key, long value) {
		getPreferenceStore().setValue(key, value);
		savePrefs();
	}

	private void savePrefs() {
		try {
			getManagedPreferenceStore().save();
		} catch (IOException e) {
			logger.log(Level.WARNING, "Could not save the preferences of " + getId(), e); //$NON-NLS-1$
		}
	}

	/** A configuration value: the saved one, else the default shipped in the bundle; or null. */
	public synchronized String getProperty(String name) {
		return getConfig().getProperty(name);
	}

	/** Changes a configuration value; saveConfig writes it out, as stop does. */
	public synchronized void setProperty(String name, String value) {
		if (value == null)
			getConfig().remove(name);
		else
			getConfig().setProperty(name, value);
	}

	/** Writes the configuration to the plug-in's state location. */
	public synchronized void saveConfig() {
		File file = getStateLocation().append(CONFIG_FILE).toFile();
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			getConfig().store(out, getId());
		} catch (IOException e) {
			logger.log(Level.WARNING, "Could not save " + file, e); //$NON-NLS-1$
		} finally {
			close(out);
		}
	}

	private Properties getConfig() {
		if (config == null) {
			Properties defaults = new Properties();
			URL url = getBundle().getEntry(CONFIG_FILE);
			if (url != null)
				load(defaults, url);
			config = new Properties(defaults);
			File file = getStateLocation().append(CONFIG_FILE).toFile();
			if (file.isFile()) {
				try {
					load(config, file.toURI().toURL());
				} catch (IOException e) {
					logger.log(Level.WARNING, "Could not read " + file, e); //$NON-NLS-1$
				}
			}
		}
		return config;
	}

	private static void load(Properties props, URL url) {
		InputStream in = null;
		try {
			in = url.openStream();
			props.load(in);
		} catch (IOException e) {
			logger.log(Level.WARNING, "Could not read " + url, e); //$NON-NLS-1$
		} finally {
			close(in);
		}
	}

	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				// nothing more to do
			}
		}
	}

	/** The descriptor of an image in this plug-in, by its path in the bundle. */
	public ImageDescriptor getImageDescriptor(String path) {
		return imageDescriptorFromPlugin(getId(), path);
	}

	/** The plug-in's icon (icon/icon.png of its bundle), or null when it has none. */
	public Image getImageIcon() {
		Image img = getImageRegistry().get(IMAGE_ICON);
		if (img == null) {
			ImageDescriptor desc = getImageDescriptor(IMAGE_ICON);
			if (desc != null) {
				getImageRegistry().put(IMAGE_ICON, desc);
				img = getImageRegistry().get(IMAGE_ICON);
			}
		}
		return img;
	}
}
