/*
 * Call command that adds the id of a second call, the one to merge from, as one string after the
 * inherited call fields; a null id is sent as an empty string.
 */
package com.ibm.collaboration.realtime.telephony.sti.command.stub;

import com.ibm.collaboration.realtime.telephony.sti.command.MergeCallsCommandInternal;

import java.io.DataOutputStream;
import java.io.IOException;

public class MergeCallsCommandStub extends CallCommandStub implements MergeCallsCommandInternal {

	private String _mergeFromCallId;

	public void setMergeFromCallId(String mergeFromCallId) {
		_mergeFromCallId = mergeFromCallId;
	}

	public MergeCallsCommandStub() {
		super(MergeCallsCommandInternal.TYPE);
	}

	protected void writeFields(DataOutputStream out) throws IOException {
		super.writeFields(out);
		writeString(out, _mergeFromCallId);
	}
}
