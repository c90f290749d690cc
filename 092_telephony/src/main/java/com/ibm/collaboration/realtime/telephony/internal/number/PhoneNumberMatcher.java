package com.ibm.collaboration.realtime.telephony.internal.number;

/**
 * Compares two telephone numbers written in different formats (set by the telephony service that
 * knows the dialing plan).
 */
public interface PhoneNumberMatcher {

	public boolean isSamePhoneNumber(String phoneNumber1, String phoneNumber2);
}
