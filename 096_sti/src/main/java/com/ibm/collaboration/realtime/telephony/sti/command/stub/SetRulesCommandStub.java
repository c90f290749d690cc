/*
 * Command carrying a list of rule names, a location and a request id, written in that order.
 */
package com.ibm.collaboration.realtime.telephony.sti.command.stub;

import com.ibm.collaboration.realtime.telephony.sti.command.SetRulesCommandInternal;

import java.io.DataOutputStream;
import java.io.IOException;

public class SetRulesCommandStub extends CommCommandStub implements SetRulesCommandInternal {

	private String[] _ruleNames;
	private String _location;
	private Integer _requestId;

	public void setRuleNames(String[] ruleNames) {
		_ruleNames = ruleNames;
	}

	public void setLocation(String location) {
		_location = location;
	}

	public void setRequestId(Integer requestId) {
		_requestId = requestId;
	}

	public SetRulesCommandStub() {
		super(SetRulesCommandInternal.TYPE);
	}

	protected void writeFields(DataOutputStream out) throws IOException {
		super.writeFields(out);
		writeStrings(out, _ruleNames);
		writeString(out, _location);
		// For example, names {"a","b"}, location "x" and id 7 are written as int 2, "a", "b", "x",
		// int 7, while a null id is written as 0.
		out.writeInt(_requestId == null ? 0 : _requestId.intValue());
	}
}
