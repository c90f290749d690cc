package com.ibm.collaboration.realtime.telephony.internal.event;

import com.ibm.collaboration.realtime.internal.telephony.event.VideoEventImpl;

/**
 * Creates the events that only providers raise, beside those of the public CallEventFactory.
 */
public class CallEventFactoryInternal {

	private static final CallEventFactoryInternal INSTANCE = new CallEventFactoryInternal();

	public static CallEventFactoryInternal getInstanceInternal() {
		return INSTANCE;
	}

	public VideoEvent createVideoEvent() {
		return new VideoEventImpl();
	}
}
