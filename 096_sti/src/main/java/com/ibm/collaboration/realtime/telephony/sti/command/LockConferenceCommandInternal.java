/*
 * Sets the conference id carried by the lockConference command.
 */
package com.ibm.collaboration.realtime.telephony.sti.command;


public interface LockConferenceCommandInternal extends CommCommandInternal {

	String TYPE = "lockConference";

	void setConferenceId(String conferenceId);
}
