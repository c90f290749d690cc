/*
 * Sets a moderator, the participant array and a request id for startConferenceCall, unlike
 * createConferenceCall, which takes no participants.
 */
package com.ibm.collaboration.realtime.telephony.sti.command;

import com.ibm.collaboration.realtime.telephony.sti.participant.Participant;

public interface StartConferenceCallCommandInternal extends CommCommandInternal {

	String TYPE = "startConferenceCall";

	void setModerator(Participant moderator);

	void setParticipants(Participant[] participants);

	void setRequestId(Integer requestId);
}
