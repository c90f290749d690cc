/*
 * Callback through which STI events reach a listener, one event per call of onEvent.
 */
package com.ibm.collaboration.realtime.telephony.sti;

import com.ibm.collaboration.realtime.telephony.sti.event.STIEvent;

public interface STIServiceListener {

	void onEvent(STIEvent event);
}
