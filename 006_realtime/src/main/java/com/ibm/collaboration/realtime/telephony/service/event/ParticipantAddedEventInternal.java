/*
 * Internal participant-added event that merges ParticipantAddedEvent with CallEventInternal and
 * declares no members.
 */
package com.ibm.collaboration.realtime.telephony.service.event;

import com.ibm.collaboration.realtime.telephony.event.ParticipantAddedEvent;

public interface ParticipantAddedEventInternal extends ParticipantAddedEvent,
		CallEventInternal
{
}
