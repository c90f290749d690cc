/*
 * Adds a single participant to a call command of type pbxConference, unlike the conference
 * commands, which take arrays.
 */
package com.ibm.collaboration.realtime.telephony.sti.command;

import com.ibm.collaboration.realtime.telephony.sti.participant.Participant;

public interface PBXConferenceCommandInternal extends CallCommandInternal {

	String TYPE = "pbxConference";

	void setParticipant(Participant participant);
}
