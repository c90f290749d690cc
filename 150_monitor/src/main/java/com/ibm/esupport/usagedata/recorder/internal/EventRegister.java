package com.ibm.esupport.usagedata.recorder.internal;

import com.ibm.esupport.usagedata.recorder.types.IUsageDataListener;
import com.ibm.esupport.usagedata.recorder.types.UsageDataEvent;

/**
 * Holds the one listener that usage events are passed to; events recorded while none is set are
 * dropped.
 */
public class EventRegister {

	private static IUsageDataListener listener;

	public static synchronized void addListener(IUsageDataListener usageDataListener) {
		listener = usageDataListener;
	}

	public static synchronized void removeListener() {
		listener = null;
	}

	public static void recordEvent(UsageDataEvent event) {
		IUsageDataListener current;
		synchronized (EventRegister.class) {
			current = listener;
		}
		if (current != null) {
			current.recordEvent(event);
		}
	}
}
