/*
 * Command carrying a target id and a target type, written as two strings in that order after the
 * inherited fields. Either one, if unset, is sent as an empty string.
 */
package com.ibm.collaboration.realtime.telephony.sti.command.stub;

import com.ibm.collaboration.realtime.telephony.sti.command.SetPreferredTargetCommandInternal;

import java.io.DataOutputStream;
import java.io.IOException;

public class SetPreferredTargetCommandStub extends CommCommandStub implements SetPreferredTargetCommandInternal {

	private String _targetId;
	private String _targetType;

	public void setTargetId(String targetId) {
		_targetId = targetId;
	}

	public void setTargetType(String targetType) {
		_targetType = targetType;
	}

	public SetPreferredTargetCommandStub() {
		super(SetPreferredTargetCommandInternal.TYPE);
	}

	protected void writeFields(DataOutputStream out) throws IOException {
		super.writeFields(out);
		writeString(out, _targetId);
		writeString(out, _targetType);
	}
}
