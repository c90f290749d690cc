/*
 * Fieldless event of type "connected"; writeTo sends just its type.
 */
package com.ibm.collaboration.realtime.telephony.sti.event.stub;

public class ConnectedEventStub extends STIEventImpl {

	public static final String TYPE = "connected";

	public ConnectedEventStub() {
		super(TYPE);
	}
}
