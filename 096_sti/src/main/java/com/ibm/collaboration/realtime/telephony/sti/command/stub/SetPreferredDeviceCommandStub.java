/*
 * Command carrying one device and a notification flag. After the inherited fields it writes the
 * device as its id and address URI strings, then the flag as a single byte.
 */
package com.ibm.collaboration.realtime.telephony.sti.command.stub;

import com.ibm.collaboration.realtime.telephony.sti.command.SetPreferredDeviceCommandInternal;
import com.ibm.collaboration.realtime.telephony.sti.device.Device;

import java.io.DataOutputStream;
import java.io.IOException;

public class SetPreferredDeviceCommandStub extends CommCommandStub implements SetPreferredDeviceCommandInternal {

	private Device _device;
	private boolean _areNotificationsEnabled;

	public void setDevice(Device device) {
		_device = device;
	}

	public void setAreNotificationsEnabled(boolean areNotificationsEnabled) {
		_areNotificationsEnabled = areNotificationsEnabled;
	}

	public SetPreferredDeviceCommandStub() {
		super(SetPreferredDeviceCommandInternal.TYPE);
	}

	protected void writeFields(DataOutputStream out) throws IOException {
		super.writeFields(out);
		// A null device still writes two empty strings, so the flag byte stays at the same
		// position in the stream.
		writeDevice(out, _device);
		out.writeBoolean(_areNotificationsEnabled);
	}
}
