package com.ibm.collaboration.realtime.telephony.event;

/**
 * Participant disconnected events are received when a participant is disconnected.
 * <p>
 * The "reason" property contains the reason the participant is disconnected.
 */
public interface ParticipantDisconnectedEvent
        extends CallEvent
{
}
