package com.ibm.collaboration.realtime.telephony.sti;

/**
 * The conference service a user session joins a conference through.
 */
public interface ConferenceService {
}
