/*
 * Event stub that adds nothing to STIEventImpl except its type constant.
 */
package com.ibm.collaboration.realtime.telephony.sti.event.stub;

public class AdaptersInfoEventStub extends STIEventImpl {

	public static final String TYPE = "adaptersInfo";

	public AdaptersInfoEventStub() {
		super(TYPE);
	}
}
