/*
 * Command carrying one flag, which writeFields appends after the inherited fields as a single
 * byte, 1 or 0. It is sent as false when setEnabled is never called.
 */
package com.ibm.collaboration.realtime.telephony.sti.command.stub;

import com.ibm.collaboration.realtime.telephony.sti.command.SetClientDebuggingCommandInternal;

import java.io.DataOutputStream;
import java.io.IOException;

public class SetClientDebuggingCommandStub extends CommCommandStub implements SetClientDebuggingCommandInternal {

	private boolean _enabled;

	public void setEnabled(boolean enabled) {
		_enabled = enabled;
	}

	public SetClientDebuggingCommandStub() {
		super(SetClientDebuggingCommandInternal.TYPE);
	}

	protected void writeFields(DataOutputStream out) throws IOException {
		super.writeFields(out);
		out.writeBoolean(_enabled);
	}
}
