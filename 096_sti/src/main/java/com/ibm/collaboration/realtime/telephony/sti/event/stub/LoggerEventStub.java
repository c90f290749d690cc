/*
 * Fieldless event of type "logger"; writeTo sends just its type.
 */
package com.ibm.collaboration.realtime.telephony.sti.event.stub;

public class LoggerEventStub extends STIEventImpl {

	public static final String TYPE = "logger";

	public LoggerEventStub() {
		super(TYPE);
	}
}
