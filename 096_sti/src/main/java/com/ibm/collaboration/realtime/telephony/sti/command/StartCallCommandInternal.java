/*
 * Sets the address URIs to call, a request id and the preferred device's address URI for
 * startCall.
 */
package com.ibm.collaboration.realtime.telephony.sti.command;


public interface StartCallCommandInternal extends CommCommandInternal {

	String TYPE = "startCall";

	void setAddressUris(String[] addressUris);

	void setRequestId(Integer requestId);

	void setPreferredDeviceAddressUri(String preferredDeviceAddressUri);
}
