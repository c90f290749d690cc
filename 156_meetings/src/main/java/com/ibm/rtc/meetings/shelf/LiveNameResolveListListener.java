/*
 * Package-private abstract base declaring one callback, resolvesDone, taking names and LiveName
 * results.
 */
package com.ibm.rtc.meetings.shelf;

import com.ibm.rcp.realtime.livenames.LiveName;

abstract class LiveNameResolveListListener{

	
	public abstract void resolvesDone(String[] resolved, LiveName[] result);
}
