/*
 * Turns PhoneGrid conference-call callbacks into telephony CallEvents and passes them to one
 * wrapped CallListener. Each callback builds an event from CallEventFactory, sets its type and
 * participant, and hands it to dispatch, which stamps the current call id on it. A static table
 * maps each CallListener to its PGCallListener so other classes can find or remove it later. Each
 * instance counts connected participants and tracks termination; once conferenceTerminated has
 * run, dispatch drops all later events.
 */
package com.ibm.collaboration.realtime.telephony.voip;

import com.ibm.collaboration.realtime.multimedia.phonegrid.ConferenceCall;
import com.ibm.collaboration.realtime.multimedia.phonegrid.ConferenceCallListener;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.client.CommunityAdapter;
import com.ibm.collaboration.realtime.multimedia.phonegrid.sip.event.CallEvent_Status;
import com.ibm.collaboration.realtime.multimedia.phonegrid.strings.Messages;
import com.ibm.collaboration.realtime.telephony.CallListener;
import com.ibm.collaboration.realtime.telephony.event.CallEvent;
import com.ibm.collaboration.realtime.telephony.event.CallEventFactory;
import com.ibm.collaboration.realtime.telephony.event.ParticipantAddedEvent;
import com.ibm.collaboration.realtime.telephony.voip.strings.LogMessages;

import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PGCallListener implements ConferenceCallListener {

    private static final Logger logger = Logger.getLogger(
                                                PGCallListener.class.getPackage().getName());
	
	// hashtable to keep track of listeners
	private static Hashtable listeners = new Hashtable();
	
	/**
	 * Receives every event this instance dispatches; it is also the key under which this instance
	 * is registered in the static table.
	 */
	private final CallListener cl; 
	/**
	 * May start as null and be replaced through setCallId; it is read at dispatch time, so a
	 * change affects only events sent afterwards.
	 */
	private String callId = null;
	
	/**
	 * Raised by callerJoined and lowered by callerLeft; callerLeft compares it against 1 to decide
	 * whether the call has ended.
	 */
	private int participantConnectedCount = 0;

	/**
	 * Set only after the callTerminated event has been dispatched, so that event still reaches the
	 * listener but nothing later does.
	 */
	private boolean callTerminated = false;
	/**
	 * Remembers the last reported video state so that repeated videoEnabled callbacks with the
	 * same flag are dropped.
	 */
	private boolean isVideoEnabled = false;
	/**
	 * Stays false until the first videoEnabled call, so the very first callback is always
	 * dispatched, even videoEnabled(false).
	 */
	private boolean videoEnabledCalled = false;
	
	/**
	 * Registers this instance in the static table keyed by cl; a later listener built with the
	 * same cl replaces the earlier entry, and a null cl makes Hashtable.put throw
	 * NullPointerException.
	 */
	public PGCallListener(CallListener cl, String callId) { 
		this.cl = cl;
		this.callId = callId;
		listeners.put(cl, this);
	}
	
	/**
	 * Returns null when no listener has been registered for cl.
	 */
	protected static PGCallListener getListener(CallListener cl) {
		return (PGCallListener)listeners.get(cl);
	}
	
	/**
	 * Returns the removed listener, or null if cl was not registered; the removed instance keeps
	 * working if callbacks still reach it.
	 */
	protected static PGCallListener removeListener(CallListener cl) {
		return (PGCallListener)listeners.remove(cl);
	}
	
	/**
	 * Events are dropped once the call is terminated. A null call id is logged with a fresh
	 * Exception so the stack trace shows the caller, but the event is still sent. Any Throwable
	 * from the listener is logged and swallowed so the PhoneGrid callback does not fail.
	 */
	private void dispatch(CallEvent event) {
		
		if(callTerminated) {
			return;
		}
		
		try {
			if(callId == null && logger.isLoggable(Level.WARNING)) {
				logger.log(Level.WARNING, LogMessages.warn_null_call_id, new Exception());
			}
			event.setCallId(callId);
			cl.processCallEvent(event);
		} 
		catch (Throwable e)
		{
			if(logger.isLoggable(Level.WARNING)) {
    			logger.log(Level.WARNING, "Error Notifying: " + e.getMessage() , e);
    		}
		}
	}
	
	/**
	 * @see com.ibm.collaboration.realtime.multimedia.phonegrid.ConferenceCallListener#topicChanged(java.lang.String)
	 * @param topic The new  topic
	 */
	public void topicChanged(String topic) {
		// Do nothing
	}

	/**
	 * @see com.ibm.collaboration.realtime.multimedia.phonegrid.ConferenceCallListener#observing(com.ibm.collaboration.realtime.multimedia.phonegrid.ConferenceCall)
	 * @param callParam The phone grid call object
	 */
	public void observing(ConferenceCall callParam) {
		// Do nothing
	}

	/**
	 * Denotes a newer version of PhoneGrid is required
	 * @see com.ibm.collaboration.realtime.multimedia.phonegrid.ConferenceCallListener#outdatedVersion(java.lang.String)
	 * @param requiredVersion The required version
	 */
	public void outdatedVersion(String requiredVersion) {
		// Do nothing
	}
	
	/**
	 * Notification that a caller has joined the conference call.
	 * 
	 * @see com.ibm.collaboration.realtime.multimedia.phonegrid.ConferenceCallListener#callerJoined(java.lang.String, java.lang.String)
	 * @param getLoginId The id of the caller
	 * @param getDisplayName The display name of the caller
	 */
	public void callerJoined(String getLoginId, String getDisplayName) {
		
		// Counted before any event is sent, so a listener that checks the state already sees the
		// new participant.
		participantConnectedCount++;
		
		// The participantAdded event goes out before participantConnected, so the listener learns
		// of the participant before being told they connected.
		notifyParticipantAdded(getLoginId, getDisplayName); // triggers the participant added event

		CallEvent event = CallEventFactory.getInstance().createCallEvent();
		event.setEventType("participantConnected");
		event.setParticipantId(getLoginId);
		event.setDetails(getDisplayName);
		dispatch(event);
	}

	/**
	 * Notification that a caller has left the conference call
	 * 
	 * @see com.ibm.collaboration.realtime.multimedia.phonegrid.ConferenceCallListener#callerLeft(java.lang.String)
	 * @param getLoginId The id of the caller
	 */
	public void callerLeft(String getLoginId) {
			
		// Decremented even when the leaver is the local user; only the termination check below
		// treats that user differently.
		participantConnectedCount--;
		
		CallEvent event = CallEventFactory.getInstance().createCallEvent();
		event.setEventType("participantDisconnected");
		event.setParticipantId(getLoginId);
		dispatch(event);

		// The call ends automatically when someone else leaves and at most one participant
		// remains. Example: three joins give a count of 3; two other users leave, the count drops
		// to 1, and conferenceTerminated(3, ...) fires. The callTerminated test prevents a second
		// termination event.
		String myId = CommunityAdapter.getSametimeCommunity().getUserId();
		if (    !callTerminated
			    && !myId.equals(getLoginId)
			    && participantConnectedCount <= 1)
			conferenceTerminated(3, Messages.call_terminated_other_party);
	}

	/**
	 * Notification that video has begun for a call.
	 * 
	 * @see com.ibm.collaboration.realtime.multimedia.phonegrid.ConferenceCallListener#videoEnabled(boolean)
	 * @param getFlag True for video enabled, false for video ended.
	 */
	public void videoEnabled(boolean getFlag) {
		
		// State change, we should swallow any duplicate events
		if(videoEnabledCalled && getFlag == isVideoEnabled) {
			// Example: videoEnabled(true) sends callRequestVideo, a second videoEnabled(true) is
			// dropped here, and videoEnabled(false) then sends callEndVideo.
			return;
		}
		videoEnabledCalled = true;
		isVideoEnabled = getFlag;
		
		CallEvent event = CallEventFactory.getInstance().createCallEvent();
		if(getFlag) {
			event.setEventType("callRequestVideo");
		} else {
			event.setEventType("callEndVideo");
		}
		dispatch(event);
	}

	public void callerModeratorSet(String getLoginId) {

		// Only the login id is available here, so it is also used as the display name of the
		// participantAdded event.
		notifyParticipantAdded(getLoginId, getLoginId);
		
		CallEvent event = CallEventFactory.getInstance().createCallEvent();
		event.setEventType("participantModeratorAdded");
		event.setParticipantId(getLoginId);
		dispatch(event);
	}

	public void callerModeratorUnset(String getLoginId) {
		CallEvent event = CallEventFactory.getInstance().createCallEvent();
		event.setEventType("participantModeratorRemoved");
		event.setParticipantId(getLoginId);
		dispatch(event);
	}

	/**
	 * Notification that a caller's microphone was muted, either by the caller or by a moderator
	 */
	public void callerMuted(String getLoginId, boolean getFlag) {

		CallEvent event = CallEventFactory.getInstance().createCallEvent();
		event.setParticipantId(getLoginId);
		event.setIsAudioOnly( true);
		
		// A true flag reports a self mute as participantMuted; false reports
		// participantMutedByModerator.
		if (getFlag)
			event.setEventType("participantMuted");
		else
			event.setEventType("participantMutedByModerator");
		
		dispatch(event);
		
	}
	
	public void userVideoMuted(String getLoginId) {
		CallEvent event = CallEventFactory.getInstance().createCallEvent();
		event.setParticipantId(getLoginId);
		// Marked video-only so listeners can tell it apart from the audio mute events sent by
		// callerMuted.
		event.setIsVideoOnly(true);
		event.setEventType("participantMuted");
		dispatch(event);
	}

	public void userVideoUnMuted(String getLoginId) {
		CallEvent event = CallEventFactory.getInstance().createCallEvent();
		event.setParticipantId(getLoginId);
		event.setIsVideoOnly( true);
		event.setEventType("participantUnmuted");
		dispatch(event);
	}
	
	/**
	 * @see com.ibm.collaboration.realtime.multimedia.phonegrid.ConferenceCallListener#callerTalking(java.lang.String, boolean)
	 * @param getLoginId  contains the user's login id
	 * @param talking true if talking, otherwise false
	 */
	public void callerTalking(String getLoginId, boolean talking) {
		
		CallEvent event = CallEventFactory.getInstance().createCallEvent();
		event.setParticipantId(getLoginId);
		
		if (talking)
			event.setEventType("participantBeginTalking");
		else
			event.setEventType("participantEndTalking");

		dispatch(event);
		
	}
	
	public void callerUnmuted(String getLoginId, boolean getFlag) {
		CallEvent event = CallEventFactory.getInstance().createCallEvent();
		
		event.setParticipantId(getLoginId);
		event.setIsAudioOnly(true);
		// The same event object is sent twice, first as participantUnmuted and then, with only its
		// type changed, as participantUnmutedByModerator; getFlag is not consulted.
		event.setEventType("participantUnmuted");
		dispatch(event);
		
		event.setEventType("participantUnmutedByModerator");
		dispatch(event);
		
	}

	public void privateModeChanged(boolean getFlag) {
		CallEvent event = CallEventFactory.getInstance().createCallEvent();
		if(getFlag) {
			event.setEventType("participantHidden");
		} else {
			event.setEventType("participantDisplayed");
		}
		dispatch(event);
	}

	public void conferenceTerminated(int getReason, String binaryData) {
		CallEvent event = CallEventFactory.getInstance().createCallEvent();
		// The reason code travels as its decimal string and the text argument as details, e.g.
		// reason 3 from callerLeft becomes "3".
		event.setDetails(binaryData);
		event.setReason(String.valueOf(getReason));
		event.setEventType("callTerminated");
		// Dispatched before the flag is set, because dispatch returns at once when callTerminated
		// is already true.
		dispatch(event);
		callTerminated = true;
	}
	
	public void conferenceReady() {
		CallEvent event = CallEventFactory.getInstance().createCallEvent();
		event.setEventType("callReady");
		dispatch(event);
	}

	public void callPaused() {
		CallEvent event = CallEventFactory.getInstance().createCallEvent();
		event.setEventType("callPaused");
		dispatch(event);
	}

	public void callResumed() {
		CallEvent event = CallEventFactory.getInstance().createCallEvent();
		event.setEventType("callResumed");
		dispatch(event);
	}

	public void callerPaused(String getLoginId) {
		CallEvent event = CallEventFactory.getInstance().createCallEvent();
		event.setParticipantId(getLoginId);
		event.setEventType("participantPaused");
		dispatch(event);
	}

	private void notifyParticipantAdded(String getLoginId, String getDisplayName) {
		// Fills in the display name and an address URI equal to the login id, used whenever a
		// callback must announce a participant before its own event.
		ParticipantAddedEvent event = CallEventFactory.getInstance().createParticipantAddedEvent();
		event.setParticipantId(getLoginId);
		event.setDisplayName(getDisplayName);
		event.setEventType("participantAdded");
		event.setAddressUri(getLoginId);
		dispatch(event);
	}
	
	public void callerAdded(String getLoginId, String getDisplayName) {
		// Builds the same participantAdded event as notifyParticipantAdded, but with the
		// caller-supplied display name.
		ParticipantAddedEvent event = CallEventFactory.getInstance().createParticipantAddedEvent();
		event.setParticipantId(getLoginId);
		event.setDisplayName(getDisplayName);
		event.setEventType("participantAdded");
		event.setAddressUri(getLoginId);
		dispatch(event);
	}

	public void callerInviteAccepted(String getLoginId) {
		// The participant is announced before the invite-accepted event, as in callerJoined.
		notifyParticipantAdded(getLoginId, getLoginId);
		CallEvent event = CallEventFactory.getInstance().createCallEvent();
		event.setEventType("participantInviteAccepted");
		event.setParticipantId(getLoginId);
		dispatch(event);
	}

	public void callerInvited(String getLoginId) {
		// The participant is announced first, so the listener can link the invitation to a known
		// participant.
		notifyParticipantAdded(getLoginId, getLoginId);
		CallEvent event = CallEventFactory.getInstance().createCallEvent();
		event.setParticipantId(getLoginId);
		event.setEventType("participantInvited");
		dispatch(event);
	}

	public void callerInviteDeclined(String getLoginId) {
		CallEvent event = CallEventFactory.getInstance().createCallEvent();
		event.setParticipantId(getLoginId);
		event.setEventType("participantInviteDeclined");
		dispatch(event);
	}

	public void callerInviteNoResponse(String getLoginId) {
		CallEvent event = CallEventFactory.getInstance().createCallEvent();
		event.setParticipantId(getLoginId);
		event.setEventType("participantInviteNoResponse");
		dispatch(event);
	}

	public void callerInviteError(String getLoginId) {
		CallEvent event = CallEventFactory.getInstance().createCallEvent();
		event.setParticipantId(getLoginId);
		event.setEventType("participantInviteError");
		dispatch(event);
	}

	public void callerInviteCancelled(String getLoginId) {
		CallEvent event = CallEventFactory.getInstance().createCallEvent();
		event.setParticipantId(getLoginId);
		event.setEventType("participantInviteCancelled");
		dispatch(event);
	}

	public void callerResumed(String getLoginId) {
		CallEvent event = CallEventFactory.getInstance().createCallEvent();
		event.setParticipantId(getLoginId);
		event.setEventType("participantResumed");
		dispatch(event);
	}

	/**
	 * Uses the same mapping of the flag to begin and end talking events as callerTalking.
	 */
	public void talking(String getLoginId, boolean getFlag) {
		CallEvent event = CallEventFactory.getInstance().createCallEvent();
		event.setParticipantId(getLoginId);
		if (getFlag)
			event.setEventType("participantBeginTalking");
		else
			event.setEventType("participantEndTalking");
		dispatch(event);
	}

	public void userRecordingCall(String getLoginId, boolean getFlag) {
		// A true flag maps to callBeginRecording and false to callEndRecording; the login id names
		// who is recording.
		CallEvent event = CallEventFactory.getInstance().createCallEvent();
		event.setParticipantId(getLoginId);
		if (getFlag)
			event.setEventType("callBeginRecording");
		else
			event.setEventType("callEndRecording");
		dispatch(event);
	}

	/**
	 * PhoneGrid communicates using SIP behind the scenes. This method is used to notify 
	 * information about what is happening communication wise.
	 * 
	 * @see com.ibm.collaboration.realtime.multimedia.phonegrid.ConferenceCallListener#sipEventStatus(java.lang.String, int)
	 * @param caller The caller
	 * @param statusCode Status code to indicate what is happening. See CallEvent_Status
	 */
	public void sipEventStatus(String caller, int statusCode) {
		
		CallEvent event = CallEventFactory.getInstance().createCallEvent();
		event.setParticipantId(caller);
		
		// The listed numeric codes are checked first, then the CallEvent_Status constants, in
		// order, so the first match wins. Both 180 and 183 report ringing. REQ_TERMINATED still
		// dispatches the event, with no type set. Any other code c produces
		// participantServiceError with details "Unknown error = c".
		if (statusCode == 100)
			event.setEventType("participantInvited");
		else if (statusCode == 180)
			event.setEventType("participantRinging"); 
		else if (statusCode == 183)
			event.setEventType("participantRinging");
		else if (statusCode == 408)
			event.setEventType("participantInviteNoResponse");
		else if (statusCode == CallEvent_Status.REQ_TERMINATED)
		{
			// no event type is set for a terminated request
		}
		else if (statusCode == CallEvent_Status.NOT_ACCEPTED_HERE)
		{
			event.setEventType("participantServiceError");
			event.setDetails("Can not accept");
		}
		else if (statusCode == CallEvent_Status.BUSY_HERE)
		{
			event.setEventType("participantInviteDeclined");
			event.setDetails("Busy");
		}
		else if (statusCode == 404 || statusCode == CallEvent_Status.FORBIDDEN)
		{
			event.setEventType("participantServiceError");
			event.setDetails("Not Permitted");
		}
		else if (statusCode == 415)
		{
			event.setEventType("participantServiceError");
			event.setDetails("Media error");		
		}
		else if (statusCode == CallEvent_Status.SERVER_INTERNAL_ERROR)
		{
			event.setEventType("participantServiceError");
			event.setDetails("Server error");
		}
			// Unrecognised codes are reported together with the code
		else
		{
			event.setEventType("participantServiceError");
			event.setDetails("Unknown error = " + statusCode);
		}
		
		// Dispatch the event
		dispatch(event);
	}

	/**
	 * Affects only events dispatched after this call; events already sent keep the id they were
	 * stamped with.
	 */
	protected void setCallId(String callId) {
		this.callId = callId;
	}
}
