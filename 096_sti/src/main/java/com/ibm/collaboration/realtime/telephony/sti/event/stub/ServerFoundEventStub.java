/*
 * Fieldless event of type "serverFound"; writeTo sends just its type.
 */
package com.ibm.collaboration.realtime.telephony.sti.event.stub;

public class ServerFoundEventStub extends STIEventImpl {

	public static final String TYPE = "serverFound";

	public ServerFoundEventStub() {
		super(TYPE);
	}
}
