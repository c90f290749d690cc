/*
 * Event of type "deviceListSet" with no fields; only its type is written.
 */
package com.ibm.collaboration.realtime.telephony.sti.event.stub;

public class DeviceListSetEventStub extends STIEventImpl {

	public static final String TYPE = "deviceListSet";

	public DeviceListSetEventStub() {
		super(TYPE);
	}
}
