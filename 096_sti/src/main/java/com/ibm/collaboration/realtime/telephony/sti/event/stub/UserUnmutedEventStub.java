/*
 * Fieldless event of type "userUnmuted"; writeTo sends just its type.
 */
package com.ibm.collaboration.realtime.telephony.sti.event.stub;

public class UserUnmutedEventStub extends STIEventImpl {

	public static final String TYPE = "userUnmuted";

	public UserUnmutedEventStub() {
		super(TYPE);
	}
}
