/*
 * Command that asks for one rule by name: the name set through setName is written as a single
 * string after the inherited fields, and an unset name is sent as an empty string.
 */
package com.ibm.collaboration.realtime.telephony.sti.command.stub;

import com.ibm.collaboration.realtime.telephony.sti.command.GetRuleCommandInternal;

import java.io.DataOutputStream;
import java.io.IOException;

public class GetRuleCommandStub extends CommCommandStub implements GetRuleCommandInternal {

	private String _name;

	public void setName(String name) {
		_name = name;
	}

	public GetRuleCommandStub() {
		super(GetRuleCommandInternal.TYPE);
	}

	protected void writeFields(DataOutputStream out) throws IOException {
		super.writeFields(out);
		writeString(out, _name);
	}
}
