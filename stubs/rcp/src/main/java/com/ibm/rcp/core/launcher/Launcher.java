// Stand-in for the platform layer's launcher API (not served by any registry): the members the
// client calls.
package com.ibm.rcp.core.launcher;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Keeps the launcher's install settings: rcpinstall.properties in the configuration area, which
 * the launcher (com.ibm.rcp.core.internal.launcher.Main) reads at the next start.
 */
public class Launcher {

	/** The key under which the launcher reads the default locale. */
	public static final String LOCALE_ID = "com.ibm.rcp.core.locale"; //$NON-NLS-1$

	private static final String INSTALL_PROPERTIES = "rcpinstall.properties"; //$NON-NLS-1$

	private Launcher() {
	}

	/** Sets the locale the platform starts in next time; null or empty clears it. */
	public static void setLocaleDefault(String locale) {
		File file = getInstallPropertiesFile();
		if (file == null)
			return;
		Properties props = new Properties();
		try {
			if (file.exists()) {
				InputStream in = new FileInputStream(file);
				try {
					props.load(in);
				} finally {
					in.close();
				}
			}
			if (locale == null || locale.length() == 0)
				props.remove(LOCALE_ID);
			else
				props.setProperty(LOCALE_ID, locale);
			file.getParentFile().mkdirs();
			OutputStream out = new FileOutputStream(file);
			try {
				props.store(out, null);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			Logger.getLogger(Launcher.class.getName()).log(Level.WARNING, file.toString(), e);
		}
	}

	private static File getInstallPropertiesFile() {
		String area = System.getProperty("osgi.configuration.area"); //$NON-NLS-1$
		if (area == null)
			return null;
		File dir;
		try {
			dir = area.startsWith("file:") ? new File(URI.create(area.replace(" ", "%20"))) : new File(area); //$NON-NLS-1$
		} catch (IllegalArgumentException e) {
			dir = new File(area.substring("file:".length())); //$NON-NLS-1$
		}
		return new File(dir, INSTALL_PROPERTIES);
	}
}
