/*
 * Keeps call-in infos in a list guarded by its own monitor and listeners in a copy-on-write list.
 * createCallInInfo updates the entry with a given id or adds a new one, generating an id when none
 * is given. Create, update and delete notify listeners after the list lock is released.
 */
package com.ibm.collaboration.realtime.telephony.internal.provider;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the call-in information list and the listeners; subclasses talk to the meeting servers.
 */
public abstract class AbstractMeetingConferenceSettingsManager implements MeetingConferenceSettingsManager {

	private final List<MeetingCallInInfo> _callInInfos = new ArrayList<MeetingCallInInfo>();

	private final List<MeetingConferenceSettingsListener> _listeners = new CopyOnWriteArrayList<MeetingConferenceSettingsListener>();

	/**
	 * Last generated id, read and written only by newId under the _callInInfos lock.
	 */
	private long _lastId = 0;

	public MeetingCallInInfo createCallInInfo(String id, String title, String text) {
		MeetingCallInInfo callInInfo;
		boolean created = false;
		synchronized (_callInInfos) {
			// A null id skips the lookup and always creates a new entry. The nested lookup
			// re-enters the same monitor, which Java locks allow.
			callInInfo = id == null ? null : getCallInInfoById(id);
			if (callInInfo != null) {
				callInInfo.update(title, text);
			} else {
				callInInfo = new MeetingCallInInfo(id != null ? id : newId(), title, text, this);
				_callInInfos.add(callInInfo);
				created = true;
			}
		}
		for (MeetingConferenceSettingsListener listener : _listeners) {
			// Each listener gets the created or the updated callback, matching which branch ran
			// above.
			if (created)
				listener.handleCallInInfoCreated(callInInfo);
			else
				listener.handleCallInInfoUpdated(callInInfo);
		}
		return callInInfo;
	}

	private String newId() {
		// Ids strictly increase even within one millisecond or if the clock steps back: times 1000
		// then 1000 yield "1000" then "1001".
		long id = Math.max(System.currentTimeMillis(), _lastId + 1);
		_lastId = id;
		return Long.toString(id);
	}

	public MeetingCallInInfo getCallInInfoById(String id) {
		synchronized (_callInInfos) {
			for (MeetingCallInInfo callInInfo : _callInInfos) {
				if (callInInfo.getId().equals(id))
					return callInInfo;
			}
		}
		return null;
	}

	public List getCallInInfos() {
		synchronized (_callInInfos) {
			// Returns a copy, so callers can iterate while other threads change the list.
			return new ArrayList<MeetingCallInInfo>(_callInInfos);
		}
	}

	public boolean deleteCallInInfo(String callInInfoId) {
		boolean deleted;
		synchronized (_callInInfos) {
			// An unknown id makes the lookup return null, remove returns false and no listener is
			// told.
			deleted = _callInInfos.remove(getCallInInfoById(callInInfoId));
		}
		if (deleted) {
			for (MeetingConferenceSettingsListener listener : _listeners)
				listener.handleCallInInfoDeleted(callInInfoId);
		}
		return deleted;
	}

	public void addConferenceSettingsListener(MeetingConferenceSettingsListener listener) {
		// An already registered listener is not added a second time.
		if (!_listeners.contains(listener))
			_listeners.add(listener);
	}

	public void removeConferenceSettingsListener(MeetingConferenceSettingsListener listener) {
		_listeners.remove(listener);
	}
}
