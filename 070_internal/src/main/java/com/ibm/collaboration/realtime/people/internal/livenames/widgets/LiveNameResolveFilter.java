package com.ibm.collaboration.realtime.people.internal.livenames.widgets;

/**
 * Allows a filter to be installed into the live name resolver.
 */
public interface LiveNameResolveFilter {

	/**
	 * Allows filtering on a per-name/per-host basis. This can be used to limit
	 * which names are resolved by the live name resolver.
	 * @param name either a UID or an email address
	 * @param host community host, or null if unknown
	 * @return true if lookup can proceed for this name/host combination, false
	 *         if lookup should be skipped.
	 */
	boolean isValid(String name, String host);
}
