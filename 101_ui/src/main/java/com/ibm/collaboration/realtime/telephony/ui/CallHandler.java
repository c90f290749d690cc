package com.ibm.collaboration.realtime.telephony.ui;

import com.ibm.collaboration.realtime.alertmanager.AlertManagerPlugin;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.privacy.PrivacyHelper;
import com.ibm.collaboration.realtime.privacy.StatusList;
import com.ibm.collaboration.realtime.telephony.Address;
import com.ibm.collaboration.realtime.telephony.Call;
import com.ibm.collaboration.realtime.telephony.CallFactory;
import com.ibm.collaboration.realtime.telephony.CallOptions;
import com.ibm.collaboration.realtime.telephony.EndpointDescriptor;
import com.ibm.collaboration.realtime.telephony.Participant;
import com.ibm.collaboration.realtime.telephony.event.CallEvent;
import com.ibm.collaboration.realtime.telephony.event.IncomingCallEvent;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;
import com.ibm.collaboration.realtime.telephony.ui.endpoint.EndpointManager;
import com.ibm.collaboration.realtime.ui.DisplayLoop;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.widgets.Display;

/**
 * Helper class that handles telephony calls, including incoming calls
 */
public class CallHandler
{	
	/**
	 * The logger is named after the package rather than the class, so it is shared by every class
	 * in the package that asks for that name.
	 */
	private static final Logger logger = Logger.getLogger(CallHandler.class.getPackage().getName());

	/** Call type: VOICE, CTC, video **/
	public static final String VOICE_CALL_TYPE = "voice";
	public static final String CTC_CALL_TYPE = "c2c";
	public static final String VIDEO_CALL_TYPE = "video";
	
	/**
	 * Hashtable containing calls
	 * Key: Call ID
	 * Value: Call object
	 */
	private static Hashtable calls = new Hashtable();

	/**
	 * Determine if the given ID belongs to a known call
	 * @param callID
	 * @return
	 */
	public static boolean isCall(String callID)
	{
		// Hashtable throws NullPointerException on a null key, so a null ID has to be answered
		// here.
		if (callID != null)
			return calls.containsKey(callID);
		else
			return false;
	}

	/**
	 * Get a call's type. 
	 * @param callID
	 * @return
	 */
	public static String getCallType(String callID)
	{
		if (callID == null)
			return null;
		
		if (getCall(callID) == null)
			return null;

		Call c = getCall(callID);
		
		// The checks run in order: a video call always reports video, even with SUT enabled, and so
		// does a voice chat (the phone grid's) report voice. With SUT enabled, every other call
		// reports c2c whatever device it uses.
		if (c.isVideoCall()){
			return VIDEO_CALL_TYPE;
		}

		CallWindow callWindow = CallWindowHandler.getCallWindow(callID);
		if (callWindow != null && callWindow.isVoiceCall())
			return VOICE_CALL_TYPE;

		if (CommunityAdapter.isSUTEnabled()){
			return CTC_CALL_TYPE;
		}
		
		// Otherwise determine the type from the device in use by the call window
		// Without a registered window, or before a device is chosen, the type is unknown and null
		// is returned.
		if (callWindow != null && callWindow.getDeviceInUse() != null) {			
	
			if (callWindow.getDeviceInUse().isComputer())
				return VOICE_CALL_TYPE;
			else
				return CTC_CALL_TYPE;
		}
		
		return null;
	}
	
	/**
	 * A call without a call window (run by another host) gets its type from that host's handler.
	 */
	public static String getCallType(String callID, CallHandlerEx handler)
	{
		String type = getCallType(callID);
		if (type == null && handler != null && getCall(callID) != null)
			return handler.getCallType(callID);
		return type;
	}

	/**
	 * End a call
	 * @param callID of the call to end
	 * @param justLeaveCall indicates that this user should simply drop out of the call, other users remaining in the call
	 * @throws TelephonyServiceException
	 */
	public static void endCall(String callID, boolean justLeaveCall)
	throws TelephonyServiceException
	{	
		if (!isCall(callID))
			return ;		
		
		// Click-to-call calls end through the telephony handler. Voice and video calls end through
		// the VoIP handler.
		if (CTC_CALL_TYPE.equals (getCallType (callID)))
			TelephonyCallHandler.endCall (callID, justLeaveCall);
		else
			VoipCallHandler.endCall(callID, justLeaveCall);
	}

	/**
	 * Get the community ID associated with the call ID
	 * @param callId ID of the call
	 * @return communityID, null if not a call
	 */
	public static String getCommunityIdFromCallId(String callId)
	{
		// An unknown or null ID gives a null call, which getCallProperty turns into null.
		return getCallProperty (CallHandler.getCall (callId), "communityId");
	}
	
	/**
	 * Get the place ID associated with the call ID
	 * @param callId ID of the call
	 * @return placeID, null if not a call
	 */
	public static String getplaceIDFromCallId(String callId)
	{
		return getCallProperty (CallHandler.getCall (callId), "placeId");
	}
	
	/**
	 * Determine if the given call is still active
	 * @param callID
	 * @return
	 */
	public static boolean isCallActive(String callID)
	{
		if (callID != null &&  isCall(callID)) {
			Participant p;
			try {
				p = getCall(callID).getParticipant (CommunityAdapter.getMyUserID());
				if (p == null)
					return false;
			} catch (TelephonyServiceException e) {
				return false;
			}
			
			// Only "disconnected" and "removed" count as inactive. Any other status, including one
			// not listed here, counts as active.
			String pStatus = p.getStatus().getStatus();
			if (!"disconnected".equals (pStatus) && ! "removed".equals (pStatus))
				return true;
			else
				return false;
		} else
			return false;
	}
	
	/**
	 * Determine if the given call is connected
	 * @param callID
	 * @return
	 */
	public static boolean isCallConnected(String callID)
	{
		if (callID == null ||  (! isCall(callID)))
			return false;

		Participant p;
		try {
			p = getCall(callID).getParticipant (CommunityAdapter.getMyUserID());
			if (p == null)
				return false;
		} catch (TelephonyServiceException e) {
			return false;
		}
		
		CallWindow callWindow = CallWindowHandler.getCallWindow (callID);
		ICallParticipant cp = callWindow != null ? callWindow.getParticipantByID(p.getId()) : null;
		boolean connected = false;
		if (cp != null)
			connected = cp.isConnected();

		
		// The call counts as connected if the server reports "connected", or if the window shows
		// the local participant as connected while the call itself is active.
		if ("connected".equals (p.getStatus().getStatus()) ||  (connected && getCall (callID).isActive()))
			return true;
		else
			return false;
	} 

	/**
	 * Like isCallConnected(String), but a call without a call window asks the host's handler
	 * about the local participant.
	 */
	public static boolean isCallConnected(String callID, CallHandlerEx handler)
	{
		if (handler == null || CallWindowHandler.getCallWindow(callID) != null)
			return isCallConnected(callID);
		if (callID == null || !isCall(callID))
			return false;
		try {
			Participant p = getCall(callID).getParticipant(CommunityAdapter.getMyUserID());
			return p != null && handler.isCallConnected(callID, p);
		} catch (TelephonyServiceException e) {
			return false;
		}
	}

	/**
	 * Get a property from the call that is stored in the callOptions object
	 * @param call
	 * @param key
	 * @return
	 */
	private static String getCallProperty(Call call, String key)
	{
		if (call == null || key == null)
			return null;
		
		CallOptions options = call.getCallOptions();
		if (options == null ||  options.getProperties() == null)
			return null;

		// Properties.getProperty returns null for a value that is not a String.
		return options.getProperties().getProperty (key);
	}
	
	/**
	 * Remove a call from the list of calls by the call's ID
	 * @param callID
	 */
	public static void removeCallFromCalls(String callID)
	{
		// callID must not be null, because Hashtable rejects null keys.
		calls.remove(callID);
	}
	
	/**
	 * Add this call to this call handler
	 * @param callID
	 */
	public static void addCallToCalls(String callID, Call call)
	{
		// Neither callID nor call may be null, because Hashtable rejects both.
		calls.put(callID, call);
	}
	
	/**
	 * Get the call for the given ID
	 * @param callID
	 * @return
	 */
	public static Call getCall(String callID)
	{
		Call call = null;
		
		if (callID != null &&  calls.containsKey (callID))
			call = (Call)calls.get (callID);
		
		return call;
	}
	
	/**
	 * This returns the ID of an active call. An active call that is not paused replaces an earlier
	 * pick, and a paused one never does. With A paused and B unpaused, B is returned in either
	 * order. If several are unpaused, the last one enumerated wins, and Hashtable order is
	 * unspecified. If nothing is active, it returns null.
	 */
	public static String getActiveCallcallID()
	{
		String callID = null;
		String key;
		Call call;
		
		for (Enumeration e = calls.keys(); e.hasMoreElements ();) {
			key = (String) e.nextElement();
			call = (Call)calls.get(key);
			if (call.isActive()){
				if (callID == null)
					callID = key;
				else
					if (!call.isPaused())
						callID = key;
			}			
		}
		
		return callID;
	}
	
	/**
	 * Return an active call, preferring one that is not paused
	 * @return
	 */
	public static Call getActiveCall()
	{
		// The selection rule is the same as in getActiveCallcallID, but this returns the Call
		// instead of its ID.
		Call call;
		Call c = null;
		String callID;
		for (Enumeration e = calls.keys(); e.hasMoreElements ();) {
			callID = (String) e.nextElement();
			call = (Call)calls.get(callID);
			if (call.isActive()){
				if (c == null)
					c = call;
				else
					if (!call.isPaused())
						c = call;
			}					
		}
		
		return c;
	}
	
	/**
	 * Get the number of calls owned by this call handler
	 * @return int number of calls in this call handler
	 */
	public static int getNumberCalls()
	{
		return calls.size();
	}
	
	/**
	 * Handle an incoming call
	 * @param event Incoming call event
	 * @throws TelephonyServiceException
	 */
	public static void handleIncomingCall(final IncomingCallEvent event) throws TelephonyServiceException
	{
		// A window already registered for this call ID stops processing, so a repeated event never
		// opens a second window.
		if (CallWindowHandler.getCallWindow (event.getCallId()) != null)
			return;
		
		// If the person calling us is in the user's DND-except list, then we auto-accept this call
		
		boolean isCallerInDndList = false;
		// A null person or a null list means the caller is not exempt. The exemption only matters
		// in the phone-endpoint and voicemail branches below.
		Person callerPerson = PeopleUtil.getPerson(event.getParticipantId(), event.getCommunityId());

		StatusList dndList = PrivacyHelper.getInstance().getCombinedSelectiveStatusList();
		if (callerPerson != null && dndList != null)
		{
			isCallerInDndList = dndList.contains(callerPerson);
		}
		
		// if this is a video or voice chat call...open the voice call window	
		if (event.isVideoCall() || event.isVoiceChat() ){		
			// Windows must be built on the display thread. asyncExec queues the work and returns
			// at once, and Display.getCurrent() inside run() is that thread's display.
			DisplayLoop.getDisplay().asyncExec(new Runnable() {
			public void run() {
				CallWindowHandler.openVoiceCallWindow(Display.getCurrent().getActiveShell(), event);
			}
			});
			return ;
		}else{
			// The called address URI takes precedence. Without it and without SUT, the first
			// telephone endpoint is used. Otherwise the preferred endpoint stands.
			EndpointDescriptor preferredEndpoint = EndpointManager.getPreferredEndpoint();
			
			if (event != null) {
				if (event.getCalledAddressUri() != null) 
					preferredEndpoint = EndpointManager.getEndpointForAddressUri(event.getCalledAddressUri());
				else if (!CommunityAdapter.isSUTEnabled () && (!event.isVoiceChat ()) && (!event.isVideoCall ()))
					preferredEndpoint = EndpointManager.getFirstTelephoneEndpoint();
			}
	
			// if the system is set to display alerts
			if (useAlert() || preferredEndpoint == null){		
				// With alerts on, or with no endpoint resolved, the user decides in a call window
				// instead of the call being routed automatically.
				DisplayLoop.getDisplay().asyncExec(new Runnable() {
				public void run() {
					CallWindowHandler.openCallWindow(Display.getCurrent().getActiveShell(), event);
				}
				});
				return;
			}
							
			// For a phone endpoint the call is auto-accepted. If the user is DND and the caller is
			// not exempt, this branch neither accepts the call nor opens a window.
			if (!preferredEndpoint.isComputer()){	
				// Now check to see if the user is DND and if the caller is exempt from DND
				if (!(isDND(event.getCommunityId()) && !isCallerInDndList)){
					// Create a call window so that our attempts to re-connect the call
					// can modify the UI
					CallWindowHandler.createCallWindow(event);
		
					// Get the telephony address of the local (phone) participant
					Address add=null;
					// The address uses the telephony community when there is one, and falls back
					// to the event's community otherwise.
					if (CommunityAdapter.getTelephonyCommunity()!=null)
						add = TelephonyUtil.createAddressForParticipant(CommunityAdapter.getMyUserID(),CommunityAdapter.getTelephonyCommunity().getId());
					else 
						add = TelephonyUtil.createAddressForParticipant(CommunityAdapter.getMyUserID(),event.getCommunityId());
					
					// An endpoint without a URI falls back to the first telephone endpoint, for
					// both the address and the device shown in the window.
					if (preferredEndpoint.getAddressUri() != null){
						add.setAddressUri(preferredEndpoint.getAddressUri());
						if (CallWindowHandler.getCallWindow(event.getCallId()) != null)
							CallWindowHandler.getCallWindow(event.getCallId()).setDeviceInUse(preferredEndpoint);
					}
					else {
						add.setAddressUri(EndpointManager.getFirstTelephoneEndpoint().getAddressUri());
						if (CallWindowHandler.getCallWindow(event.getCallId()) != null)
							CallWindowHandler.getCallWindow(event.getCallId()).setDeviceInUse(EndpointManager.getFirstTelephoneEndpoint());
					}				
						
					try {
						// A failure is only logged. The window created above stays registered.
						TelephonyCallHandler.acceptIncomingCall(event.getCallId(), event, add);
					} catch (TelephonyServiceException e) {
						if (logger.isLoggable(Level.SEVERE))
							logger.log(Level.SEVERE, e.getMessage(), e);
					}
				}
			} else if (isDND() && !isCallerInDndList && CommunityAdapter.isSUTEnabled ()) {
				// This branch is a computer endpoint, with DND, no exemption and SUT. The call
				// goes to voicemail, and if no voicemail endpoint exists nothing further happens.
				EndpointDescriptor endpoint = EndpointManager.getVoicemailEndpoint();
				
				if (endpoint != null) {
					Properties properties = new Properties();
					// The event is not a String, so it is stored with put and must be read back
					// with get. getProperty would return null for it.
					properties.put ("incomingCallEvent", event);						
					properties.setProperty ("addressUri", endpoint.getAddressUri());					
			        CallOptions options = CallFactory.getInstance().createCallOptions();
			        options.setProperties (properties);
			        try {
						TelephonyCallHandler.manager.connectIncomingCall (event.getCallId(), options, new CListener (event.getCallId()));
					} catch (TelephonyServiceException e) {
						if (logger.isLoggable(Level.SEVERE))
							logger.log(Level.SEVERE, e.getMessage(), e);
					}
				}
			} else {		
				// For every remaining case the user is shown a call window.
				DisplayLoop.getDisplay().asyncExec(new Runnable() {
				public void run() {
					CallWindowHandler.openCallWindow(Display.getCurrent().getActiveShell(), event);
				}
				});
			}
		}
	}
	
	/**
	 * Handle an invitation accepted event that signals that someone accepted an invitation to
	 * join a call (in response to being added to a call on your workstation).
	 * @param event
	 * @throws TelephonyServiceException
	 */
	public static void handleInvitationAccepted(CallEvent event)
	throws TelephonyServiceException
	{
	}
	
	/**
	 * Handle an invitation declined event that signals that someone declined an invitation to
	 * join a call (in response to being added to a call on your workstation). This is done by
	 * setting the declined status in the call window.
	 * @param event
	 * @throws TelephonyServiceException
	 */
	public static void handleInvitationDeclined(CallEvent event)
	throws TelephonyServiceException
	{
		// A call without a window, or a participant not found in the window, is ignored.
		CallWindow callWindow = CallWindowHandler.getCallWindow (event.getCallId());
		if (callWindow == null)
			return;
		ICallParticipant cp = callWindow.getParticipantByID(event.getParticipantId());
		if (cp != null)
			cp.setDeclined (true);
	}
	
	/**
	 * 
	 * @return true if alerts are to be used
	 */
	private static boolean useAlert(){
		boolean show = true;
		
		// The initial true is always overwritten by the incoming-call alert preference. With SUT
		// on and the user in DND, a second preference can then turn alerts off.
		show = AlertManagerPlugin.getDefault().getPluginPreferences().getBoolean ("pref_event_9_alert_incoming");
		if (CommunityAdapter.isSUTEnabled() && show)
			if (isDND())
				show = !AlertManagerPlugin.getDefault().getPluginPreferences().getBoolean ("pref_event_9_not_alert_dnd");
		
		return show;
	}
	
	/**
	 * Return whether the user is in DND status
	 * @return true if user in DND for his/her telephony community
	 */
	private static boolean isDND()
	{
		// This always checks the telephony community. Without one, the user counts as not DND.
		if (CommunityAdapter.getTelephonyCommunity() == null)
			return false;
		return isDND(CommunityAdapter.getTelephonyCommunity().getId());
	}
	
	/**
	 * A null community falls back to the telephony community. A person who cannot be found counts
	 * as not DND.
	 */
	private static boolean isDND(String communityId)
	{
		Person p;
		
		if (communityId == null)
			communityId = CommunityAdapter.getTelephonyCommunity().getId();
		
		p = PeopleUtil.getPerson(CommunityAdapter.getMyUserID(), communityId);
		
		if (p != null)
		{
			// status 3 is DND
			if (p.getStatus() == 3) {
				return true;
			}
			else {
				return false;
			}
		}
		else
			return false;
	}
	
	/**
	 * Accept an incoming call
	 * @param callID
	 * @param event
	 * @param address
	 * @throws TelephonyServiceException
	 */
	public static void acceptIncomingCall(final String callID, IncomingCallEvent event, Address address)
	throws TelephonyServiceException
	{
		// A voice chat is the phone grid's (the only provider that raises one), so it goes to VoIP
		// also with SUT; a video call goes to VoIP only without SUT.
		if (! event.isVoiceChat() && (CommunityAdapter.isSUTEnabled () || ! event.isVideoCall ()))
			TelephonyCallHandler.acceptIncomingCall(callID, event, address);
		else
			VoipCallHandler.acceptCall(callID, event);
	}

	// add one or more participants to an existing call
	public static void	addParticipants(String callId, List addresses, String message) {
		// A known call gets the invitation now. Otherwise the participants are queued with the
		// telephony handler. Failures are logged, not thrown.
		if (isCall(callId)) {
			try {
				Call call = getCall(callId);
				// The message is only set when the call supports setting properties. Otherwise
				// participants are added without it.
				if (message != null && call.isCapabilitySupported ("setCallProperty")) {
					call.setProperty ("invitationMessage", message);
				}
				call.addParticipants (addresses);
			} catch (TelephonyServiceException e) {				
				if (logger.isLoggable(Level.SEVERE))
					logger.log(Level.SEVERE, e.getMessage(), e);
			}
		} else {
			TelephonyCallHandler.addToQueuedParticipants(callId, new QueuedParticipants(addresses, message));
		}
	}

	/**
	 * Reject an incoming call notification
	 * @throws TelephonyServiceException
	 */
	public static void rejectCall(IncomingCallEvent event)
	throws TelephonyServiceException
	{
		if (event == null)
			return;
		
		// The routing matches acceptIncomingCall.
		if (! event.isVoiceChat() && (CommunityAdapter.isSUTEnabled () || ! event.isVideoCall ()))
			TelephonyCallHandler.rejectCall(event.getCallId());
		else			
			VoipCallHandler.rejectCall(event.getCallId());
	}

	/**
	 * Ids of the calls whose media is ready (callReady received and not yet withdrawn).
	 */
	private static final java.util.Set readyCalls = java.util.Collections.synchronizedSet(new java.util.HashSet());

	public static void setCallReady(String callID, boolean ready)
	{
		if (ready)
			readyCalls.add(callID);
		else
			readyCalls.remove(callID);
	}

	/**
	 * Video can start on a known call once it is ready and the call itself allows it.
	 */
	public static boolean canStartVideo(String callID)
	{
		Call call = getCall(callID);
		return call != null && readyCalls.contains(callID) && call.canStartVideo();
	}
}
