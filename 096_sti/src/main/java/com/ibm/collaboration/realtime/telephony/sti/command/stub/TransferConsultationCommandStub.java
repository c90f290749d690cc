/*
 * Call command that adds the id of a consultation call as one string after the inherited call
 * fields. An unset id is sent as an empty string.
 */
package com.ibm.collaboration.realtime.telephony.sti.command.stub;

import com.ibm.collaboration.realtime.telephony.sti.command.TransferConsultationCommandInternal;

import java.io.DataOutputStream;
import java.io.IOException;

public class TransferConsultationCommandStub extends CallCommandStub implements TransferConsultationCommandInternal {

	private String _consultationCallId;

	public void setConsultationCallId(String consultationCallId) {
		_consultationCallId = consultationCallId;
	}

	public TransferConsultationCommandStub() {
		super(TransferConsultationCommandInternal.TYPE);
	}

	protected void writeFields(DataOutputStream out) throws IOException {
		super.writeFields(out);
		writeString(out, _consultationCallId);
	}
}
