/*
 * Sets the moderator and request id of the createConferenceCall command;
 * CreateConferenceCommandStub writes a null request id as 0.
 */
package com.ibm.collaboration.realtime.telephony.sti.command;

import com.ibm.collaboration.realtime.telephony.sti.participant.Participant;

public interface CreateConferenceCommandInternal extends CommCommandInternal {

	String TYPE = "createConferenceCall";

	void setModerator(Participant moderator);

	void setRequestId(Integer requestId);
}
