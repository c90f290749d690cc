/*
 * Sets the conference and its participants for unmuteUsersConference, unlike unmuteConference,
 * which names only the conference.
 */
package com.ibm.collaboration.realtime.telephony.sti.command;

import com.ibm.collaboration.realtime.telephony.sti.participant.Participant;

public interface UnmuteUsersCommandInternal extends CommCommandInternal {

	String TYPE = "unmuteUsersConference";

	void setConferenceId(String conferenceId);

	void setParticipants(Participant[] participants);
}
