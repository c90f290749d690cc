/*
 * Sets the conference and its participants for hangupConference; the wire type differs from the
 * interface name.
 */
package com.ibm.collaboration.realtime.telephony.sti.command;

import com.ibm.collaboration.realtime.telephony.sti.participant.Participant;

public interface HangupUsersCommandInternal extends CommCommandInternal {

	String TYPE = "hangupConference";

	void setConferenceId(String conferenceId);

	void setParticipants(Participant[] participants);
}
