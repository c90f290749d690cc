/*
 * Internal participant-disconnected event that merges ParticipantDisconnectedEvent with
 * CallEventInternal and adds no members of its own.
 */
package com.ibm.collaboration.realtime.telephony.service.event;

import com.ibm.collaboration.realtime.telephony.event.ParticipantDisconnectedEvent;

public interface ParticipantDisconnectedEventInternal extends
		ParticipantDisconnectedEvent, CallEventInternal
{
}
