/*
 * Sends getDeviceInfo with no fields past the inherited user id; the public no-argument
 * constructor serves the factory.
 */
package com.ibm.collaboration.realtime.telephony.sti.command.stub;

import com.ibm.collaboration.realtime.telephony.sti.command.GetDeviceInfoCommandInternal;

public class GetDeviceInfoCommandStub extends CommCommandStub implements GetDeviceInfoCommandInternal {


	public GetDeviceInfoCommandStub() {
		super(GetDeviceInfoCommandInternal.TYPE);
	}
}
