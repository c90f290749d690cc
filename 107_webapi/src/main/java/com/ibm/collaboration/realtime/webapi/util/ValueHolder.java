/*
 * Passes a LiveName from a listener to a caller waiting on this object.
 */
package com.ibm.collaboration.realtime.webapi.util;

import com.ibm.rcp.realtime.livenames.LiveName;

class ValueHolder {
	public LiveName liveName;
}
