/*
 * Event of type "newCommunication" with no fields; only its type is written.
 */
package com.ibm.collaboration.realtime.telephony.sti.event.stub;

public class NewCommunicationEventStub extends STIEventImpl {

	public static final String TYPE = "newCommunication";

	public NewCommunicationEventStub() {
		super(TYPE);
	}
}
