/*
 * Holds the in-memory call history as one shared instance, newest entry first, and notifies
 * registered listeners after each change. Every public method synchronizes on the instance. Most
 * mutators find or change an entry, write the whole list through CallHistoryStorage, then fire a
 * CALL_LOG_LIST event, in that order. setCallLogs, changeCallType and refreshCallLog notify
 * without saving. Listeners run on the calling thread while the lock is held.
 */
package com.ibm.collaboration.realtime.telephony.sut.callhistory;

import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.telephony.sut.callhistory.internal.CallLogImpl;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class CallLogManager {

	private List<CallLog> _callLogs;
	
	/**
	 * Guarded by the instance lock; a listener added twice is notified twice.
	 */
	private final List<PropertyChangeListener> _listeners = new ArrayList<PropertyChangeListener>();

	private static CallLogManager s_manager = new CallLogManager();

	public static final String CALL_LOG_LIST = "call_log_list";
	public static final String CALL_LOG_ADDED = "call_log_added";

	private CallLogManager(){
	}
	
	public static CallLogManager getInstance() {
		return s_manager;
	}

	/*
	 * Call types are compared by equality, not as bitmask flags.
	 */
	public static boolean isOfType(int type, int ofType){
		if(type == ofType) return true;
		return false;
	}
	
	public synchronized void addPropertyChangeListener(
			PropertyChangeListener listener) {
		_listeners.add(listener);
	}

	public synchronized void removePropertyChangeListener(
			PropertyChangeListener listener) {
		_listeners.remove(listener);
	}

	
	public synchronized void setCallLogs(List<CallLog> callLogs) {
		
		// The caller's list is kept by reference, so later changes made here are visible through
		// it and the other way round.
		_callLogs = callLogs;
	
		propertyChanged();
	}
	
	/**
	 * Package-private access to the full list, without the display limit that getCallLogs applies.
	 */
	synchronized List<CallLog> getAllCallLogs() {
		return _callLogs;
	}

	/**
	 * Example: with maximumDisplay 50 and 80 stored entries, the 50 newest are returned as a
	 * subList view backed by the stored list; with 30 entries the list itself is returned.
	 */
	public synchronized List<CallLog> getCallLogs() {
		// limit the list to the configured maximum number of entries

		int maximumNumber = CallHistoryActivator.getDefault().getMaximumDisplay();
		if (_callLogs != null && _callLogs.size() > maximumNumber) {
			return _callLogs.subList(0, maximumNumber);
		} else {
			return _callLogs;
		}
	}
	
	/**
	 * Linear search that returns the first match; id must not be null, since equals is called on
	 * it.
	 */
	public synchronized CallLog getCallLog(String id) {

		

		if (_callLogs==null)
			return null;

		CallLog callLog = null;
		for (Iterator<CallLog> iter = _callLogs.iterator(); iter.hasNext();) {
			callLog = iter.next();
			if (id.equals(callLog.getId()))
				return callLog;
		}

		return null;
	}

	
	public synchronized void addCallLog(String callId, Person participant, Date startTime, int type) {
		
		addCallLog(callId, participant, startTime, type, false);
	}


	/**
	 * The end time starts as null and is filled in later through setEndTime.
	 */
	public synchronized void addCallLog(String callId, Person participant, Date startTime, int type, boolean conference) {
		CallLog callLog = new CallLogImpl(callId, participant, startTime, null, type, conference);
		
		addCallLog(callLog);
	}
	

	public synchronized void addCallLog(String callId, Person[] participant, Date startTime, int type) {
	
		CallLog callLog = new CallLogImpl(callId, participant, startTime, null, type);
		
 
		addCallLog(callLog);
	}
	

	/**
	 * Unlike the two-argument overload, this adds the participant without a duplicate check and
	 * also overwrites the type.
	 */
	public synchronized void updateCallLog(String id, Person participant, int type) {
	
		CallLog callLog = getCallLog(id);
		if (callLog != null) {
			
			
			callLog.addParticipant(participant);
			callLog.setType(type);
		
			CallHistoryStorage.getDefault().saveCallHistory(_callLogs);
			
			propertyChanged();
		}
	}
	
	public synchronized void updateCallLog(String id, Person participant) {
		
		CallLog callLog = getCallLog(id);
		if (callLog != null) {
			
			Person[] participants = callLog.getParticipants();
			
			if (!callLog.isConference() && participants.length==1)
				return; // a non-conference call keeps its single participant
			
			// do not add if this person is already a participant
			for (int i = 0; i < participants.length; i++) {
				if (participants[i].getContactId().equals(participant.getContactId()))
					return;
			}
			
			callLog.addParticipant(participant);
		
			CallHistoryStorage.getDefault().saveCallHistory(_callLogs);
			
			propertyChanged();
		}
	}

	public synchronized void refreshCallLog(String id) {
	
		CallLog callLog = getCallLog(id);
		if (callLog != null) {		
			propertyChanged();
		}
	}
	
	

	public synchronized void setEndTime(String callId, Date endTime) {
		
		CallLog callLog = getCallLog(callId);
		if (callLog != null) {
			callLog.setEndTime(endTime);
			
			CallHistoryStorage.getDefault().saveCallHistory(_callLogs);
			
			propertyChanged();
		}
	}


	
	/**
	 * Only the first entry with a matching id is changed, and the change is announced but not
	 * saved.
	 */
	public synchronized void changeCallType(String id, int newType) {
		if (_callLogs == null || _callLogs.isEmpty())
			return;

		CallLog callLog = null;
		for (Iterator<CallLog> iter = _callLogs.iterator(); iter.hasNext();) {
			callLog = iter.next();
			if (id.equals(callLog.getId())) {
				callLog.setType(newType);
				propertyChanged();
				return;
			} 
		}	
		
	}
	
	/**
	 * The list is saved and listeners are notified even when callLog was not in it.
	 */
	public synchronized void delete(CallLog callLog) {
		if (_callLogs == null || callLog == null)
			return;

		_callLogs.remove(callLog);
		
	
		CallHistoryStorage.getDefault().saveCallHistory(_callLogs);
	
		propertyChanged();

	}

	

	public synchronized void delete(CallLog[] callLogs) {
		if (_callLogs == null || callLogs == null || callLogs.length == 0)
			return;
		
	
		for (int i = 0; i<callLogs.length; i++) {
			if (callLogs[i]!=null) {
				_callLogs.remove(callLogs[i]);
			}
		}
		
		CallHistoryStorage.getDefault().saveCallHistory(_callLogs);
	
		propertyChanged();
	}


	/**
	 * Matches are gathered first and removed after the loop, so the list is not modified while it
	 * is being iterated; it is saved even when nothing matched.
	 */
	public synchronized void deleteAll(int callLogType) {
		if (_callLogs == null)
			return;

		List<CallLog> toRemove = new ArrayList<CallLog>();
		for (CallLog callLog : _callLogs) {
			// a type of 0 removes every entry
			if (callLogType == 0 || isOfType(callLog.getType(), callLogType))
				toRemove.add(callLog);
		}
		Iterator<CallLog> i = toRemove.iterator();
		while (i.hasNext()) {
			_callLogs.remove(i.next());
		}
		
		CallHistoryStorage.getDefault().saveCallHistory(_callLogs);
		
		propertyChanged();
	}


	
	/**
	 * Callers hold the instance lock. A log whose id is already present is ignored, so a repeated
	 * callId keeps the original entry; new entries go to index 0, which keeps the list newest
	 * first and makes the display limit keep the most recent ones.
	 */
	private void addCallLog(CallLog callLog) {
		if (_callLogs == null) {
			_callLogs = new ArrayList<CallLog>();
		}
		
		CallLog p = null;
		for (Iterator<CallLog> iter = _callLogs.iterator(); iter.hasNext();) {
			p = iter.next();
			if (p.getId().equals(callLog.getId())) {
				return;
			} 
		}
	
		_callLogs.add(0, callLog);
		
		CallHistoryStorage.getDefault().saveCallHistory(_callLogs);
		
		propertyChanged();
	}


	/**
	 * The new value is a fresh array of the display-limited list, or null when no list is set; the
	 * old value is always null.
	 */
	private void propertyChanged() {
		PropertyChangeEvent event = new PropertyChangeEvent(
				this, CALL_LOG_LIST, null, getCallsLogsArray());
		for (PropertyChangeListener listener : _listeners) {
			listener.propertyChange(event);
		}
	}
	
	
	private Object[] getCallsLogsArray() {
		List<CallLog> callLogsList = getCallLogs();
		return callLogsList != null ? callLogsList.toArray() : null;
	}

}
