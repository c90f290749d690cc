/*
 * Names the resetComm command, which has no setters beyond the user id.
 */
package com.ibm.collaboration.realtime.telephony.sti.command;


public interface ResetCommCommandInternal extends CommCommandInternal {

	String TYPE = "resetComm";
}
