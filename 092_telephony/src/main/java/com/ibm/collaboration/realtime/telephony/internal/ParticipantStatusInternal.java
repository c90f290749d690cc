package com.ibm.collaboration.realtime.telephony.internal;

/**
 * Settable status of a call participant: status, details and reason.
 */
public interface ParticipantStatusInternal extends com.ibm.collaboration.realtime.internal.telephony.ParticipantStatusInternal {
}
