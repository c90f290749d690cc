/*
 * Command carrying a list of devices and a request id. The devices are written first, as a count
 * followed by an id and URI per device, and the request id comes last as an int.
 */
package com.ibm.collaboration.realtime.telephony.sti.command.stub;

import com.ibm.collaboration.realtime.telephony.sti.command.SetDeviceListCommandInternal;
import com.ibm.collaboration.realtime.telephony.sti.device.Device;

import java.io.DataOutputStream;
import java.io.IOException;

public class SetDeviceListCommandStub extends CommCommandStub implements SetDeviceListCommandInternal {

	private Device[] _devices;
	private Integer _requestId;

	public void setDevices(Device[] devices) {
		_devices = devices;
	}

	public void setRequestId(Integer requestId) {
		_requestId = requestId;
	}

	public SetDeviceListCommandStub() {
		super(SetDeviceListCommandInternal.TYPE);
	}

	protected void writeFields(DataOutputStream out) throws IOException {
		super.writeFields(out);
		writeDevices(out, _devices);
		// An unset request id is written as 0, which produces the same bytes as an explicit 0.
		out.writeInt(_requestId == null ? 0 : _requestId.intValue());
	}
}
