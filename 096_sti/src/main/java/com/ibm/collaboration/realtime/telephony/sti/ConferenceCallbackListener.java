package com.ibm.collaboration.realtime.telephony.sti;

/**
 * Told the outcome of a conference join started from a user session.
 */
public interface ConferenceCallbackListener {
}
