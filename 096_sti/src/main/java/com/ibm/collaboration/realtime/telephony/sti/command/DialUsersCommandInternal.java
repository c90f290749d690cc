/*
 * Sets the conference id, user id and participants of dialUsersConference; the stub writes them in
 * that order, after the community user id.
 */
package com.ibm.collaboration.realtime.telephony.sti.command;

import com.ibm.collaboration.realtime.telephony.sti.participant.Participant;

public interface DialUsersCommandInternal extends CommCommandInternal {

	String TYPE = "dialUsersConference";

	void setConferenceId(String conferenceId);

	void setUserId(String userId);

	void setParticipants(Participant[] participants);
}
