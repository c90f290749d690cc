/*
 * Sets the conference id carried by the muteConference command, which names no participants.
 */
package com.ibm.collaboration.realtime.telephony.sti.command;


public interface MuteConferenceCommandInternal extends CommCommandInternal {

	String TYPE = "muteConference";

	void setConferenceId(String conferenceId);
}
