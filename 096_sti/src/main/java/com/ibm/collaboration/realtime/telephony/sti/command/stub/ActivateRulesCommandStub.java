/*
 * Writes the activateRules command: after the user id that CommCommandStub writes come the active
 * flag and then the location.
 */
package com.ibm.collaboration.realtime.telephony.sti.command.stub;

import com.ibm.collaboration.realtime.telephony.sti.command.ActivateRulesCommandInternal;

import java.io.DataOutputStream;
import java.io.IOException;

public class ActivateRulesCommandStub extends CommCommandStub implements ActivateRulesCommandInternal {

	private boolean _isActive;
	private String _location;

	public void setIsActive(boolean isActive) {
		_isActive = isActive;
	}

	public void setLocation(String location) {
		_location = location;
	}

	/**
	 * Public and without arguments, because AbstractCommandFactory builds commands by reflection
	 * through this constructor.
	 */
	public ActivateRulesCommandStub() {
		super(ActivateRulesCommandInternal.TYPE);
	}

	/**
	 * The order is the wire layout: the user id comes first via super, then one byte for the flag
	 * (1 for true, 0 for false), then the location.
	 */
	protected void writeFields(DataOutputStream out) throws IOException {
		super.writeFields(out);
		out.writeBoolean(_isActive);
		writeString(out, _location);
	}
}
