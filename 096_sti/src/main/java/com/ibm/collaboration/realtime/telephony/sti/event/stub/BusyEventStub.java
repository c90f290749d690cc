/*
 * Event stub whose only addition to STIEventImpl is its type constant.
 */
package com.ibm.collaboration.realtime.telephony.sti.event.stub;

public class BusyEventStub extends STIEventImpl {

	public static final String TYPE = "busy";

	public BusyEventStub() {
		super(TYPE);
	}
}
