/*
 * Event of type "namedDeviceListSet" with no fields; only its type is written.
 */
package com.ibm.collaboration.realtime.telephony.sti.event.stub;

public class NamedDeviceListSetEventStub extends STIEventImpl {

	public static final String TYPE = "namedDeviceListSet";

	public NamedDeviceListSetEventStub() {
		super(TYPE);
	}
}
