/*
 * Caches meeting-related policy values per community from PolicyChanged message events and passes
 * changes on to two sets of listeners. handleMessageEvent stores each recognized policy value in
 * its own map, keyed by the event's connectionUID, and getPolicyValue reads those maps back using
 * the same policy key names. An AllowInstantMeetings change is forwarded to the registered
 * PolicyListeners. A MeetingServicesEnabled change re-evaluates
 * ActionUtils.getCommunityForMeetings to enable or disable the registered actions. Events only
 * arrive after registerMessageEventListener has been called.
 */
package com.ibm.collaboration.realtime.invitations;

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

/**
 * Listen to messages to receive policy information
 */
public class MeetingMessageEventMgr extends MessageEventAdapter {

	/**
	 * Eagerly created singleton; this same instance is the one registered with the message
	 * processor in registerMessageEventListener.
	 */
	private static MeetingMessageEventMgr _msgMgr = new MeetingMessageEventMgr();
	
	/**
	 * Each map holds the latest value of one policy key per community id. Hashtable rejects null
	 * keys and values, so an event without connectionUID or policyValue makes the put throw
	 * NullPointerException.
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
	
	
	/**
	 * Constructor
	 */
	private MeetingMessageEventMgr() {
	}
	
	/**
	 * Returns instance of MeetingMessageEventMgr
	 * @return singleton
	 */
	public static MeetingMessageEventMgr getInstance() {
		// Return instance
		return _msgMgr;
	}

	/**
	 * Get the value of a policy if cached
	 * @param communityId community id
	 * @param policyKey policy key
	 * @return policy value or null
	 */
	public Object getPolicyValue(String communityId, String policyKey){
		// Unknown keys, and communities that have had no matching PolicyChanged event yet, both
		// give null. The URL-style keys such as AllowAttendMeeting return a String, and the other
		// keys return a Boolean.
		Object result = null;
		if ("AllowInstantMeetings".equals(policyKey)) {
			result = _imMap.get(communityId);
		} else if ("MeetingServicesEnabled".equals(policyKey)) {
			result = _meetingServicesMap.get(communityId);
		} else if ("AllowMeetingAppshare".equals(policyKey)) {
			result = _appshareMap.get(communityId);
		} else if ("AllowAttendMeeting".equals(policyKey)) {
			result = _attendUrlMap.get(communityId);
		} else if ("AllowScheduleMeeting".equals(policyKey)) {
			result = _scheduleUrlMap.get(communityId);
		} else if ("AllowMeetingTroubleshoot".equals(policyKey)) {
			result = _tshootUrlMap.get(communityId);
		} else if ("AllowTestMeeting".equals(policyKey)) {
			result = _testMeetingUrlMap.get(communityId);
		} else if ("MeetingAudioEnabled".equals(policyKey)) {
			result = _audioEnableMap.get(communityId);
		} else if ("MeetingVideoEnabled".equals(policyKey)) {
			result = _videoEnabledMap.get(communityId);
		}
		return result;
	}

	public boolean handleMessageEvent(MessageEvent event) {
		// Nothing in the method sets this to true, so the event is never reported as handled.
		boolean handled = false;
		if (event.matches(MessageEventConstants.PolicyChanged)){
			String policyKey = (String)event.getProperty("policyKey");
			String communityId = (String)event.getProperty("connectionUID");
			if ("AllowInstantMeetings".equals(policyKey)) {
				// The value is cast to the type expected for its key: Boolean for flags, String
				// for the URL-style keys. A mismatched type throws ClassCastException before the
				// map is updated.
				_imMap.put(communityId, ((Boolean) event.getProperty("policyValue")));
				// Only this key and MeetingServicesEnabled lead to notifications; the other keys
				// are cached without notifying anyone.
				notifyPolicyListeners(communityId, "AllowInstantMeetings",
											((Boolean) event.getProperty("policyValue")));
			} else if ("AllowMeetingAppshare".equals(policyKey)) {
				_appshareMap.put(communityId, ((Boolean) event.getProperty("policyValue")));
			} else if ("AllowAttendMeeting".equals(policyKey)) {
				_attendUrlMap.put(communityId, ((String) event.getProperty("policyValue")));
			} else if ("AllowScheduleMeeting".equals(policyKey)) {
				_scheduleUrlMap.put(communityId, ((String) event.getProperty("policyValue")));
			} else if ("AllowMeetingTroubleshoot".equals(policyKey)) {
				_tshootUrlMap.put(communityId, ((String) event.getProperty("policyValue")));
			} else if ("AllowTestMeeting".equals(policyKey)) {
				_testMeetingUrlMap.put(communityId, ((String) event.getProperty("policyValue")));
			} else if ("MeetingAudioEnabled".equals(policyKey)) {
				_audioEnableMap.put(communityId, ((Boolean) event.getProperty("policyValue")));
			} else if ("MeetingVideoEnabled".equals(policyKey)) {
				_videoEnabledMap.put(communityId, ((Boolean) event.getProperty("policyValue")));
			} else if ("MeetingServicesEnabled".equals(policyKey)) {
				_meetingServicesMap.put(communityId, ((Boolean) event.getProperty("policyValue")));
				// Enablement is recomputed from PolicyCache state through ActionUtils, not from
				// the value just stored in the map.
				notifyMeetingActionListeners();
			}
			
		}
		return handled;
	}
	
	/**
	 * Guarded by the class lock through the static synchronized methods. The contains check keeps
	 * each action in the list at most once.
	 */
	private static ArrayList _meetingAction2Notify = new ArrayList();
	
	public static synchronized void addMeetingActionListener(IAction action){
		if (_meetingAction2Notify.contains(action))
			return;
		_meetingAction2Notify.add(action);
	}

	public static synchronized void removeMeetingActionListener(IAction action) {
		_meetingAction2Notify.remove(action);
	}	
	
	/**
	 * Enable the registered meeting actions if a community supports
	 * meetings, otherwise disable them
	 */
	public void notifyMeetingActionListeners() {

		// Find a community with meeting services
		CommunityInternal comm = ActionUtils.getCommunityForMeetings();
		
		ArrayList actions;
		// The list is copied under the class lock, so setEnabled runs outside the lock and
		// concurrent add or remove calls cannot disturb the iteration.
		synchronized (MeetingMessageEventMgr.class) {
			actions = new ArrayList(_meetingAction2Notify);
		}
		for(Iterator iter = actions.iterator(); iter.hasNext();){
			final IAction action = (IAction)iter.next();
			// Every action gets the same state, enabled when any logged-in community allows
			// meetings. For example, if the default community is logged out but another logged-in
			// community has the policy set to true, the actions are enabled.
			action.setEnabled(comm != null);
			
		}
	}	
	
	// -------------------------------------------------
	// PolicyListener methods
	// -------------------------------------------------
	
	private static ArrayList _policyListener2Notify = new ArrayList();

	public static synchronized void addMeetingPolicyListener(PolicyListener listener) {
		if (_policyListener2Notify.contains(listener))
			return;
		_policyListener2Notify.add(listener);
	}

	public static synchronized void removeMeetingPolicyListener(PolicyListener listener) {
		_policyListener2Notify.remove(listener);
	}	
	
	/**
	 * Notify policy listeners of policy change 
	 * @param commId community id
	 * @param policyKey policy key
	 * @param value policy value
	 */
	public void notifyPolicyListeners(String commId, String policyKey, Boolean value) {

		// A single event object is built once and shared by every listener.
		PolicyEvent evt = new PolicyEvent(this, commId, policyKey, value);
		ArrayList listeners;
		synchronized (MeetingMessageEventMgr.class) {
			listeners = new ArrayList(_policyListener2Notify);
		}
		for(Iterator iter = listeners.iterator(); iter.hasNext();){
		    final PolicyListener listener = (PolicyListener)iter.next();
		    listener.policyChanged(evt);
		}
	}	

	/**
	 * This must be called for handleMessageEvent to receive PolicyChanged events; until then the
	 * maps stay empty.
	 */
	public void registerMessageEventListener() {
		// register for policy change events
		MessageProcessor.getInstance().registerEventListener(MessageEventConstants.PolicyChanged, _msgMgr);
	}
	
}
