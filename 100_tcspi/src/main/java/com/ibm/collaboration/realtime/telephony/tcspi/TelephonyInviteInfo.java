package com.ibm.collaboration.realtime.telephony.tcspi;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Properties;

/**
 * What an invitation to a conference call carries: the place, the inviter's message, the number
 * invited, the release of the inviter's client, the media, the meeting room, the provider, the
 * moderator and the key. It travels as a string (a place property) or comes as properties from a
 * SIP message; fields beyond the named ones are kept by name.
 */
public class TelephonyInviteInfo {

	private static final String CONTACT_ID = "contactId"; //$NON-NLS-1$
	private static final String PLACE_ID = "placeId"; //$NON-NLS-1$
	private static final String MESSAGE = "message"; //$NON-NLS-1$
	private static final String NUM_INVITEES = "numInvitees"; //$NON-NLS-1$
	private static final String PRODUCT_RELEASE = "productRelease"; //$NON-NLS-1$
	private static final String MEDIA_FLAG = "mediaFlag"; //$NON-NLS-1$
	private static final String MEETING_ROOM_ID = "meetingRoomId"; //$NON-NLS-1$
	private static final String SERVICE_PROVIDER_ID = "serviceProviderId"; //$NON-NLS-1$
	private static final String MODERATOR_ID = "moderatorId"; //$NON-NLS-1$
	private static final String ENCRYPTION_KEY = "encryptionKey"; //$NON-NLS-1$
	private static final String DISPLAY_NAME = "displayName"; //$NON-NLS-1$
	private static final String COMMUNITY_HOSTS = "communityHosts"; //$NON-NLS-1$
	private static final String CONFERENCE_URI = "conferenceUri"; //$NON-NLS-1$

	private final Properties fields = new Properties();

	private TelephonyInviteInfo() {
	}

	public TelephonyInviteInfo(String contactId, String placeId, String message, int numInvitees,
			String productRelease, int mediaFlag, String meetingRoomId, String serviceProviderId,
			String moderatorId, String encryptionKey) {
		putField(CONTACT_ID, contactId);
		putField(PLACE_ID, placeId);
		putField(MESSAGE, message);
		putField(NUM_INVITEES, Integer.toString(numInvitees));
		putField(PRODUCT_RELEASE, productRelease);
		putField(MEDIA_FLAG, Integer.toString(mediaFlag));
		putField(MEETING_ROOM_ID, meetingRoomId);
		putField(SERVICE_PROVIDER_ID, serviceProviderId);
		putField(MODERATOR_ID, moderatorId);
		putField(ENCRYPTION_KEY, encryptionKey);
	}

	/** An invitation from the properties of a message; each property becomes a field. */
	public static TelephonyInviteInfo fromProperties(Properties properties) {
		TelephonyInviteInfo info = new TelephonyInviteInfo();
		for (String name : properties.stringPropertyNames())
			info.putField(name, properties.getProperty(name));
		return info;
	}

	/** The invitation a string of {@link #toStreamString()} holds. */
	public static TelephonyInviteInfo fromStreamString(String stream) throws IOException {
		TelephonyInviteInfo info = new TelephonyInviteInfo();
		info.fields.load(new StringReader(stream));
		return info;
	}

	public String toStreamString() {
		StringWriter writer = new StringWriter();
		try {
			fields.store(writer, null);
		} catch (IOException e) {
			// a StringWriter does not fail
		}
		return writer.toString();
	}

	/** Sets a field; a null value removes it. */
	public void putField(String name, String value) {
		if (value == null)
			fields.remove(name);
		else
			fields.setProperty(name, value);
	}

	public String getField(String name) {
		return fields.getProperty(name);
	}

	private int getInt(String name) {
		try {
			return Integer.parseInt(getField(name));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public String getContactId() {
		return getField(CONTACT_ID);
	}

	public String getPlaceId() {
		return getField(PLACE_ID);
	}

	public String getMessage() {
		return getField(MESSAGE);
	}

	public int getNumInvitees() {
		return getInt(NUM_INVITEES);
	}

	public String getProductRelease() {
		return getField(PRODUCT_RELEASE);
	}

	public int getMediaFlag() {
		return getInt(MEDIA_FLAG);
	}

	public String getMeetingRoomId() {
		return getField(MEETING_ROOM_ID);
	}

	public String getServiceProviderId() {
		return getField(SERVICE_PROVIDER_ID);
	}

	public String getModeratorId() {
		return getField(MODERATOR_ID);
	}

	public String getEncryptionKey() {
		return getField(ENCRYPTION_KEY);
	}

	public String getDisplayName() {
		return getField(DISPLAY_NAME);
	}

	public String getCommunityHosts() {
		return getField(COMMUNITY_HOSTS);
	}

	public String getConferenceUri() {
		return getField(CONFERENCE_URI);
	}

	public String toString() {
		return fields.toString();
	}
}
