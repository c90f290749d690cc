// Stand-in for the Windows registry library (not served by any registry). There is no Windows
// registry here: keys and values are kept in the user's Java preferences, one node per key.
package com.ibm.tivoli.agentext.win32.registry;

import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
 * Keys are written like "\HKEY_CURRENT_USER\Software\...".
 */
public class Registry {

	private static final String ROOT = "win32registry"; //$NON-NLS-1$

	private Registry() {
	}

	private static Preferences node(String key) {
		StringBuilder path = new StringBuilder(ROOT);
		for (String part : key.split("\\\\")) { //$NON-NLS-1$
			if (part.length() > 0)
				path.append('/').append(part.replace('/', '_'));
		}
		return Preferences.userRoot().node(path.toString());
	}

	public static void setString(String key, String name, String value) throws RegistryException {
		Preferences node = node(key);
		node.put(name, value);
		flush(node);
	}

	public static void setInt(String key, String name, int value) throws RegistryException {
		setString(key, name, Integer.toString(value));
	}

	/** The value, or an exception when the key holds no such value. */
	public static String getString(String key, String name) throws RegistryException {
		String value = node(key).get(name, null);
		if (value == null)
			throw new RegistryException(key + "\\" + name); //$NON-NLS-1$
		return value;
	}

	public static int getInt(String key, String name) throws RegistryException {
		String value = getString(key, name);
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			throw new RegistryException(key + "\\" + name, e); //$NON-NLS-1$
		}
	}

	/** The names of the key's subkeys (subKeys true) or of its values (false). */
	public static String[] childrenOfKey(String key, boolean subKeys) throws RegistryException {
		try {
			Preferences node = node(key);
			return subKeys ? node.childrenNames() : node.keys();
		} catch (BackingStoreException e) {
			throw new RegistryException(key, e);
		}
	}

	public static void deleteValue(String key, String name) throws RegistryException {
		Preferences node = node(key);
		node.remove(name);
		flush(node);
	}

	private static void flush(Preferences node) throws RegistryException {
		try {
			node.flush();
		} catch (BackingStoreException e) {
			throw new RegistryException(node.absolutePath(), e);
		}
	}
}
