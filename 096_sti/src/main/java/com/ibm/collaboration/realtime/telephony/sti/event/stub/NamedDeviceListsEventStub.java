/*
 * Event of type "namedDeviceLists" with no fields; only its type is written.
 */
package com.ibm.collaboration.realtime.telephony.sti.event.stub;

public class NamedDeviceListsEventStub extends STIEventImpl {

	public static final String TYPE = "namedDeviceLists";

	public NamedDeviceListsEventStub() {
		super(TYPE);
	}
}
