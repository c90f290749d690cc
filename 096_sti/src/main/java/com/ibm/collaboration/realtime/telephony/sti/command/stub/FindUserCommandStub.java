/*
 * Writes findUser as the user id, then the unified number, the user id searched for, and the
 * search type.
 */
package com.ibm.collaboration.realtime.telephony.sti.command.stub;

import com.ibm.collaboration.realtime.telephony.sti.command.FindUserCommandInternal;

import java.io.DataOutputStream;
import java.io.IOException;

public class FindUserCommandStub extends CommCommandStub implements FindUserCommandInternal {

	private String _unifiedNumber;
	/**
	 * The user to look for, separate from the inherited community user id that is written first.
	 */
	private String _userId;
	private String _searchType;

	public void setUnifiedNumber(String unifiedNumber) {
		_unifiedNumber = unifiedNumber;
	}

	public void setUserId(String userId) {
		_userId = userId;
	}

	public void setSearchType(String searchType) {
		_searchType = searchType;
	}

	public FindUserCommandStub() {
		super(FindUserCommandInternal.TYPE);
	}

	/**
	 * All three strings go to writeString whether set or not; keep this order, since the stream
	 * holds only positions and no field names.
	 */
	protected void writeFields(DataOutputStream out) throws IOException {
		super.writeFields(out);
		writeString(out, _unifiedNumber);
		writeString(out, _userId);
		writeString(out, _searchType);
	}
}
