/*
 * Stand-in for the rich-client platform's native secure store (com.ibm.rcp.os.internal), which
 * can't be had: the operating system's protected store is not used. Values are kept in memory for
 * the life of the program, under their key.
 */
package com.ibm.rcp.os.internal;

import java.util.concurrent.ConcurrentHashMap;

public class SecureStore
{
	private static final ConcurrentHashMap<String, String> store = new ConcurrentHashMap<String, String>();

	/** The value stored under the key, or null. */
	public static String secureRead(String key)
	{
		return store.get(key);
	}

	/** Stores the value under the key; true when stored. */
	public static boolean secureWrite(String key, String value)
	{
		if (key == null || value == null) {
			return false;
		}
		store.put(key, value);
		return true;
	}
}
