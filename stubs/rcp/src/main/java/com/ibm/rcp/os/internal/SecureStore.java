/*
 * Stand-in for the rich-client platform's native secure store (com.ibm.rcp.os.internal), which
 * can't be had: the operating system's protected store is not used. Values are kept under their key,
 * in memory and, in a framework, in a file of the configuration area that only the user may read, so
 * that they last from one start to the next.
 */
package com.ibm.rcp.os.internal;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

public class SecureStore
{
	private static final Properties store = new Properties();

	private static final File file = file();

	static {
		if (file != null && file.isFile()) {
			try {
				InputStream in = new FileInputStream(file);
				try {
					store.load(in);
				} finally {
					in.close();
				}
			} catch (IOException e) {
				// an unreadable store holds nothing
			}
		}
	}

	private static File file()
	{
		String area = System.getProperty("osgi.configuration.area");
		return area != null ? new File(area.replaceFirst("^file:", ""), "com.ibm.rcp.os.securestore") : null;
	}

	/** The value stored under the key, or null. */
	public static synchronized String secureRead(String key)
	{
		return key != null ? store.getProperty(key) : null;
	}

	/** Stores the value under the key; true when stored. */
	public static synchronized boolean secureWrite(String key, String value)
	{
		if (key == null || value == null) {
			return false;
		}
		store.setProperty(key, value);
		if (file == null) {
			return true;
		}
		try {
			file.getParentFile().mkdirs();
			OutputStream out = new FileOutputStream(file);
			try {
				file.setReadable(false, false);
				file.setReadable(true, true);
				store.store(out, null);
			} finally {
				out.close();
			}
			return true;
		} catch (IOException e) {
			return false;
		}
	}
}
