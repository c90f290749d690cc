/*
 * Command with no fields of its own, so only its type string tells it apart on the wire.
 */
package com.ibm.collaboration.realtime.telephony.sti.command.stub;

import com.ibm.collaboration.realtime.telephony.sti.command.LogUserSessionCommandInternal;

public class LogUserSessionCommandStub extends CommCommandStub implements LogUserSessionCommandInternal {


	public LogUserSessionCommandStub() {
		super(LogUserSessionCommandInternal.TYPE);
	}
}
