/*
 * Result slot a listener fills and the waiting caller reads.
 */
package com.ibm.rtc.meetings.shelf;

import com.ibm.rcp.realtime.livenames.LiveName;

class ValueHolder
{
	public LiveName liveName;
}
