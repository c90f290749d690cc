/*
 * Command carrying the address URIs to call, a request id and a preferred device URI.
 */
package com.ibm.collaboration.realtime.telephony.sti.command.stub;

import com.ibm.collaboration.realtime.telephony.sti.command.StartCallCommandInternal;

import java.io.DataOutputStream;
import java.io.IOException;

public class StartCallCommandStub extends CommCommandStub implements StartCallCommandInternal {

	private String[] _addressUris;
	private Integer _requestId;
	private String _preferredDeviceAddressUri;

	public void setAddressUris(String[] addressUris) {
		_addressUris = addressUris;
	}

	public void setRequestId(Integer requestId) {
		_requestId = requestId;
	}

	public void setPreferredDeviceAddressUri(String preferredDeviceAddressUri) {
		_preferredDeviceAddressUri = preferredDeviceAddressUri;
	}

	public StartCallCommandStub() {
		super(StartCallCommandInternal.TYPE);
	}

	protected void writeFields(DataOutputStream out) throws IOException {
		super.writeFields(out);
		// These are written as a count followed by each URI, then the request id as an int, then
		// the device URI. For example, {"u1"}, id 5 and no device give 1, "u1", 5, "".
		writeStrings(out, _addressUris);
		out.writeInt(_requestId == null ? 0 : _requestId.intValue());
		writeString(out, _preferredDeviceAddressUri);
	}
}
