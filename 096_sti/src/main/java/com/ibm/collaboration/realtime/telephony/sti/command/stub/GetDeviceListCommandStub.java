/*
 * Sends getDeviceList with no fields past the inherited user id; the public no-argument
 * constructor serves the factory.
 */
package com.ibm.collaboration.realtime.telephony.sti.command.stub;

import com.ibm.collaboration.realtime.telephony.sti.command.GetDeviceListCommandInternal;

public class GetDeviceListCommandStub extends CommCommandStub implements GetDeviceListCommandInternal {


	public GetDeviceListCommandStub() {
		super(GetDeviceListCommandInternal.TYPE);
	}
}
