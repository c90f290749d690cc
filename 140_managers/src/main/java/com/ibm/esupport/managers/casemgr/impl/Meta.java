package com.ibm.esupport.managers.casemgr.impl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * The settings of a case directory (its kind, description, and what is left out of an export),
 * kept in a properties file in the directory.
 */
final class Meta {
	static final String FILE_NAME = ".meta.properties"; //$NON-NLS-1$

	private Meta() {
	}

	static Properties load(File dir) {
		Properties p = new Properties();
		File f = new File(dir, FILE_NAME);
		if (f.isFile()) {
			try (InputStream in = new FileInputStream(f)) {
				p.load(in);
			} catch (IOException e) {
				// unreadable settings count as none
			}
		}
		return p;
	}

	static void store(File dir, Properties p) {
		try (OutputStream out = new FileOutputStream(new File(dir, FILE_NAME))) {
			p.store(out, null);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	static String get(File dir, String key) {
		return load(dir).getProperty(key);
	}

	static void set(File dir, String key, String value) {
		Properties p = load(dir);
		if (value == null)
			p.remove(key);
		else
			p.setProperty(key, value);
		store(dir, p);
	}
}
