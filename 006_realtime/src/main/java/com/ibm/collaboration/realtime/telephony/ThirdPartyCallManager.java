package com.ibm.collaboration.realtime.telephony;

/**
 * Telephony-Conferencing Service Provider specific CallManager interface.
 */
public interface ThirdPartyCallManager extends CallManager {	
}
