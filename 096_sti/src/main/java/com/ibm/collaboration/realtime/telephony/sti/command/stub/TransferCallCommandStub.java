/*
 * Call command that adds a flag and an address URI after the inherited call fields.
 */
package com.ibm.collaboration.realtime.telephony.sti.command.stub;

import com.ibm.collaboration.realtime.telephony.sti.command.TransferCallCommandInternal;

import java.io.DataOutputStream;
import java.io.IOException;

public class TransferCallCommandStub extends CallCommandStub implements TransferCallCommandInternal {

	private boolean _isONS;
	private String _addressUri;

	public void setIsONS(boolean isONS) {
		_isONS = isONS;
	}

	public void setAddressUri(String addressUri) {
		_addressUri = addressUri;
	}

	public TransferCallCommandStub() {
		super(TransferCallCommandInternal.TYPE);
	}

	protected void writeFields(DataOutputStream out) throws IOException {
		super.writeFields(out);
		out.writeBoolean(_isONS);
		// The flag goes as one byte before the URI string; a reader must take them in this order,
		// and an unset URI is sent as "".
		writeString(out, _addressUri);
	}
}
