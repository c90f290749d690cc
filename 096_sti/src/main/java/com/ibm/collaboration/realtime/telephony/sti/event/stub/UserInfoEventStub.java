/*
 * Fieldless event of type "userInfo"; writeTo sends just its type.
 */
package com.ibm.collaboration.realtime.telephony.sti.event.stub;

public class UserInfoEventStub extends STIEventImpl {

	public static final String TYPE = "userInfo";

	public UserInfoEventStub() {
		super(TYPE);
	}
}
