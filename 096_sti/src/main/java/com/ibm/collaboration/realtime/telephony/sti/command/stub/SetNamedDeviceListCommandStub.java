/*
 * Command carrying a request id and one named device list. The request id is written before the
 * list here, which is the reverse of the order used by SetDeviceListCommandStub.
 */
package com.ibm.collaboration.realtime.telephony.sti.command.stub;

import com.ibm.collaboration.realtime.telephony.sti.command.SetNamedDeviceListCommandInternal;
import com.ibm.collaboration.realtime.telephony.sti.device.NamedDeviceList;

import java.io.DataOutputStream;
import java.io.IOException;

public class SetNamedDeviceListCommandStub extends CommCommandStub implements SetNamedDeviceListCommandInternal {

	private Integer _requestId;
	private NamedDeviceList _namedDeviceList;

	public void setRequestId(Integer requestId) {
		_requestId = requestId;
	}

	public void setNamedDeviceList(NamedDeviceList namedDeviceList) {
		_namedDeviceList = namedDeviceList;
	}

	public SetNamedDeviceListCommandStub() {
		super(SetNamedDeviceListCommandInternal.TYPE);
	}

	protected void writeFields(DataOutputStream out) throws IOException {
		super.writeFields(out);
		out.writeInt(_requestId == null ? 0 : _requestId.intValue());
		// Writes the name, then the device count and the id and URI pairs; for example, "home"
		// with two devices gives "home", 2 and four strings.
		writeNamedDeviceList(out, _namedDeviceList);
	}
}
