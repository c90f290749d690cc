/*
 * Event of type "updateCallHistory" with no fields; only its type is written.
 */
package com.ibm.collaboration.realtime.telephony.sti.event.stub;

public class UpdateCallHistoryEventStub extends STIEventImpl {

	public static final String TYPE = "updateCallHistory";

	public UpdateCallHistoryEventStub() {
		super(TYPE);
	}
}
