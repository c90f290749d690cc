/*
 * Fieldless event of type "userJoined"; writeTo sends just its type.
 */
package com.ibm.collaboration.realtime.telephony.sti.event.stub;

public class UserJoinedEventStub extends STIEventImpl {

	public static final String TYPE = "userJoined";

	public UserJoinedEventStub() {
		super(TYPE);
	}
}
