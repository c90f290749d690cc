package com.ibm.collaboration.realtime.people.internal.livenames.widgets;

import com.ibm.rcp.realtime.livenames.LiveName;

/**
 * This is the interface for handling ignored live names
 * related stats messages.
 */
public interface LiveNameTracker {
	/**
	 * Report an ignored live name.
	 * @param resolvedName
	 * 			The resolved name that caused this response.
	 * @param name
	 * 		The ignored live name.
	 */
	public void ignored( String resolvedName, LiveName name );
}
