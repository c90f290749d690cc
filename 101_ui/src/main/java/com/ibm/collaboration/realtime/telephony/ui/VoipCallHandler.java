/*
 * Wraps one static CallManager, picked once at class load: the video chat service if it is
 * registered, otherwise voice chat. Incoming calls go through acceptCall and outgoing ones through
 * startCall. Both register the resulting Call with CallHandler under its id and start the video UI
 * for video calls; endCall ends or leaves the call and clears that id from CallHandler and the
 * per-call tables. startListening attaches one shared CListener to the manager and the audio
 * device controller, and stopListening detaches it. Static tables keyed by callback, conversation
 * or call id carry data that other classes store and later take back.
 */
package com.ibm.collaboration.realtime.telephony.ui;

import com.ibm.collaboration.realtime.internal.telephony.exported.TelephonyCoreUtil;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;
import com.ibm.collaboration.realtime.telephony.Address;
import com.ibm.collaboration.realtime.telephony.Call;
import com.ibm.collaboration.realtime.telephony.CallFactory;
import com.ibm.collaboration.realtime.telephony.CallListener;
import com.ibm.collaboration.realtime.telephony.CallManager;
import com.ibm.collaboration.realtime.telephony.CallOptions;
import com.ibm.collaboration.realtime.telephony.core.strings.LogMessages;
import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.device.DeviceController;
import com.ibm.collaboration.realtime.telephony.device.MediaPlayer;
import com.ibm.collaboration.realtime.telephony.device.VideoChatDeviceController;
import com.ibm.collaboration.realtime.telephony.event.CallEventFactory;
import com.ibm.collaboration.realtime.telephony.event.IncomingCallEvent;
import com.ibm.collaboration.realtime.telephony.exception.InactiveCallException;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;
import com.ibm.collaboration.realtime.telephony.ui.endpoint.EndpointManager;
import com.ibm.collaboration.realtime.telephony.ui.headset.HeadsetAdapter;
import com.ibm.collaboration.realtime.ui.DisplayLoop;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Canvas;

/**
 * Handles starting and ending calls.
 */

public class VoipCallHandler {
    /**
     * Package-wide logger; every log call in this class is guarded by isLoggable, so message
     * binding is skipped when that level is off.
     */
    static final Logger logger = Logger
            .getLogger(VoipCallHandler.class.getPackage().getName());

    // remote view dimensions

    private final static int REMOTE_WIDTH = 352;

    private final static int REMOTE_HEIGHT = 288;

    private static Vector acceptedCallWindows = new Vector();

    /**
     * Single flag for all calls: startCall sets it, while acceptCall and endCall clear it, so it
     * reflects only the most recent start, accept or end.
     */
    private static boolean isStartedCall = false;

    /**
     * Set only through setVideoPreviewOpen; stopVideoPreview acts only while it is true.
     */
    private static boolean videoPreviewOpen = false;

    /**
     * Started and stopped together with the listeners in startListening and stopListening.
     */
    private static HeadsetAdapter headsetAdapter = new HeadsetAdapter();
    
    /**
     * Public and non-final, but assigned only in the static initializer below.
     */
    public static CallManager manager = null;

    /**
     * Callback id to call id, filled by createCallbackAccept and read back once by
     * removeCallbackAccept.
     */
    private static Hashtable callBacksAccept;

    private static Hashtable places;

    /**
     * Conversation id to the System.currentTimeMillis value at which it was marked; isAutoConnect
     * treats entries older than 5000 ms as expired.
     */
    private static Hashtable autoConnect;

    /**
     * One pending slot of addresses, written and taken under the class lock by the two
     * synchronized methods.
     */
    private static Address[] telephonyCallBack;

    /**
     * Callback id to the contacts array stored by createCallbackCreate.
     */
    private static Hashtable callBacksCreate;

    /**
     * Keeps startListening and stopListening from adding or removing the shared listener twice.
     */
    private static boolean isListening;

    /**
     * Call id to the text that startCall sends as the invitationMessage property.
     */
    private static Hashtable invitationMessages;

    /**
     * Creates the call manager, preferring video chat when it is registered.
     */
    static {
        // Runs once at class load. getAudioController repeats this registry check, so both choose
        // the same device controller type.
        if (ServiceHub.isServiceRegistered(CallManager.SERVICE_TYPE_VIDEO_CHAT)) {
            manager = CallFactory.getInstance().createCallManager(
                    CallManager.SERVICE_TYPE_VIDEO_CHAT);
        } else {
            manager = CallFactory.getInstance().createCallManager(
                    CallManager.SERVICE_TYPE_VOICE_CHAT);
        }

        callBacksAccept = new Hashtable();
        places = new Hashtable();
        autoConnect = new Hashtable();

        callBacksCreate = new Hashtable();

        isListening = false;

        // call invitation messages
        invitationMessages = new Hashtable();
    }

    /**
     * Starts listening.
     */

    public static void startListening() {
        // The flag is set right after the manager listener is added. If a later step throws, it
        // stays true and later calls do not add the listener again.
        if (!isListening) {
            try {
                manager.addListener(CListener.getInstance());

				isListening = true;

				// Endpoint settings are loaded only if the service is available at this moment;
				// they are not retried later.
				if (manager.isServiceAvailable()) {
					EndpointManager.loadSettings();
				}

                headsetAdapter.startListening();
                // Null when audio device control is unsupported, in which case only the manager
                // carries the listener.
                DeviceController dc = VoipCallHandler
                        .getAudioController();
                if (dc != null) {
                    dc
                            .addListener(CListener
                                    .getInstance());
                }
            } catch (TelephonyServiceException e) {
                if (logger.isLoggable(Level.SEVERE)) {
                    String msg = e.getMessage();

                    // The cause's message, when present, is logged instead of the wrapper's own
                    // message.
                    if (e.getCause() != null) {
                        msg = e.getCause().getMessage();
                    }
                    logger.log(Level.SEVERE, msg);
                }
            }
        }
    }

    /**
     * Stops listening.
     */
    public static void stopListening() {
        if (isListening) {
            try {
                // Listeners are removed only when the service is still available. Otherwise they
                // stay registered. The flag is cleared once this step completes; the device
                // listener goes first, so a failure leaves the manager listener registered.
                if (manager.isServiceAvailable()) {
                    DeviceController dc = VoipCallHandler
                            .getAudioController();
                    if (dc != null) {
                        dc.removeListener(
                                    CListener.getInstance());
                    }
                    manager.removeListener(CListener
                            .getInstance());
                    headsetAdapter.stopListening();
                }
                isListening = false;
            } catch (TelephonyServiceException e) {
            }
        }
    }

    /**
     * Gets the audio controller.
     * 
     * @return the audio device controller, or null if audio device control is
     *         not supported
     * @throws TelephonyServiceException
     */
    public static DeviceController getAudioController()
            throws TelephonyServiceException {
        // Returns the video chat controller under the video service and the voice chat controller
        // otherwise. In both cases it needs the audioDeviceControl capability, or the result is
        // null.
        if (ServiceHub.isServiceRegistered(CallManager.SERVICE_TYPE_VIDEO_CHAT)) {
            if (manager
                    .isCapabilitySupported("audioDeviceControl")) {
                return manager
                        .getVideoChatDeviceController();
            }
        } else {
            if (manager
                    .isCapabilitySupported("audioDeviceControl")) {
                return manager
                        .getVoiceChatDeviceController();
            }
        }
        return null;
    }

    /**
     * Hands back the manager's audio player directly, with no capability check, unlike the device
     * controller getters.
     */
    public static MediaPlayer getAudioFilePlayer() throws TelephonyServiceException {
        return manager.getAudioPlayer();
    }
    
    /**
     * Rejects an incoming call.
     * 
     * @param callId
     *            the call id
     * 
     * @throws TelephonyServiceException
     */
    protected static void rejectCall(String callId)
            throws TelephonyServiceException {
        // Does nothing, with no error, when the service cannot reject incoming calls.
        if (manager.isCapabilitySupported("rejectIncomingCall")) {
            manager.rejectIncomingCall(callId);
        }
    }

    /**
     * Accepts an incoming call.
     * 
     * @param callID
     *            the call id
     * @param event
     *            incoming call event
     * @throws TelephonyServiceException
     */
    protected static void acceptCall(String callID, IncomingCallEvent event)
            throws TelephonyServiceException {
        if (logger.isLoggable(Level.FINE)) {
            // Both message arguments are the same call id.
            String[] s = { callID, callID };
            logger.log(Level.FINE, NLS.bind(LogMessages.accepting_call, s));
        }
        Call c;
        boolean isVideo = event.isVideoCall();
        // Each accepted call gets its own CListener bound to its id, separate from the shared
        // instance used by startListening.
        CListener cl = new CListener(callID);
        isStartedCall = false;

        if (isVideo) {
            // Incoming video options carry empty properties; only startCall sets communityId and
            // placeId.
            Properties properties = new Properties();
            CallOptions options = CallFactory.getInstance()
                    .createCallOptions();
            options.setProperties(properties);
            options.setVideoCall(true);
            options.setMaximumVideoBitRate(CommunityAdapter
                    .getMaxVideoBitRate());
            c = VoipCallHandler.manager.connectIncomingCall(callID,
                    options, cl);
        } else {
            // Audio-only calls are connected with no options at all.
            c = VoipCallHandler.manager.connectIncomingCall(callID,
                    (CallOptions) null, cl);
        }

        // Read before the paused branch overwrites the event's participant id, so the job below
        // still looks up the original caller.
        final String callerId = event.getParticipantId();
        // A call that comes back paused is resumed, and the incoming event object is reused as a
        // participantResumed event for the local user, delivered straight to the call.
        if (c.isPaused()) {
            c.resumeCall();
            CallEventFactory.getInstance().createCallEvent();
            event.setEventType("participantResumed");
            event.setCallId(c.getId());
            event.setParticipantId(CommunityAdapter.getMyUserID(event.getCommunityId()));
            event.setProviderData(Boolean.TRUE);
            ((CallListener) c).processCallEvent(event);
        }
        // Registered under the incoming id. endCall later looks it up and removes it under that
        // same id.
        CallHandler.addCallToCalls(callID, c);

		if (isVideo) { 
			try {
				// A failure here is only printed; the call stays accepted and registered.
				CallWindow window = CallWindowHandler.getCallWindow(callID);
				window.getToolbarArea().getVideoControl()
						.startVideoUI(c, window);
			} catch (TelephonyServiceException e) {
				e.printStackTrace();
			}
		}

        if (logger.isLoggable(Level.FINE)) {
            String[] s = { callID, callID, c.getId() };
            logger.log(Level.FINE, NLS.bind(LogMessages.accepted_call, s));
        }
        // Runs after acceptCall returns, on a job thread. It joins a place only when the caller
        // resolves to a Person who needs one, or when SUT is disabled, and it always reports OK.
        new Job("start the nway") {
            protected IStatus run(IProgressMonitor monitor) {

                Person person = PeopleUtil.getPerson(
                        callerId, event.getCommunityId());
                if (person != null
                        && (TelephonyUtil.needToCreatePlaceForUser(person) || !CommunityAdapter.isSUTEnabled())) {

					String name = person.getDisplayName(); 
					// The caller's display name is the single format argument of the title.
					String title = MessageFormat.format(Messages.title_call_with, new String[] { name });
					TelephonyUtil.joinPlace(callID, event.getCommunityId(), title, null); 

                }

                return Status.OK_STATUS;
			}
		}.schedule();
	}

    /**
     * Does nothing.
     * 
     * @param callID
     *            the call id
     * @param callType
     *            the call type
     * @throws TelephonyServiceException
     */
    public static void connectCall(String callID, String callType)
            throws TelephonyServiceException {
    }

    /**
     * Starts a call.
     * 
     * @param callID
     *            the call id
     * @param callees
     *            participants to call
     * @param isVideo
     *            whether the call is a video call
     * @return the started call
     * @throws TelephonyServiceException
     */
    public static Call startCall(String callID, Address[] callees, boolean isVideo)
			throws TelephonyServiceException {
        if (logger.isLoggable(Level.FINE)) {
            logger.log(Level.FINE, NLS.bind(LogMessages.starting_call, callID));
        }

        // callees must hold at least one address. A null or empty array throws here, before any
        // call is created or any state changes.
        String communityId = callees[0].getCommunityId();
        // Looked up by the id as passed in, before any video prefix is added.
        String invitationMessage = (String) invitationMessages.get(callID);
		Properties properties = new Properties(); 
		properties.setProperty("communityId", communityId);
		if (invitationMessage != null) {
			properties.setProperty("invitationMessage", invitationMessage);
		}
		
		isStartedCall = true;
		CallOptions options = CallFactory.getInstance().createCallOptions();
		options.setProperties(properties);

		if (isVideo) {
			options.setVideoCall(true);
			options.setMaximumVideoBitRate(CommunityAdapter.getMaxVideoBitRate());
			// The place is marked as video under the unprefixed id.
			TelephonyCoreUtil.setIsVideoPlace(callID, communityId, true);
			
			// For example, "42" becomes "video:42". From here on, the placeId property, the
			// CListener, the CallHandler key and the window lookup all use the prefixed id, and so
			// must a later endCall.
			callID = "video:"+callID;
		}
		
		properties.setProperty("placeId", callID);
		
		// The call starts with no participants; the callees are invited only after the window is
		// open.
		Call c = VoipCallHandler.manager.startCall(new Vector(), options, new CListener(callID));
        CallHandler.addCallToCalls(callID, c);

		// The window opens on the active shell before inviting, so it exists even if the
		// invitation below fails.
		CallWindowHandler.openCallWindow(DisplayLoop.getDisplay().getActiveShell(), c, callees, true);
		
		if (callees != null && callees.length > 0) {
			try {
				// On any Throwable, the call is ended, with errors from ending only logged. The
				// failure is then rethrown as a TelephonyServiceException, and other throwables
				// are wrapped. The CallHandler entry and the window are not removed here.
				c.addParticipants(Arrays.asList(callees));
			} catch (Throwable se) {
				if (logger.isLoggable(Level.INFO)) {
					String[] s = { callID, c.getId() };
					logger.log(Level.INFO, NLS.bind(LogMessages.could_not_invite_participant, s));
				}
				try {
					c.endCall();
				} catch (TelephonyServiceException tse) {
					if (logger.isLoggable(Level.INFO)) {
						logger.log(Level.INFO, NLS.bind(LogMessages.end_call_invite_error, c.getId()), tse);
					}
				}
				if (se instanceof TelephonyServiceException) {
					throw (TelephonyServiceException) se;
				} else
					throw new TelephonyServiceException(NLS.bind(LogMessages.err_while_inviting, ""), se);
			}
		}
		
		if (isVideo) {
			try {
				// Looked up with the possibly prefixed id, matching the key used to open the
				// window.
				CallWindow window = CallWindowHandler.getCallWindow(callID);
				window.getToolbarArea().getVideoControl()
						.startVideoUI(c, window);
			} catch (TelephonyServiceException e) {
				e.printStackTrace();
			}
		}
		
		return c;
    }

	/**
	 * Ends a call.
	 * 
	 * @param callID
	 *            the call id
	 * @throws TelephonyServiceException
	 */
	public static void endCall(String callID, boolean justLeaveCall) throws TelephonyServiceException {
		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, LogMessages.CallHandler_0 + callID);
		}

                try {
                        CallHandler.getCall(callID);

                    CallHandler.getCall(callID).isVideoCall();
	
					// Leaves the call only when asked to and the service supports leaving;
					// otherwise it ends the call for everyone.
					if (justLeaveCall && manager.isCapabilitySupported("leaveCall")) {
		                    CallHandler.getCall(callID).leaveCall();                	
                    } else {
                    	CallHandler.getCall(callID).endCall();
					}
                } catch (InactiveCallException e) {
                } finally {
                    // Cleared whichever call is ending, because the flag is not tied to a call id.
                    if (isStartedCall) {
                        isStartedCall = false;
                    }
                    CallHandler.removeCallFromCalls(callID);
                    callBacksAccept.remove(callID);
                    acceptedCallWindows.remove(callID);
                    invitationMessages.remove(callID);
                }

        if (logger.isLoggable(Level.FINE)) {
            logger.log(Level.FINE, LogMessages.CallHandler_1 + callID);
        }
    }

    /**
     * Creates a telephony call back.
     * 
     * @param address
     *            the addresses to call back
     */
    public static synchronized void createTelephonyCallback(Address[] address) {
        // Overwrites any addresses still waiting; only the last set is kept.
        telephonyCallBack = address;
    }

    /**
     * Creates a call back.
     * 
     * @param callbackID
     *            the call back id
     * @param callId
     *            the call id
     */
    public static void createCallbackAccept(String callbackID, String callId) {
        // A repeated callback id replaces the earlier call id.
        callBacksAccept.put(callbackID, callId);
    }

    public static void createCallbackCreate(String callbackID, Person[] contacts) {
        callBacksCreate.put(callbackID, contacts);
    }

    /**
     * Returns null when nothing is stored under the id. Each entry can be taken once.
     */
    public static Person[] removeCallbackCreate(String callbackID) {
        return (Person[]) callBacksCreate.remove(callbackID);
    }

    /**
     * Removes a call back.
     * 
     * @param callbackID
     *            the call back id
     * @return the call id
     */
    public static String removeCallbackAccept(String callbackID) {
        return (String) callBacksAccept.remove(callbackID);
    }

    /**
     * Removes the telephony call back.
     * 
     * @return the addresses of the call back
     */
    public static synchronized Address[] removeTelephonyCallback() {
        // Read and clear happen under the same lock as createTelephonyCallback, so a stored set
        // goes to one caller only; the next call returns null.
        Address res[] = telephonyCallBack;
        telephonyCallBack = null;
        return res;
    }

    public static CallManager getCallManager() {
        return manager;
    }

    public static void addAutoConnect(String convID) {
        if (convID != null) {
            // A null id is ignored. Adding an id again restarts its timeout.
            autoConnect.put(convID, new Long(System.currentTimeMillis()));
        }
    }

    public static boolean isAutoConnect(String convID) {
        // Example: an id added at t=1000 gives true at 5500 (4500 ≤ 5000) and at exactly 6000. At
        // 6001 the gap is 5001, so the entry is removed and false is returned.
        final long TIME_OUT = 5000l;
        if (autoConnect.containsKey(convID)) {
            // Relies on auto-unboxing of the stored Long.
            long acceptTime = (Long) autoConnect.get(convID);
            if (System.currentTimeMillis() - acceptTime > TIME_OUT) {
                autoConnect.remove(convID);
                return false;
            }
            return true;
        }
        return false;
    }

    public static void removeAutoConnect(String convID) {
        autoConnect.remove(convID);
    }

    public static void destroy() {
        try {
            // Failures while destroying the manager are swallowed.
            manager.destroy();
        } catch (TelephonyServiceException tse) {
        }
    }

    /**
     * Set the invitation message for the call.
     * 
     * @param callID
     * @param msg
     */
    public static void setInivitationMessage(String callID, String msg) {
        // A null id is ignored, and a null message clears any stored message for that id.
        if (callID != null) {
            if (msg != null) {
                invitationMessages.put(callID, msg);
            } else {
                invitationMessages.remove(callID);
            }
        }
    }

    /**
     * @return Returns the videoPreviewOpen.
     */
    public static boolean isVideoPreviewOpen() {
        return videoPreviewOpen;
    }

    /**
     * @param videoPreviewOpen
     *            The videoPreviewOpen to set.
     */
    public static void setVideoPreviewOpen(boolean videoPreviewOpen) {
        VoipCallHandler.videoPreviewOpen = videoPreviewOpen;
    }

    public static void stopVideoPreview() {
        if (videoPreviewOpen) {
            // The flag is cleared before stopping, so a failure below leaves it false and the next
            // call does not try again.
            videoPreviewOpen = false;

            try {
				getVideoController().stopLocalPreview();
            } catch (TelephonyServiceException e) {
                if (logger.isLoggable(Level.WARNING)) {
                    logger.log(Level.WARNING, e.getMessage(), e);
                }
            }

        }
    }

	private static void showMacVideo(Canvas local, Canvas remote, final String callID) {
	}

	/**
	 * Needs only the videoDeviceControl capability and, unlike getAudioController, does not check
	 * which service is registered; otherwise it returns null.
	 */
	public static VideoChatDeviceController getVideoController() throws TelephonyServiceException {
		if (manager.isCapabilitySupported("videoDeviceControl")) {
			return manager.getVideoChatDeviceController();
		}
        
        return null;
	}

	public static void startVideo(String callID, Canvas remote, Canvas local) throws TelephonyServiceException {
	}
}
