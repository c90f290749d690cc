/*
 * Names the getNamedDeviceLists request, which is sent with no fields beyond the user id.
 */
package com.ibm.collaboration.realtime.telephony.sti.command;


public interface GetNamedDeviceListsCommandInternal extends CommCommandInternal {

	String TYPE = "getNamedDeviceLists";
}
