package com.ibm.collaboration.realtime.location.nls;

/**
 * Small helpers of the location service.
 */
public class Utilities {

	/**
	 * True for a null, empty or blank string.
	 */
	public static boolean isNull(String in) {
		return in == null || in.trim().length() == 0;
	}
}
