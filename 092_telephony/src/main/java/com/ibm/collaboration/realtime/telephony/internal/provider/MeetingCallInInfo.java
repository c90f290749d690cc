package com.ibm.collaboration.realtime.telephony.internal.provider;

import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;

/**
 * Call-in information of a conference: an id, a title and the free text given to people who dial
 * in. Entries made by the meeting conference settings manager know their manager and can push
 * themselves to the meeting servers.
 */
public class MeetingCallInInfo {

	private final String _id;

	private String _title;

	private String _text;

	private final MeetingConferenceSettingsManager _manager;

	public MeetingCallInInfo(String id, String title, String text, MeetingConferenceSettingsManager manager) {
		_id = id;
		_title = title;
		_text = text;
		_manager = manager;
	}

	public String getId() {
		return _id;
	}

	public String getTitle() {
		return _title;
	}

	/**
	 * True when the entry has both a title and call-in text.
	 */
	public boolean isValid() {
		return _title != null && _title.length() > 0 && _text != null && _text.length() > 0;
	}

	public String getText() {
		return _text;
	}

	void update(String title, String text) {
		_title = title;
		_text = text;
	}

	/**
	 * Sends this call-in information to the meeting servers through the manager that made it.
	 */
	public void updateMeetingServers() throws TelephonyServiceException {
		if (_manager == null) {
			throw new TelephonyServiceException("No meeting conference settings manager for call-in info " + _id); //$NON-NLS-1$
		}
		_manager.updateMeetingServers(this);
	}
}
