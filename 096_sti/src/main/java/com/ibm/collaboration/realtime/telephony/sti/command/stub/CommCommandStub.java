/*
 * Base of the community commands: holds the user id and writes it as the first field of the
 * writeFields chain.
 */
package com.ibm.collaboration.realtime.telephony.sti.command.stub;

import com.ibm.collaboration.realtime.telephony.sti.command.CommCommandInternal;

import java.io.DataOutputStream;
import java.io.IOException;

public class CommCommandStub extends STICommandStub implements CommCommandInternal {

	private String _commUserId;

	/**
	 * Protected; each subclass passes the type string that names its command.
	 */
	protected CommCommandStub(String type) {
		super(type);
	}

	public String getCommUserId() {
		return _commUserId;
	}

	public void setCommUserId(String commUserId) {
		_commUserId = commUserId;
	}

	/**
	 * Does not call super, so the user id opens the field chain; each subclass calls this first
	 * and then appends its own fields.
	 */
	protected void writeFields(DataOutputStream out) throws IOException {
		writeString(out, _commUserId);
	}
}
