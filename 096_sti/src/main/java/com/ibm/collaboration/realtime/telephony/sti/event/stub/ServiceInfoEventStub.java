/*
 * Fieldless event of type "serviceInfo"; writeTo sends just its type.
 */
package com.ibm.collaboration.realtime.telephony.sti.event.stub;

public class ServiceInfoEventStub extends STIEventImpl {

	public static final String TYPE = "serviceInfo";

	public ServiceInfoEventStub() {
		super(TYPE);
	}
}
