/*
 * Event of type "newConnection" with no fields; only its type is written.
 */
package com.ibm.collaboration.realtime.telephony.sti.event.stub;

public class NewConnectionEventStub extends STIEventImpl {

	public static final String TYPE = "newConnection";

	public NewConnectionEventStub() {
		super(TYPE);
	}
}
