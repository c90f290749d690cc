/*
 * Event of type "displayInfoChanged" with no fields; only its type is written.
 */
package com.ibm.collaboration.realtime.telephony.sti.event.stub;

public class DisplayInfoChangedEventStub extends STIEventImpl {

	public static final String TYPE = "displayInfoChanged";

	public DisplayInfoChangedEventStub() {
		super(TYPE);
	}
}
