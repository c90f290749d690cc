/*
 * Fieldless event of type "deviceInfo"; writeTo sends just its type.
 */
package com.ibm.collaboration.realtime.telephony.sti.event.stub;

public class DeviceInfoEventStub extends STIEventImpl {

	public static final String TYPE = "deviceInfo";

	public DeviceInfoEventStub() {
		super(TYPE);
	}
}
