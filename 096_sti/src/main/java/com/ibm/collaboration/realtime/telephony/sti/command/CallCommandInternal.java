/*
 * Commands aimed at one call carry its id as well as the user id.
 */
package com.ibm.collaboration.realtime.telephony.sti.command;

public interface CallCommandInternal extends CommCommandInternal {

	void setCallId(String callId);
}
