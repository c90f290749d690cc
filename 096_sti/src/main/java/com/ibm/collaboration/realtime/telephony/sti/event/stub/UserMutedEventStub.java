/*
 * Fieldless event of type "userMuted"; writeTo sends just its type.
 */
package com.ibm.collaboration.realtime.telephony.sti.event.stub;

public class UserMutedEventStub extends STIEventImpl {

	public static final String TYPE = "userMuted";

	public UserMutedEventStub() {
		super(TYPE);
	}
}
