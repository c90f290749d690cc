/*
 * Names the getDeviceList request, which is sent with no fields beyond the user id.
 */
package com.ibm.collaboration.realtime.telephony.sti.command;


public interface GetDeviceListCommandInternal extends CommCommandInternal {

	String TYPE = "getDeviceList";
}
