/*
 * Sets the conference id carried by the unlockConference command.
 */
package com.ibm.collaboration.realtime.telephony.sti.command;


public interface UnlockConferenceCommandInternal extends CommCommandInternal {

	String TYPE = "unlockConference";

	void setConferenceId(String conferenceId);
}
