/*
 * Sets one NamedDeviceList and a request id sent with setNamedDeviceList; it sends a single list,
 * not an array.
 */
package com.ibm.collaboration.realtime.telephony.sti.command;

import com.ibm.collaboration.realtime.telephony.sti.device.NamedDeviceList;

public interface SetNamedDeviceListCommandInternal extends CommCommandInternal {

	String TYPE = "setNamedDeviceList";

	void setRequestId(Integer requestId);

	void setNamedDeviceList(NamedDeviceList namedDeviceList);
}
