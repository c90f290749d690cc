/*
 * Adds the paused call's id to a call command; it is written after the call id.
 */
package com.ibm.collaboration.realtime.telephony.sti.command;


public interface AlternateCallCommandInternal extends CallCommandInternal {

	String TYPE = "alternateCall";

	void setPausedCallId(String pausedCallId);
}
