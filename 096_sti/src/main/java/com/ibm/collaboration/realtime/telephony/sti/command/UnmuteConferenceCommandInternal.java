/*
 * Sets the conference id carried by the unmuteConference command, which names no participants.
 */
package com.ibm.collaboration.realtime.telephony.sti.command;


public interface UnmuteConferenceCommandInternal extends CommCommandInternal {

	String TYPE = "unmuteConference";

	void setConferenceId(String conferenceId);
}
