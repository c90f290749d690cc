/*
 * Sets one Device and whether notifications are enabled, both sent with the setPreferredDevice
 * command.
 */
package com.ibm.collaboration.realtime.telephony.sti.command;

import com.ibm.collaboration.realtime.telephony.sti.device.Device;

public interface SetPreferredDeviceCommandInternal extends CommCommandInternal {

	String TYPE = "setPreferredDevice";

	void setDevice(Device device);

	void setAreNotificationsEnabled(boolean areNotificationsEnabled);
}
