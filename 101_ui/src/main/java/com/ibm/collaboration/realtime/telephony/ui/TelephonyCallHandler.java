/*
 * Static front end that routes click-to-call, voice chat and video call actions through one shared
 * CallManager. Incoming calls pass through acceptIncomingCall or handleIncomingCallAccepted.
 * Outgoing calls are built by startCall from CTC preferences and the stored provider properties.
 * Each call that is created is registered with CallHandler and tied to a CallWindow. Several
 * static Hashtables keyed by call, conversation or partner id hold deferred work between calls.
 * These are pending accepts, pending creates, auto-connect timestamps, invite status and queued
 * participants, and other classes fill and drain them through the add/remove methods. initialize()
 * and startListening() are expected to run before calls are placed, and enableTelephony() starts
 * listening on demand.
 */
package com.ibm.collaboration.realtime.telephony.ui;

import com.ibm.collaboration.realtime.telephony.Address;
import com.ibm.collaboration.realtime.telephony.Call;
import com.ibm.collaboration.realtime.telephony.CallFactory;
import com.ibm.collaboration.realtime.telephony.CallManager;
import com.ibm.collaboration.realtime.telephony.CallOptions;
import com.ibm.collaboration.realtime.telephony.core.strings.LogMessages;
import com.ibm.collaboration.realtime.telephony.device.PhoneDeviceController;
import com.ibm.collaboration.realtime.telephony.event.IncomingCallEvent;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;
import com.ibm.collaboration.realtime.telephony.ui.preferences.CTCPreferences;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.osgi.util.NLS;

// This class is used to handle original telephony/A/V call related actions.
// All the action will go through CTC or telephony framework from here.
public class TelephonyCallHandler {
    /**
     * Named after the package rather than the class, so log levels configured for the package
     * apply here.
     */
    private static final Logger logger = Logger.getLogger(TelephonyCallHandler.class.getPackage().getName());

    /**
     * Created once when the class loads, for the click-to-call service type; every method in this
     * class goes through this one instance.
     */
    public static CallManager manager = CallFactory.getInstance().createCallManager(CallManager.SERVICE_TYPE_CLICK_TO_CALL);

    // incoming call events whose acceptance is delayed
    private static Hashtable delayAccept = new Hashtable();
    // conversation ids mapped to the time auto connect was requested
    private static Hashtable autoConnect = new Hashtable();
    // store telephony call back number
    private static Address[] telephonyCallBack;
    /**
     * Held only through the getter and setter; this class does not read it itself.
     */
    private static Address telephonyCallAddress;

    // store delay create participants
    private static Hashtable delayCreate = new Hashtable();

    // CTC provider properties
    private static Properties properties;

    // invite status per partner
    private static Hashtable inviteStatus = new Hashtable();
    
    // Unsuported SUT, this hashtable is used to store the participants that have not been joined
    // after the conversation window has been opened.
    private static Hashtable queuedParticipants = new Hashtable();
    
    /**
     * Becomes true only after addListener succeeds, so a failed registration lets a later
     * startListening call try again.
     */
    private static boolean isListening = false;

    /**
     * Set only inside the initialization job, under the class lock.
     */
    private static boolean initialized = false;

    /**
     * A TelephonyServiceException from the manager is discarded, so callers cannot tell whether
     * shutdown succeeded.
     */
    public static void destroy() {
       try {
          manager.destroy();       
       } catch (TelephonyServiceException tse) {
       }
    }
    
    /**
     * The outer check skips scheduling once initialization has succeeded. The job checks again
     * under the class lock, so two jobs scheduled before the first one finishes still initialize
     * the manager only once. If initialize throws, the flag stays false and a later call schedules
     * another attempt. The job reports OK either way.
     */
    public static void initialize() {
       if (!initialized) {
          Job initializeJob = new Job("TelephonyCallHandler initialization job") {
             @Override
             protected IStatus run(IProgressMonitor monitor) {
                synchronized (TelephonyCallHandler.class) {
                if (!initialized) {
                   try {
                      TelephonyCallHandler.manager.initialize();
                      initialized = true;
                   } catch (TelephonyServiceException tse) {
                      if (logger.isLoggable(Level.SEVERE))
                         logger.log(Level.SEVERE, tse.getLocalizedMessage());
                   }
                }
                }
                
                return Status.OK_STATUS;
             }
          };
          // Runs the job after a 500 ms delay instead of on the caller's thread.
          initializeJob.schedule(500);
       }
    }
    
    public static Properties getProperties() {
        return properties;
    }
    
    /**
     * Stored as given and read by startCall, which copies its entries into each new call's options
     * before adding its own keys.
     */
    public static void setProperties(Properties properties) {
        if (logger.isLoggable(Level.FINE))
            logger.log(Level.FINE, LogMessages.TelephonyCallHandler_0);
        
        TelephonyCallHandler.properties = properties;
    }

    /**
     * Adds the shared CListener singleton, not a per-call listener, so one registration covers all
     * calls.
     */
    public static void startListening() {
        if (!isListening) {
            try {
                manager.addListener(CListener.getInstance());
                isListening = true;
                
                if (logger.isLoggable(Level.FINE))
                    logger.log(Level.FINE, LogMessages.TelephonyCallHandler_1);
            } catch (TelephonyServiceException e) {
                if (logger.isLoggable(Level.SEVERE)) {
                    String msg = e.getMessage();
                    
                    // When the exception wraps a cause, the cause's message is logged in place of
                    // the wrapper's own message.
                    if (e.getCause() != null) {
                        msg = e.getCause().getMessage();
                    }
                    
                    logger.log(Level.SEVERE, msg);
                }
            }
        }
    }
    
    /**
     * Returns null when the manager lacks the phoneDeviceControl capability, so callers must check
     * for null.
     */
    public static PhoneDeviceController getAudioController() throws TelephonyServiceException {
       if (manager.isCapabilitySupported("phoneDeviceControl"))
          return manager.getPhoneDeviceController();
       else
          return null;
    }

    public static void stopListening() {
        if (isListening) {
            try {
                manager.removeListener(CListener.getInstance());
                isListening = false;
            } catch (TelephonyServiceException e) {
                //  if it failed, it stays enabled, not a disaster
            }
        }
    }

    /**
     * Any TelephonyServiceException from listening, the property request or the volume change is
     * logged as a warning and not rethrown.
     */
    public static void enableTelephony() {
        try {
            // Start the listener and request the provider properties again before joining or creating a call.
            if (!isListening)
                startListening();
            if (manager.isCapabilitySupported("requestProviderProperties")) {
                manager.requestProviderProperties(CommunityAdapter.getTelephonyCommunity().getId());
            }
                        
            if (TelephonyUtil.isMac()) {
            	if (manager != null) {
            		// raise the initial speaker volume on Mac
            		if (CommunityAdapter.isSUTEnabled() && manager.isCapabilitySupported("phoneDeviceControl")) {
            			manager.getPhoneDeviceController().setSpeakerVolume(.1);
            		} else if (manager.isCapabilitySupported("audioDeviceControl")) {
            			manager.getVoiceChatDeviceController().setSpeakerVolume(.1);
            		} else if (manager.isCapabilitySupported("videoDeviceControl")) {
            			manager.getVideoChatDeviceController().setSpeakerVolume(.1);
            		}
            	}
            }

        } catch (TelephonyServiceException e) {
            if (logger.isLoggable(Level.WARNING))
                logger.log(Level.WARNING, e.getMessage(), e);
        }
    }

    /**
     * Does nothing when rejectIncomingCall is not a supported capability.
     */
    public static void rejectCall(String callId) throws TelephonyServiceException {
        if (manager.isCapabilitySupported("rejectIncomingCall"))
            manager.rejectIncomingCall(callId);
    }
    
    /**
     * Starts from an address built for the current user in the telephony community, then replaces
     * only its URI with the target, so the redirect keeps the user's participant and community
     * ids.
     */
    public static void forwardIncomingCall(String callID, String addressUri) throws TelephonyServiceException {
        Address add = TelephonyUtil.createAddressForParticipant(CommunityAdapter.getMyUserID(), 
                                                                CommunityAdapter.getTelephonyCommunity().getId());
        add.setAddressUri(addressUri);
        manager.redirectIncomingCall(callID, add);
    }
    
    public static void forwardIncomingCall(String callID, Address add) throws TelephonyServiceException {
        manager.redirectIncomingCall(callID, add);
    }
    
    public static void transferCall(String callID, Address address) throws TelephonyServiceException {
        // CallHandler.getCall must return a registered call for this id, or the call through it
        // fails.
        CallHandler.getCall(callID).transferCall(address);
    }
    
    public static void mergeCalls(String firstCallID, String secondCallID) throws TelephonyServiceException {                
        CallHandler.getCall(firstCallID).mergeCalls(CallHandler.getCall(secondCallID));
    }
    
    /**
     * A null callID falls back to the event's call id. Exactly one branch runs: video, voice chat,
     * non-SUT place join, or SUT connect. Only the video, voice chat and SUT branches create a
     * Call and register it with CallHandler. The non-SUT branch joins the place and parks the
     * event in delayAccept, so c stays null.
     */
    public static void acceptIncomingCall(String callID, IncomingCallEvent event, Address address) throws TelephonyServiceException {
        if (callID == null) {
            callID = event.getCallId();
        }
        
        CListener cl = new CListener(callID); 
        Call c = null;
        // Looked up before branching because both the video branch and the non-SUT branch use the
        // window.
        CallWindow window = CallWindowHandler.getCallWindow(callID);
        
        if (event.isVideoCall()) {
            // If this a video call. 
            // the VideoControl will be initiated in acceptIncomingCall mtd.
            Properties properties = new Properties();                       
            CallOptions options = CallFactory.getInstance().createCallOptions();
            options.setProperties(properties);
            options.setVideoCall(true);
            options.setMaximumVideoBitRate(CommunityAdapter.getMaxVideoBitRate());
            c = manager.connectIncomingCall(callID, options, cl);
            
            Call call = c;
            try {
                // A failure to start the video UI is printed and does not undo the connection made
                // just above.
                window.getToolbarArea().getVideoControl().startVideoUI(call, window);
            } catch (TelephonyServiceException e) {
                e.printStackTrace();
            }
        } else if (event.isVoiceChat()) {
            c = manager.connectIncomingCall(callID, (CallOptions) null, cl);
        } else if (!CommunityAdapter.isSUTEnabled()) {
            // for no-SUT A/V call with multi-Ses
            TelephonyUtil.joinPlace(callID, event.getCommunityId(), window.getTitle(), null);
            // Copies the chosen address URI onto the event, so whoever later takes it from
            // delayAccept has the address to connect with.
            event.setAddressUri(address.getAddressUri());
            addDelayAccept(callID, event);
        } else {
            Properties properties = new Properties();

            properties.setProperty("placeId", callID);
            properties.setProperty("communityId", event.getCommunityId());
            properties.setProperty("addressUri", address.getAddressUri());
            // put, not setProperty, because the value is the event object rather than a String.
            properties.put("incomingCallEvent", event);

            // methods to set properties to cover the case when sutediton
            // is disabled
            // should not break the sutedition case.
            CallOptions options = CallFactory.getInstance().createCallOptions();
            options.setProperties(properties);
            c = manager.connectIncomingCall(callID, options, cl);
            if (!CommunityAdapter.isSUTEnabled()) {
                // without SUT, the required participant is added here
                c.addParticipant(address);
            }

            if (logger.isLoggable(Level.FINE))
                logger.log(Level.FINE, LogMessages.TelephonyCallHandler_3 + callID);
        }
        
        if (c != null)
            CallHandler.addCallToCalls(callID, c);
                
        if (logger.isLoggable(Level.FINE)) {
            // The call id appears twice to fill the message's first two placeholders. For a
            // deferred accept, the third placeholder reads "call on delay" because no Call exists
            // yet.
            String[] s = { callID, callID, (c == null)?"call on delay": c.getId() };
            logger.log(Level.FINE, NLS.bind(LogMessages.accepted_call, s));
        }
    }
    
    /**
     * Returns null without registering anything when the telephony preference check fails.
     * Otherwise the call is registered, its window is opened, and participants queued under the
     * new call's id are added. The participant count is computed with the largest queued entry:
     * for three callees and a largest queued count of 2, ExpectedConferenceUsers is 5.
     */
    public static Call startCall(String callID, Address[] callees, boolean isVideo) throws TelephonyServiceException {
        // the call starts from the CTC provider's properties (its service provider among them)
        Properties properties = new Properties();
        // Copied into a fresh Properties so that the per-call keys set below never change the
        // shared provider properties.
        if (TelephonyCallHandler.properties != null)
            properties.putAll(TelephonyCallHandler.properties);
        properties.setProperty("placeId", callID);
        properties.setProperty("communityId", CommunityAdapter.getTelephonyCommunity().getId());
        
        boolean okToProceed = TelephonyUtil.CheckTelephonyPrefsValues();
        if (!okToProceed)
            return null;
        
        properties.setProperty("ClientId", CTCPreferences.getClientID());
        properties.setProperty("ClientPassword", CTCPreferences.getClientPassword());
        properties.setProperty("Passcode", CTCPreferences.getPasscode());
        properties.setProperty("DynamicConference", String.valueOf(CTCPreferences.isDynamicConferenceEnabled()));
        properties.setProperty("ServiceLocations", CTCPreferences.getServiceLocation());
        properties.setProperty("ConferenceOption1",CTCPreferences.getOption1());
        properties.setProperty("ConferenceOption2",CTCPreferences.getOption2());
        properties.setProperty("ConferenceOption3",CTCPreferences.getOption3());
        properties.setProperty("ConferenceOption4",CTCPreferences.getOption4());
        
        CListener listen = new CListener(callID);
       
        // invitees keeps every callee. The other two lists split the callees by whether their
        // participant id equals the current user's id.
        List invitees = new ArrayList(callees.length);
        List inviteesExceptMe = new ArrayList();
        List myself = new ArrayList(1);
        
        // TODO save callees into callee list for call back persistency.
        // FIXME used hierarchy or name sorted address for easy to read
        for (int i = 0; i < callees.length; i++) {
            invitees.add(callees[i]);
            if (callees[i].getParticipantId().equals(CommunityAdapter.getMyUserID()))
            {
            	myself.add(callees[i]);
            }
            else
            {
            	inviteesExceptMe.add(callees[i]);
            }
        }
                
        // Without SUT, everyone except the current user is queued under this call id with an empty
        // invitation message and is added only after the call exists.
        if (!CommunityAdapter.isSUTEnabled()) {
        	QueuedParticipants qp = new QueuedParticipants(inviteesExceptMe, "");
        	addToQueuedParticipants(callID, qp); 
        } 
        
        int qpCount = 0; // Map<callId, qp> all joined queuedParticipants will be invited when starting call 
        // Takes the maximum count over every queued entry, not a sum, including the entry just
        // queued above.
        for (Enumeration e = queuedParticipants.elements(); e.hasMoreElements(); ) {
        	qpCount = Math.max(qpCount, ((QueuedParticipants)e.nextElement()).getCount()); 
        }
                
        properties.setProperty("ExpectedConferenceUsers", Integer.toString(invitees.size() + qpCount));
        
        CallOptions options = CallFactory.getInstance().createCallOptions();
        options.setProperties(properties);                                
        
        Call c;
        if (isVideo) {
            options.setVideoCall(true);
            options.setMaximumVideoBitRate(CommunityAdapter.getMaxVideoBitRate());
        }
        
        if (CommunityAdapter.isSUTEnabled()) {
            // With SUT, all callees, the current user included, are handed to the manager in one
            // startCall.
            c = manager.startCall(invitees, options, listen);
        } else {
        	//current user has to be added if we are calling startCall.
        	if (myself.isEmpty() || myself.get(0) == null) {
	        	Address add = TelephonyUtil.createAddressForParticipant(CommunityAdapter.getMyUserID(),
	        			CommunityAdapter.getTelephonyCommunity().getId());
	        	myself.add(add);
        	}
        	// Reset to the queued count plus the current user, since only one address goes into
        	// startCall.
        	properties.setProperty("ExpectedConferenceUsers", Integer.toString(qpCount + 1));
        	            
            c = manager.startCall(myself, options, listen);
        }

        CallHandler.addCallToCalls(callID, c);
        // The window must exist before the video UI starts, because the lookup just below goes
        // through CallWindowHandler by call id.
        CallWindowHandler.openCallWindow(null, c, callees);
        
        if (isVideo) {
            try {                
                CallWindow window = CallWindowHandler.getCallWindow(callID);
                window.getToolbarArea().getVideoControl().startVideoUI(c, window);                
            } catch (TelephonyServiceException e) {
                e.printStackTrace();
            }
        }
                
        // Removed by the id the manager assigned to the call, so each queued entry is applied at
        // most once. No participants are added when nothing is queued under that id.
        QueuedParticipants qp = (QueuedParticipants)queuedParticipants.remove(c.getId());
        if (qp != null) {
        	// The invitation message is set only when the call reports setCallProperty support,
        	// and it is set before the participants are added.
        	if (qp.getInvitationMessage() != null && c.isCapabilitySupported("setCallProperty")) 
        		c.setProperty("invitationMessage", qp.getInvitationMessage());
        	
        	c.addParticipants(qp.getAddresses());
        }
        
        return c;
    }
    
    /**
     * Returns without action when the call is not registered. A moderator who does not ask to just
     * leave ends the call for everyone. Everyone else leaves, or ends the call when leaveCall is
     * unsupported.
     */
    public static void endCall(String callID, boolean justLeaveCall) throws TelephonyServiceException {
        Call call = CallHandler.getCall(callID);
        if (call == null)
            return;
        
        boolean isModerator = false;
        if (call.getModerators() != null) {
            // Moderator status comes from whether the current user's participant object is among
            // the call's moderators. It is false when the moderator list is null.
            isModerator = call.getModerators().contains(call.getParticipant(CommunityAdapter.getMyUserID()));
        }
        
        if (!isModerator || justLeaveCall) {
            if (manager.isCapabilitySupported("leaveCall"))
                call.leaveCall();
            else
                call.endCall();
        } else {
            call.endCall();
        }
        
        // Removal from CallHandler happens only for moderators, including a moderator who only
        // left.
        if (isModerator) {
            CallHandler.removeCallFromCalls(callID);
        }
    }

    /**
     * Synchronized together with removeTelephonyCallback so a store and a take-and-clear cannot
     * interleave.
     */
    public static synchronized void createTelephonyCallback(Address[] address) {
        telephonyCallBack = address;
    }
    
    /**
     * Hashtable rejects a null key or value with NullPointerException, so callID and event must
     * both be set.
     */
    public static void addDelayAccept(String callID, IncomingCallEvent event) {
        delayAccept.put(callID, event);
    }

    public static void addDelayCreate(String callID, Address[] contacts) {
        delayCreate.put(callID, contacts);
    }

    /**
     * A null id returns null up front because Hashtable.remove would throw on a null key.
     */
    public static Address[] removeDelayCreate(String callID) {
        if (callID == null)
            return null;
        
        return (Address[])delayCreate.remove(callID);
    }
    
    public static IncomingCallEvent removeDelayAccept(String callID) {
        if (callID == null)
            return null;
        return (IncomingCallEvent) delayAccept.remove(callID);
    }
    
    /**
     * Reads and clears in one locked step, so each stored callback list is handed out once. Later
     * calls return null until it is set again.
     */
    public static synchronized Address[] removeTelephonyCallback() {
        Address[] res = telephonyCallBack;
        telephonyCallBack = null;
        return res;
    }
    
    public static CallManager getCallManager() {
        return manager;
    }

    /**
     * Records the time of the request. isAutoConnect honours it for five seconds, and a later add
     * for the same id restarts the window.
     */
    public static void addAutoConnect(String convID) {
        autoConnect.put(convID, new Long(System.currentTimeMillis()));
    }

    /**
     * An entry counts as live while no more than 5000 ms have passed. For an entry added at 1000
     * ms, a check at 5800 ms (4800 elapsed) returns true. A check at 6500 ms (5500 elapsed)
     * removes the entry and returns false.
     */
    public static boolean isAutoConnect(String convID) {
        final long TIME_OUT = 5000; // 5 seconds
        if (autoConnect.containsKey(convID)) {
            long acceptTime = ((Long) autoConnect.get(convID)).longValue();
            if (System.currentTimeMillis() - acceptTime > TIME_OUT) {
                autoConnect.remove(convID);
                return false;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }
    
    public static void removeAutoConnect(String convID) {
        autoConnect.remove(convID);
    }
    
    /**
     * Later statuses for the same partner replace earlier ones.
     */
    public static void addInviteStatus(String partnerID, String status) {
        inviteStatus.put(partnerID, status);
    }
    
    public static void removeInviteStatus(String partnerID) {
        inviteStatus.remove(partnerID);
    }
    
    public static String getInviteStatus(String partnerID) {
        return (String) inviteStatus.get(partnerID);
    }
    
    /**
     * The FINE message is written after clearing, when the table reports empty.
     */
    public static void resetInviteStatus() {
        inviteStatus.clear();
        if (inviteStatus.isEmpty() && logger.isLoggable(Level.FINE))
            logger.fine(LogMessages.TelephonyCallHandler_19);
    }

    public static Address getTelephonyCallAddress() {
        return telephonyCallAddress;
    }

    public static void setTelephonyCallAddress(Address telephonyCallAddress) {
        TelephonyCallHandler.telephonyCallAddress = telephonyCallAddress;
    }
    
    /**
     * Playback runs on a background job so the caller does not wait for the sound. Any exception
     * from the player is logged at SEVERE.
     */
    public static void playAlertSound(final String soundFile) {        
        Job alertJob = new Job("Play sound") {
            
            @Override
            protected IStatus run(IProgressMonitor arg0) {
                try {
                    VoipCallHandler.getAudioFilePlayer().play(soundFile);
                } catch (Exception e) {
                    if (logger.isLoggable(Level.SEVERE))
                        logger.log(Level.SEVERE, LogMessages.alert_incoming_call + e);
                }
                
                return Status.OK_STATUS;
            }
            
        };
        
        alertJob.schedule();
    }

    public static void handleNetworkDisconnect() {        
    }
    
    /**
     * Connects with only the place id, community id and event as options. Unlike the SUT branch of
     * acceptIncomingCall, no addressUri is passed. After registering the call, it tells the call's
     * window that the call was accepted.
     */
    public static void handleIncomingCallAccepted(IncomingCallEvent event) throws TelephonyServiceException {
        String callID = event.getCallId();
        CListener cl = new CListener(callID);

        Properties properties = new Properties();

        properties.setProperty("placeId", callID);
        properties.setProperty("communityId", event.getCommunityId());
        properties.put("incomingCallEvent", event);

        CallOptions options = CallFactory.getInstance().createCallOptions();
        options.setProperties(properties);
        Call c = manager.connectIncomingCall(callID, options, cl);

        if (logger.isLoggable(Level.FINE))
            logger.log(Level.FINE, LogMessages.TelephonyCallHandler_3 + callID);

        CallHandler.addCallToCalls(callID, c);
        if (logger.isLoggable(Level.FINE)) {
            String[] s = { callID, callID, c.getId() };
            logger.log(Level.FINE, NLS.bind(LogMessages.accepted_call, s));
        }

        CallWindow window = CallWindowHandler.getCallWindow(callID);
        // Assumes a window is already registered for this call id.
        window.callAccepted();
    }
    
    /**
     * Replaces any entry already queued under the same call id. startCall removes the entry once
     * it has added those participants.
     */
    public static void addToQueuedParticipants(String callId, QueuedParticipants qp) {
    	queuedParticipants.put(callId, qp);
    }

    /**
     * The video preview state is kept by the voice chat handler for every call type.
     */
    public static void setVideoPreviewOpen(boolean videoPreviewOpen)
    {
        VoipCallHandler.setVideoPreviewOpen(videoPreviewOpen);
    }
}
