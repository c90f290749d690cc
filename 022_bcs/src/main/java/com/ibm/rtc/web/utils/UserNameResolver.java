package com.ibm.rtc.web.utils;

/**
 * Resolves user names of the advanced server to people of the chat community.
 */
public class UserNameResolver {

	private static long resolveTimeout = 5000;

	/**
	 * @param timeout how long, in ms, a resolution may wait for the directory; non-positive values
	 *            keep the current one
	 */
	public static void setResolveTimeout(long timeout) {
		if (timeout > 0) {
			resolveTimeout = timeout;
		}
	}

	public static long getResolveTimeout() {
		return resolveTimeout;
	}
}
