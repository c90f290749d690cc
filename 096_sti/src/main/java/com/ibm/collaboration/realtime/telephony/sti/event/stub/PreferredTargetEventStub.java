/*
 * Event of type "preferredTarget" with no fields; only its type is written.
 */
package com.ibm.collaboration.realtime.telephony.sti.event.stub;

public class PreferredTargetEventStub extends STIEventImpl {

	public static final String TYPE = "preferredTarget";

	public PreferredTargetEventStub() {
		super(TYPE);
	}
}
