package com.ibm.collaboration.realtime;

/**
 * Settings of the real-time protocol layer, given as system properties (-Dname=value).
 */
public class RtcLoaderManager {

	private RtcLoaderManager() {
	}

	/**
	 * @return the property read as a boolean ("true" in any case is true), or defaultValue when
	 *         the property is not set
	 */
	public static Boolean getPropertyAsBoolean(String name, boolean defaultValue) {
		String value = System.getProperty(name);
		if (value == null || value.trim().length() == 0) {
			return Boolean.valueOf(defaultValue);
		}
		return Boolean.valueOf(value.trim());
	}
}
