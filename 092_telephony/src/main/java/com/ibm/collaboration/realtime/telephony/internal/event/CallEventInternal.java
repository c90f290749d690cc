package com.ibm.collaboration.realtime.telephony.internal.event;

import com.ibm.collaboration.realtime.telephony.event.CallEvent;

/**
 * Call event as the telephony core handles it. A call that finds an event redundant (a repeated
 * connection event) marks it ignored, and it is then not passed on to further listeners.
 */
public interface CallEventInternal extends CallEvent {

	public void ignore();

	public boolean isIgnored();
}
