/*
 * Sends getNamedDeviceLists with no fields past the inherited user id; the public no-argument
 * constructor lets AbstractCommandFactory build it.
 */
package com.ibm.collaboration.realtime.telephony.sti.command.stub;

import com.ibm.collaboration.realtime.telephony.sti.command.GetNamedDeviceListsCommandInternal;

public class GetNamedDeviceListsCommandStub extends CommCommandStub implements GetNamedDeviceListsCommandInternal {


	public GetNamedDeviceListsCommandStub() {
		super(GetNamedDeviceListsCommandInternal.TYPE);
	}
}
