/*
 * Sets the full device array and a request id sent with the setDeviceList command.
 */
package com.ibm.collaboration.realtime.telephony.sti.command;

import com.ibm.collaboration.realtime.telephony.sti.device.Device;

public interface SetDeviceListCommandInternal extends CommCommandInternal {

	String TYPE = "setDeviceList";

	void setDevices(Device[] devices);

	void setRequestId(Integer requestId);
}
