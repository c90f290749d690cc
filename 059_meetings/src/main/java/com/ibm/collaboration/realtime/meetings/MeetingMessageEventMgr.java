/*
 * Caches meeting policy values for each connection UID in static maps, and tells interested
 * parties when certain values change. Once registerMessageEventListener subscribes the singleton
 * to policy-changed events, handleMessageEvent stores each recognized value in its map and
 * getPolicyValue reads it back. A change to the instant-meeting policy notifies the registered
 * PolicyListeners. A change to the meeting-services policy re-enables or disables the registered
 * actions. Both listener lists are static and are changed under the class lock, and notification
 * iterates over a copy of each list.
 */
package com.ibm.collaboration.realtime.meetings;

import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventAdapter;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.jface.action.IAction;

public class MeetingMessageEventMgr extends MessageEventAdapter {
	/**
	 * An eager singleton; the private constructor prevents any other instance.
	 */
	private static MeetingMessageEventMgr _msgMgr = new MeetingMessageEventMgr();
	/**
	 * Each map is keyed by connection UID. Hashtable rejects null keys and values, so a policy
	 * event without its UID or value throws NullPointerException on put.
	 */
	private static Map _imMap = new Hashtable();
	private static Map _appshareMap = new Hashtable();
	private static Map _meetingServicesMap = new Hashtable();
	private static Map _attendUrlMap = new Hashtable();
	private static Map _scheduleUrlMap = new Hashtable();
	private static Map _tshootUrlMap = new Hashtable();
	private static Map _testMeetingUrlMap = new Hashtable();
	private static Map _audioEnableMap = new Hashtable();
	private static Map _videoEnabledMap = new Hashtable();

	private MeetingMessageEventMgr() {
	}

	public static MeetingMessageEventMgr getInstance() {
		return _msgMgr;
	}

	//
	// key is the connectionUid.
	//
	public Object getPolicyValue(String key, String var) {
		// Returns null for an unknown policy name, or when no event has arrived yet for that key.
		Object object = null;

		if ("AllowInstantMeetings".equals(var)) {
			object = _imMap.get(key);
		}
		else
			if ("MeetingServicesEnabled".equals(var)) {
				object = _meetingServicesMap.get(key);
			}
			else
				if ("AllowMeetingAppshare".equals(var)) {
					object = _appshareMap.get(key);
				}
				else
					if ("AllowAttendMeeting".equals(var)) {
						object = _attendUrlMap.get(key);
					}
					else
						if ("AllowScheduleMeeting".equals(var)) {
							object = _scheduleUrlMap.get(key);
						}
						else
							if ("AllowMeetingTroubleshoot".equals(var)) {
								object = _tshootUrlMap.get(key);
							}
							else
								if ("AllowTestMeeting".equals(var)) {
									object = _testMeetingUrlMap.get(key);
								}
								else
									if ("MeetingAudioEnabled".equals(var)) {
										object = _audioEnableMap.get(key);
									}
									else
										if ("MeetingVideoEnabled".equals(var)) {
											object = _videoEnabledMap.get(key);
										}

		return object;
	}

	public boolean handleMessageEvent(MessageEvent event) {
		boolean result = false;

		// Only policy-changed events are processed. The policy key selects the map, and each value
		// is cast to Boolean or String to match that policy. Unrecognized keys are ignored.
		if (event.matches(MessageEventConstants.PolicyChanged)) {
			String policyKey = (String) event.getProperty("policyKey");
			String url = (String) event.getProperty("connectionUID");
			if ("AllowInstantMeetings".equals(policyKey)) {
				_imMap.put(url, (Boolean) event.getProperty("policyValue"));
				// The map is updated before the listeners run, so a listener that calls
				// getPolicyValue sees the new value.
				notifyPolicyListeners(url, "AllowInstantMeetings", (Boolean) event.getProperty("policyValue"));
			}
			else
				if ("AllowMeetingAppshare".equals(policyKey)) {
					_appshareMap.put(url, (Boolean) event.getProperty("policyValue"));
				}

				else
					if ("AllowAttendMeeting".equals(policyKey)) {
						_attendUrlMap.put(url, (String) event.getProperty("policyValue"));
					}
					else
						if ("AllowScheduleMeeting".equals(policyKey)) {
							_scheduleUrlMap.put(url, (String) event.getProperty("policyValue"));
						}
						else
							if ("AllowMeetingTroubleshoot".equals(policyKey)) {
								_tshootUrlMap.put(url, (String) event.getProperty("policyValue"));
							}
							else
								if ("AllowTestMeeting".equals(policyKey)) {
									_testMeetingUrlMap.put(url, (String) event.getProperty("policyValue"));
								}
								else
									if ("MeetingAudioEnabled".equals(policyKey)) {
										_audioEnableMap.put(url, (Boolean) event.getProperty("policyValue"));
									}
									else
										if ("MeetingVideoEnabled".equals(policyKey)) {
											_videoEnabledMap.put(url, (Boolean) event.getProperty("policyValue"));
										}
										else
											if ("MeetingServicesEnabled".equals(policyKey)) {
												// Action state is refreshed only after the new value
												// is stored.
												_meetingServicesMap.put(url, (Boolean) event.getProperty("policyValue"));
												//
												// Notify the meeting action listeners.
												//
												notifyMeetingActionListeners();
											}
		}

		return result;
	}

	/**
	 * Both lists are static and are guarded by the class lock that the synchronized static methods
	 * take.
	 */
	private static ArrayList _meetingAction2Notify = new ArrayList();
	private static ArrayList _policyListener2Notify = new ArrayList();

	public static synchronized void addMeetingActionListener(IAction action) {
		// The contains check keeps each action registered only once.
		if (_meetingAction2Notify.contains(action))
			return;
		_meetingAction2Notify.add(action);
	}

	public static synchronized void removeMeetingActionListener(IAction action) {
		_meetingAction2Notify.remove(action);
	}

	/**
	 * Enables the registered meeting actions when a community for meetings
	 * is available and disables them otherwise.
	 */
	void notifyMeetingActionListeners() {

		// Enablement follows whether a community is available for meetings, not the raw policy
		// value in the event.
		CommunityInternal community = ActionUtils.getCommunityForMeetings();

		// Iterating over a copy means an action can register or unregister during notification
		// without a ConcurrentModificationException, and the class lock is not held during the
		// callbacks.
		for (Iterator iter = snapshot(_meetingAction2Notify).iterator(); iter.hasNext();) {
			IAction item = (IAction) iter.next();
			item.setEnabled(community != null);
		}
	}

	/*************
	 *************
	 * Policy Listener.
	 *************
	 *************/
	public static synchronized void addMeetingPolicyListener(PolicyListener listener) {
		if (_policyListener2Notify.contains(listener))
			return;
		_policyListener2Notify.add(listener);
	}

	public static synchronized void removeMeetingPolicyListener(PolicyListener listener) {
		_policyListener2Notify.remove(listener);
	}

	/**
	 * Copies the list under the same class lock as add and remove, so the copy is never taken
	 * while the list is being changed.
	 */
	private static synchronized ArrayList snapshot(ArrayList list) {
		return new ArrayList(list);
	}

	void notifyPolicyListeners(String url, String policyKey, Boolean value) {
		PolicyEvent e = new PolicyEvent(this, url, policyKey, value);
		for (Iterator iter = snapshot(_policyListener2Notify).iterator(); iter.hasNext();) {
			PolicyListener item = (PolicyListener) iter.next();
			item.policyChanged(e);
		}
	}

	void registerMessageEventListener() {
		// Until this is called, no policy events reach the manager, and every lookup returns null.
		MessageProcessor.getInstance().registerEventListener(MessageEventConstants.PolicyChanged, _msgMgr);
	}
}
