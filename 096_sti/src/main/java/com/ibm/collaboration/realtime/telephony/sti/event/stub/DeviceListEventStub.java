/*
 * Fieldless event of type "deviceList"; writeTo sends just its type.
 */
package com.ibm.collaboration.realtime.telephony.sti.event.stub;

public class DeviceListEventStub extends STIEventImpl {

	public static final String TYPE = "deviceList";

	public DeviceListEventStub() {
		super(TYPE);
	}
}
