package com.ibm.collaboration.realtime.telephony.service;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the guest users of cloud meetings: the guest name a meeting gives a person, mapped to the
 * chat contact id the person joined with.
 */
public class SCGuestUserManager {

	private static final SCGuestUserManager _instance = new SCGuestUserManager();

	private final Map<String, String> _guests = new HashMap<String, String>();

	private SCGuestUserManager() {
	}

	public static SCGuestUserManager getInstance() {
		return _instance;
	}

	public synchronized void addSCMeetingGuestUser(String guestName, String contactId) {
		_guests.put(guestName, contactId);
	}
}
