/*
 * Sets the conference and its participants for muteUsersConference, unlike muteConference, which
 * names only the conference.
 */
package com.ibm.collaboration.realtime.telephony.sti.command;

import com.ibm.collaboration.realtime.telephony.sti.participant.Participant;

public interface MuteUsersCommandInternal extends CommCommandInternal {

	String TYPE = "muteUsersConference";

	void setConferenceId(String conferenceId);

	void setParticipants(Participant[] participants);
}
