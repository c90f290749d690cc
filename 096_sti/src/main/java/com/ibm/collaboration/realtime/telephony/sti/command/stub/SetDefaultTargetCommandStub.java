/*
 * Command carrying one target id, written as a string after the inherited fields. An unset id is
 * sent as an empty string, so the field is always present.
 */
package com.ibm.collaboration.realtime.telephony.sti.command.stub;

import com.ibm.collaboration.realtime.telephony.sti.command.SetDefaultTargetCommandInternal;

import java.io.DataOutputStream;
import java.io.IOException;

public class SetDefaultTargetCommandStub extends CommCommandStub implements SetDefaultTargetCommandInternal {

	private String _targetId;

	public void setTargetId(String targetId) {
		_targetId = targetId;
	}

	public SetDefaultTargetCommandStub() {
		super(SetDefaultTargetCommandInternal.TYPE);
	}

	protected void writeFields(DataOutputStream out) throws IOException {
		super.writeFields(out);
		writeString(out, _targetId);
	}
}
