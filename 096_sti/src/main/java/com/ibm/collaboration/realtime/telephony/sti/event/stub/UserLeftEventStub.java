/*
 * Fieldless event of type "userLeft"; writeTo sends just its type.
 */
package com.ibm.collaboration.realtime.telephony.sti.event.stub;

public class UserLeftEventStub extends STIEventImpl {

	public static final String TYPE = "userLeft";

	public UserLeftEventStub() {
		super(TYPE);
	}
}
