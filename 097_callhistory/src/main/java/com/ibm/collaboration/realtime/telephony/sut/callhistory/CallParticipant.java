/*
 * Declares an empty marker type for call participants.
 */
package com.ibm.collaboration.realtime.telephony.sut.callhistory;

public interface CallParticipant {

}
