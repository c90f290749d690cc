package com.ibm.collaboration.realtime.multimedia.phonegrid.sip;

import com.ibm.collaboration.realtime.multimedia.phonegrid.sip.event.CallEvent;

/**
 * Receives the call events of the SIP provider.
 */
public interface SIPCallEventHandler {

	public void processCallEvent(CallEvent event);
}
