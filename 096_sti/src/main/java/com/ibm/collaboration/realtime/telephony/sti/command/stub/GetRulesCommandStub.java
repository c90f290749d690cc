/*
 * Command carrying one location string, written after the inherited fields. An unset location is
 * sent as an empty string, so the field is present in every message.
 */
package com.ibm.collaboration.realtime.telephony.sti.command.stub;

import com.ibm.collaboration.realtime.telephony.sti.command.GetRulesCommandInternal;

import java.io.DataOutputStream;
import java.io.IOException;

public class GetRulesCommandStub extends CommCommandStub implements GetRulesCommandInternal {

	private String _location;

	public void setLocation(String location) {
		_location = location;
	}

	public GetRulesCommandStub() {
		super(GetRulesCommandInternal.TYPE);
	}

	protected void writeFields(DataOutputStream out) throws IOException {
		super.writeFields(out);
		writeString(out, _location);
	}
}
