package com.ibm.esupport.client.core;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * An operating-system platform a product or tool runs on, named as in the extension markup
 * (for example "win32" or "linux"). Names are compared ignoring case.
 */
public final class SWPlatformType {

	private static final Map types = new HashMap();

	private final String name;

	private SWPlatformType(String name) {
		this.name = name;
	}

	/**
	 * @return the one type of that name, or null for a null name
	 */
	public static synchronized SWPlatformType getType(String name) {
		if (name == null) {
			return null;
		}
		String key = name.trim().toLowerCase(Locale.ENGLISH);
		SWPlatformType type = (SWPlatformType) types.get(key);
		if (type == null) {
			type = new SWPlatformType(key);
			types.put(key, type);
		}
		return type;
	}

	public String toString() {
		return name;
	}
}
