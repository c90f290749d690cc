package com.ibm.collaboration.realtime.meeting;

import com.ibm.collaboration.realtime.PresentityKey;

/**
 * A user taking part in a meeting (a chat, a place or a transfer).
 */
public class MeetingParticipant {

	private final PresentityKey key;
	private final String contactId;
	private final String displayName;

	public MeetingParticipant(PresentityKey key, String contactId, String displayName) {
		this.key = key;
		this.contactId = contactId;
		this.displayName = displayName;
	}

	public MeetingParticipant(PresentityKey key) {
		this(key, null, null);
	}

	/**
	 * A participant reached at this login id (null for the default login).
	 */
	public MeetingParticipant(PresentityKey key, String contactId) {
		this(key, contactId, null);
	}

	public PresentityKey getKey() {
		return key;
	}

	public String getContactId() {
		return contactId;
	}

	public String getDisplayName() {
		return displayName;
	}

	public boolean equals(Object obj) {
		return obj instanceof MeetingParticipant && key != null && key.equals(((MeetingParticipant) obj).key);
	}

	public int hashCode() {
		return key == null ? 0 : key.hashCode();
	}

	public String toString() {
		return String.valueOf(key);
	}
}
