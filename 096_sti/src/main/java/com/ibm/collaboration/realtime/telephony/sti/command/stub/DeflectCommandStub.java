/*
 * Writes a deflect as the user id, the call id, the address URI, then the isONS flag.
 */
package com.ibm.collaboration.realtime.telephony.sti.command.stub;

import com.ibm.collaboration.realtime.telephony.sti.command.DeflectCommandInternal;

import java.io.DataOutputStream;
import java.io.IOException;

public class DeflectCommandStub extends CallCommandStub implements DeflectCommandInternal {

	private String _addressUri;
	private boolean _isONS;

	public void setAddressUri(String addressUri) {
		_addressUri = addressUri;
	}

	public void setIsONS(boolean isONS) {
		_isONS = isONS;
	}

	public DeflectCommandStub() {
		super(DeflectCommandInternal.TYPE);
	}

	/**
	 * The flag comes last as one byte, 1 for true and 0 for false; swapping it with the address
	 * would change the bytes sent.
	 */
	protected void writeFields(DataOutputStream out) throws IOException {
		super.writeFields(out);
		writeString(out, _addressUri);
		out.writeBoolean(_isONS);
	}
}
