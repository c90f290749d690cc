/*
 * Names the getDeviceInfo request, which is sent with no fields beyond the user id.
 */
package com.ibm.collaboration.realtime.telephony.sti.command;


public interface GetDeviceInfoCommandInternal extends CommCommandInternal {

	String TYPE = "getDeviceInfo";
}
