/*
 * Routes telephony call and device events for a meeting room to its AVController. The controller
 * is not held in a field: it is looked up on every use in AVController's shared storage map, keyed
 * by this listener, so while no entry exists, call events are dropped and device events only
 * update the preview flag. Per-call (local) events are matched by event-type string and forwarded
 * to controller methods, and dialog or video work is posted to the display thread with asyncExec.
 * Global events remember and forward incoming calls and forward termination of the controller's
 * current call. A callProperties event may build dial-in text and write it into the meeting space
 * details, and service errors are rate-limited by the controller before a dialog is shown.
 */
package com.ibm.rtc.meetings.telephony.ui;

import com.ibm.collaboration.realtime.telephony.Address;
import com.ibm.collaboration.realtime.telephony.Call;
import com.ibm.collaboration.realtime.telephony.CallOptions;
import com.ibm.collaboration.realtime.telephony.Participant;
import com.ibm.collaboration.realtime.telephony.core.strings.Errors;
import com.ibm.collaboration.realtime.telephony.core.strings.LogMessages;
import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.device.DeviceEvent;
import com.ibm.collaboration.realtime.telephony.event.CallEvent;
import com.ibm.collaboration.realtime.telephony.event.CallPropertiesEvent;
import com.ibm.collaboration.realtime.telephony.event.IncomingCallEvent;
import com.ibm.collaboration.realtime.telephony.event.ServiceErrorEvent;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;
import com.ibm.collaboration.realtime.telephony.internal.CallInternal;
import com.ibm.collaboration.realtime.telephony.internal.util.TelephonyCoreUtil;
import com.ibm.collaboration.realtime.telephony.ui.CListener;
import com.ibm.collaboration.realtime.telephony.ui.CallHandler;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyCallHandler;
import com.ibm.collaboration.realtime.telephony.ui.dialogs.ErrorDialog;
import com.ibm.collaboration.realtime.telephony.ui.extension.CallEventListenerActionRunnable;
import com.ibm.collaboration.realtime.ui.DisplayLoop;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Shell;

public class AVCListener extends CListener implements CallEventListenerActionRunnable {

	/**
	 * One logger for every instance, named after the package rather than the class.
	 */
	static final Logger logger = Logger.getLogger(AVCListener.class
			.getPackage().getName());
	/**
	 * Listener type string returned by getType.
	 */
	public static final String TYPE = "meetings";
	private int _resumeVideoDisplayedCount = 0;
	/**
	 * Compared with the event details in handleServiceError to choose the participant-limit dialog
	 * instead of the generic error dialog.
	 */
	public static final String MESSAGE_PARTICIPANT_LIMIT_EXCEEDED = "participantLimitExceeded";
	/**
	 * Set when the listen-only dialog is opened for a mute-lock of the local participant, and
	 * cleared on unlock, so repeated lock events open that dialog only once.
	 */
	private boolean isAlreadyMuteLocked = false;

	/**
	 * Registers no controller, so getController returns null and every call event is ignored until
	 * an entry for this instance is put into the storage map.
	 */
	public AVCListener() {
		super(null);
	}

	/**
	 * Stores the controller in AVController's shared map keyed by this listener; a null controller
	 * is not stored.
	 */
	public AVCListener(AVController avc) {
		super(null);
		if (avc != null) {
			AVController.getAVControllerStorageMap().put(this, avc);
		}
	}
	/**
	 * Looked up anew each time, so the result can change between two calls in the same method if
	 * the map entry is removed meanwhile.
	 */
	private AVController getController() {
		return AVController.getAVControllerStorageMap().get(this);
	}
	/**
	 * Called from the incomingCall branch only when the event's provider data is a CallOptions; it
	 * has no effect here.
	 */
	public void initializeFromCallOptions(CallOptions options) {

	}

	/**
	 * Handles events for a single call, dispatching on the event-type string; types with no
	 * matching branch, and those marked ignore, cause no action.
	 */
	public void processLocalCallEvent(CallEvent event)
			throws TelephonyServiceException {

		// Events without a call id are dropped before any logging or controller lookup.
		if (event.getCallId() == null) {
			return;
		}

		String eventType = event.getEventType();

		if (logger.isLoggable(Level.FINEST)) {
			logger.finest("AVCListener::processLocalCallEvent: " + eventType);
		}

		//Filter out the logging of these two event types to make the logs more readable
		if (!"participantBeginTalking".equals(eventType)
				&& !"participantEndTalking".equals(eventType)) {
			if (logger.isLoggable(Level.FINE)) {
				logger.fine("processLocalCallEvent(CallEvent event) eventType="
						+ eventType + " ParticipantId="
						+ event.getParticipantId() + " CallId: "
						+ event.getCallId());
			}
		}

		// No controller is registered for this listener, so there is nothing to forward to.
		if ( getController() == null) {
			if (logger.isLoggable(Level.FINE)) {
				logger.fine("processLocalCallEvent(CallEvent event)"
						+ "This event came in after the user closed the room.  ignoring... ");
			}

			return;
		}

		if (eventType.equals("participantConnected")) {
			getController().callParticipantConnected(event);
		} else if (eventType.equals("participantAdded")) {
			getController().callParticipantAdded(event);
		} else if (eventType.equals("participantPaused")) {
			// ignore
		} else if (eventType.equals("participantAssociatedId")) {
			getController().handleAssociateParticipants(event);
		} else if (eventType.equals("participantResumed")) {
			//ignore
		} else if (eventType.equals("participantDisconnected")) {
			// Disconnect events are forwarded only when they belong to the call the controller
			// currently holds.
			if ((event.getCallId() != null)
					&& event.getCallId().equals(getController().getCallId())) {
				getController().callParticipantDisconnected(event);
			}
		} else if (eventType.equals("participantPropertyChange")) {
			//ignore
		} else if (eventType.equals("participantModeratorAdded")) {
			//ignore
		} else if (eventType.equals("participantModeratorRemoved")) {
			//ignore
		} else if (eventType.equals("participantInvited")) {
			//ignore
		} else if (eventType.equals("participantInviteAccepted")) {
			//ignore
		} else if (eventType.equals("participantInviteDeclined")
				|| (eventType.equals("participantInviteNoResponse"))) {
			//ignore
		} else if (eventType.equals("participantInviteError")) {
			//do nothing
		} else if (eventType.equals("participantMuted")) {
			//ignore
		} else if (eventType.equals("participantMutedByModerator")) {
			//ignore
		} else if (eventType.equals("participantUnmuted")
				|| eventType.equals("participantUnmutedByModerator")) {
			// handleUnmuted is called only when all of these hold: video is supported and allowed,
			// the call is connected and is a video call, the local participant's video is muted,
			// the video was muted by a moderator or the user is presenter in a lecture-style
			// meeting, and the event names the local participant. For example, an unmute of
			// another participant never reaches handleUnmuted.
			AVController ctrl = getController();			
			if(ctrl != null){
				Participant localParticipant = ctrl.getLocalCallParticipant();
				Call call = ctrl.getCall();
				if(ctrl.isVideoSupportedAndAllowed() && localParticipant != null && call != null &&
						call.isConnected() && call.isVideoCall() && localParticipant.isVideoMuted() 				
						&& (localParticipant.isVideoMutedByModerator()|| (ctrl.isPresenter(null) && ctrl.isLectureStyleMeeting() ))
						&& localParticipant.getId().equals(event.getParticipantId())) {
					ctrl.handleUnmuted();
				}
			}
		} else if (eventType.equals("participantAdded")) {

		} else if (eventType.equals("callResumed")) {

		} else if (eventType.equals("callReady")) {

			// On callReady the controller is told first, then video may be started automatically.
			AVController avc = getController();
			logger.finer("AVC is " + avc);
			if (avc != null) {
				logger
						.fine("EVENT_CALL_READY: avc.isAutoStartVideoEnabled()="
								+ avc.isAutoStartVideoEnabled()
								+ " ; !avc.isVideoShowing()="
								+ !avc.isVideoShowing()
								+ " ; !CallHandler.canStartVideo(event.getCallId())="
								+ !CallHandler.canStartVideo(event.getCallId()));
				// Final copy so the anonymous Runnable can capture the controller.
				final AVController fAvc = avc;
				// The auto-start condition is evaluated on this thread after eventCallReady; only
				// startVideo itself runs later on the display thread.
				avc.eventCallReady(event.getCallId());

				// only auto start video if video is not currently showing
				if (fAvc.isAutoStartVideoEnabled() && !fAvc.isVideoShowing()
						&& !CallHandler.canStartVideo(event.getCallId())) {
					// Queued rather than run here, so the event thread does not wait for the video
					// to start.
					DisplayLoop.getDisplay().asyncExec(new Runnable() {
						public void run() {
							fAvc.startVideo();
						}
					});
				}
			}
			// The call is marked ready in CallHandler whether or not a controller was found in
			// this branch.
			CallHandler.setCallReady(event.getCallId(), true);

		} else if (eventType.equals("callServiceError")
				|| eventType.equals("callDenyVideo")) {
			// only errors for the local participant, or without a participant, are shown
			Call currentCall = getController().getCall();
			String participantID = event.getParticipantId();
			Participant lclPartnt = (currentCall == null) ? null : currentCall.getLocalParticipant();
			String lclPartntId = (lclPartnt == null) ? null : lclPartnt.getId();
			// Comparison ignores case. With no current call the local id is null, so any event
			// naming a participant is skipped, while an event with no participant is still shown.
			if (participantID != null) {
				if (participantID.equalsIgnoreCase(lclPartntId)) {
					handleServiceError(event);
				}
			} else {
				handleServiceError(event);
			}
		} else if (eventType.equals("callProperties")) {
			// Dial-in details are written only by a moderator, and only when the conferencing data
			// marks an external provider.
			if (getController().isModerator()
					&& JSONUtil.isExternalProvider(this.getController()
							.getConferencingData())) {
				setCallProperties(event);
			}
		} else if (eventType.equals("callEnding")) {

		} else if (eventType.equals("callTerminated")) {
			// Only handle the termination of the call this controller is on, and only if the
			// closed event is valid for that call.
			if ((event.getCallId() != null)
					&& event.getCallId().equals(getController().getCallId())
					&& ((CallHandler.getCall(event.getCallId()) == null || TelephonyCoreUtil
							.checkForSipCallClosedEventValidity(event,
									((CallInternal) (CallHandler.getCall(event
											.getCallId()))).getCallId())))) {
				// Reached when the event is for the controller's current call and either
				// CallHandler no longer knows the call or the closed event is valid for the
				// internal call id. Readiness and the controller's call id are cleared before
				// eventCallTerminated runs.
				CallHandler.setCallReady(event.getCallId(), false);
				getController().setCallId(null);
				Call internalcall = CallHandler.getCall(event.getCallId());
				getController().eventCallTerminated(event.getCallId());
			}
		} else if (eventType.equals("callRequestVideo")) {
		}
		else if("providerVideoLayoutChange".equals(eventType)) {
		}
		else if("participantVideoMuted".equals(eventType) ||
				"participantVideoMutedByModerator".equals(eventType) ||
				"participantVideoUnmuted".equals(eventType) ||
				"participantVideoUnmutedByModerator".equals(eventType)) {
			// Any video mute or unmute, by anyone, refreshes the picture-in-picture view on the
			// display thread.
			AVController ctrl = getController();
			if (ctrl != null) {
				// invoke updatePIP at the DisplayLoop thread
				final AVController fCtrl = ctrl;
				DisplayLoop.getDisplay().asyncExec(new Runnable() {
					public void run() {
						fCtrl.updatePIP();
					}
				});
			}

		}	 else if(("participantUnmuteRequested".equals(eventType)) || 
				"participantUnmuteRequestCancelled".equals(eventType) ||
					"participantUnsilenced".equals(eventType)) {
		
			// Unmute requests, their cancellation and unsilencing are all passed to the same
			// controller method, which receives the event.
			AVController ctrl = getController();			
			if(ctrl != null){
				ctrl.handleUnmuteRequested(event);
			}		
		}else if ("participantMuteLocked".equals(eventType)  ||  
				"participantMuteUnLocked".equals(eventType)){  		
			
			// Mute-lock changes matter only for the local participant, in a connected and active
			// call of a lecture-style meeting.
			AVController ctrl = getController();			
			if(ctrl != null){
				Call currentCall = getController().getCall();
				String participantID = event.getParticipantId();
				Participant lclPartnt =  (currentCall == null) ? null : currentCall.getLocalParticipant();
				String lclPartntId =   (lclPartnt == null) ? null : lclPartnt.getId();
				if(participantID != null && currentCall != null && currentCall.isConnected() && currentCall.isActive() && ctrl.isLectureStyleMeeting()  && participantID.equalsIgnoreCase(lclPartntId)){
					// Example sequence lock, lock, unlock, lock: listen-only dialog, nothing,
					// permission-to-speak dialog, listen-only dialog again. The unlock branch does
					// not check the flag.
					if ("participantMuteLocked".equals(eventType) && !isAlreadyMuteLocked){					
						DisplayLoop.getDisplay().asyncExec(new Runnable() {
							public void run() {
								ctrl.openListenOnlyModeDialog();
							}
						});
						isAlreadyMuteLocked = true;
					}
					else	 if ("participantMuteUnLocked".equals(eventType)){
						DisplayLoop.getDisplay().asyncExec(new Runnable() {
							public void run() {
								ctrl.openPermissionToSpeakDialog();
							}
						});						
						isAlreadyMuteLocked = false;
					}		
				}
			}
		}
	}

	/**
	 * Any device event refreshes the toolbar when a controller is present; the end of the local
	 * video preview also clears the global preview flag first.
	 */
	public void processDeviceEvent(DeviceEvent event)
			throws TelephonyServiceException {

		if (event.getEventType().equals(
				"endLocalVideoPreview")) {
			TelephonyCallHandler.setVideoPreviewOpen(false);
		}

		if (getController() != null) {
			getController().updateToolbar(false);
		}
	}

	/**
	 * Forgets the remembered incoming call only if it has the same id, then drops the id from the
	 * listener and clears its current call id; a null id only affects the first step.
	 */
	public void invalidateIncomingCall(String callId) {
		if (lastIncomingCall != null
				&& lastIncomingCall.getCallId().equals(callId))
			lastIncomingCall = null;

		if (callId != null) {
			removeCallId(callId);
			setCallId(null);
		}
	}

	/**
	 * Handles service-wide events such as incoming calls; several types are matched but cause no
	 * action.
	 */
	public void processGlobalCallEvent(CallEvent event)
			throws TelephonyServiceException {

		String eventType = event.getEventType();

		if (logger.isLoggable(Level.FINEST)) {
			logger.finest("AVCListener::processGlobalCallEvent (" + eventType
					+ ")");
		}

		//Filter out the logging of these two event types to make the logs more readable
		if (!"participantBeginTalking".equals(eventType)
				&& !"participantEndTalking".equals(eventType)) {
			if (logger.isLoggable(Level.FINE)) {
				logger.fine("processGlobalCallEvent(CallEvent event) eventType="
						+ eventType
						+ " ParticipantId: "
						+ event.getParticipantId()
						+ " CallId: " + event.getCallId());
			}
		}

		if ((getController() == null)) {
			if (logger.isLoggable(Level.FINE)) {
				logger
						.fine("processGlobalCallEvent(CallEvent event) no controller to handle event.  ignoring... ");
			}

			return;
		}

		// The event is remembered as lastIncomingCall before the controller sees it, and its
		// provider data is applied only when it is a CallOptions; the cast assumes this event type
		// always carries an IncomingCallEvent.
		if (eventType.equals("incomingCall")) {

			lastIncomingCall = (IncomingCallEvent) event;
			Object options = event.getProviderData();
			if ((options != null) && (options instanceof CallOptions)) {
				initializeFromCallOptions((CallOptions) options);
			} else if (options == null) {
				logger
						.log(Level.FINE,
								"In processGlobalCallEvent(EVENT_INCOMING_CALL) - providerData is null");
			} else {
				logger
						.log(Level.FINE,
								"In processGlobalCallEvent(EVENT_INCOMING_CALL) - providerData is !CallOptions");
			}

			getController().handleIncomingCall((IncomingCallEvent) event);

		} else if (eventType.equals("incomingCallAccepted")) {
			getController().handleIncomingCallAccepted((IncomingCallEvent) event);
		} else if (eventType.equals("incomingCallStale")) {

		} else if (eventType.equals("callTerminated")) {

			// Only the termination of the controller's current call is forwarded.
			if ((event.getCallId() != null)
					&& event.getCallId().equals(getController().getCallId())) {
				getController().handleCallTerminated(event);
			}

		} else if (eventType.equals("callServiceError")
				|| (eventType.equals("participantServiceError"))) {

		} else if (eventType.equals("serviceUnavailable")) {
		}
	}

	public String getType() {
		return TYPE;
	}

	/**
	 * Uses the meeting space id as the call id and stores it on both this listener and the
	 * controller. If the space id is "abc", both call ids become "abc"; with no controller or
	 * session, null is returned and nothing is stored.
	 */
	public String generateCallId() {
		String threadId = this.getSpaceId();

		if (threadId != null && this.getController() != null) {
			setCallId(threadId);
			this.getController().setCallId(threadId);
		}
		return threadId;
	}

	/**
	 * Null when either the controller or its session is missing.
	 */
	private String getSpaceId() {
		if (this.getController() != null
				&& this.getController().getSession() != null) {
			return this.getController().getSession().getSpaceId();
		}
		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE,
					"Cannot get meeting space id, controller or session not available");
		}
		return null;
	}

	/**
	 * Returns early when the conferencing data is empty, static, or neither static nor dynamic.
	 * Otherwise it builds one line per dial-in property in a fixed order (alternate, toll,
	 * toll-free, passcode) and writes them to the space.
	 */
	private void setCallProperties(CallEvent event) {
		String conferencingData = this.getController().getConferencingData();
		String localUserName = this.getController()
				.getLocalParticipantCommunityId();
		//read the conferencingInfo from the AVController
		if (conferencingData == null || conferencingData.length() == 0) {
			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE,
						"getController().getConferencingInfo() = null - Will not set dynamic number from service provider.");
			}
			return;
		}

		//If the conferencingInfo is static then skip setting the info and return
		boolean isStaticConfEnabled = JSONUtil.isStaticConferenceEnabled(
				conferencingData, localUserName);
		if (isStaticConfEnabled) {
			if (logger.isLoggable(Level.FINE)) {
				logger
						.log(Level.FINE,
								"This conference is static - Will not set dynamic number from service provider.");
			}
			return;
		}
		boolean isDynamicConfEnabled = JSONUtil.isDynamicConferenceEnabled(
				conferencingData, localUserName);
		if (!isDynamicConfEnabled) {
			if (logger.isLoggable(Level.FINE)) {
				logger
						.log(Level.FINE,
								"This conference is not static or dynamic.  This is likely a TCSPI service provider mis-configuration."
										+ "Will not set dynamic number from service provider.");
			}
			return;
		}

		//the conferencingInfo is dynamic, so build the call-in data
		StringBuilder callData = new StringBuilder();

		// The cast relies on only callProperties events reaching this method.
		CallPropertiesEvent callPropertyEvent = (CallPropertiesEvent) event;

		// Populate the call details
		Properties props = callPropertyEvent.getProperties();
		// Without properties nothing is written to the space and no update message is sent.
		if (props == null) {
			return;
		}

		String str = null;
		// add the provider specific properties for basic dial-in
		// info to the chat text
		//1) CallinNumberAux - alternative number to call-in
		str = props.getProperty("CallinNumberAux");
		// Each value is cut at its first semicolon, so "800123;ext" becomes "800123"; a value of
		// the literal text "null" adds no line.
		if (str != null) {

			//ignore anything after a ;
			int alternateNumIndexSeperator = str.indexOf(';');

			if (alternateNumIndexSeperator >= 0) {
				str = str.substring(0, alternateNumIndexSeperator);
			}

			if (logger.isLoggable(Level.FINE)) {
				logger.fine(LogMessages.CListener_11 + str);
			}
			if (!str.equals("null")) {
				String msgString = NLS.bind(Messages.alternate_num, str);
				callData.append(msgString + "\n");
			} // else continue to the next dial-number
		}
		//2) CallinNumberToll - number to call-in to regular call
		str = props.getProperty("CallinNumberToll");
		if (str != null) {

			//ignore anything after a ;
			int regularNumIndexSeperator = str.indexOf(';');

			if (regularNumIndexSeperator >= 0) {
				str = str.substring(0, regularNumIndexSeperator);
			}

			if (logger.isLoggable(Level.FINE)) {
				logger.fine(LogMessages.CListener_12 + str);
			}
			if (!str.equals("null")) {
				String msgString = NLS
						.bind(Messages.toll_num, str);
				callData.append(msgString + "\n");
			} // else continue to the next dial-number
		}

		//3) CallinNumberTollFree - toll-free number to call-in
		str = props.getProperty("CallinNumberTollFree");
		if (str != null) {
			//ignore anything after a ;
			int tolllFreeNumIndexSeperator = str.indexOf(';');

			if (tolllFreeNumIndexSeperator >= 0) {
				str = str.substring(0, tolllFreeNumIndexSeperator);
			}


			if (logger.isLoggable(Level.FINE)) {
				logger.fine(LogMessages.CListener_13 + str);
			}
			if (!str.equals("null")) {
				String msgString = NLS.bind(Messages.toll_free_num,
						str);
				callData.append(msgString + "\n");
			} // else continue to the next dial-number
		}

		//4) Passcode - passcode for the call

		str = props.getProperty("Passcode");
		if (str != null) {
			//ignore anything after a ;
			int passcodeIndexSeperator = str.indexOf(';');

			if (passcodeIndexSeperator >= 0) {
				str = str.substring(0, passcodeIndexSeperator);
			}

			if (logger.isLoggable(Level.FINE)) {
				// the passcode itself is not written to the log
				logger.fine(LogMessages.CListener_14 + "****");
			}
			if (!str.equals("null")) {

				String msgString = NLS.bind(Messages.passcode_num,
						str);
				callData.append(msgString + "\n");
			} // else continue to the next dial-number
		}
		// callData is always written, even when empty; conferencingInfo is added only when
		// setCallInInfo succeeds. After an IOException it stays null, which is still passed to
		// sendConferenceInfoUpdatedMessage.
		Map params = new LinkedHashMap(2);
		String modifiedConferencingInfo = null;
		try {
			modifiedConferencingInfo = JSONUtil.setCallInInfo(conferencingData,
					callData.toString());
		} catch (IOException e) {
			if (logger.isLoggable(Level.WARNING))
				logger.log(Level.WARNING, e.getMessage(), e);
		}
		if (modifiedConferencingInfo != null) {
			params.put("conferencingInfo", modifiedConferencingInfo);
		}
		params.put("callData", callData.toString());
		this.getController().getSession().editSpaceDetails(params);
		this.getController().sendConferenceInfoUpdatedMessage(
				modifiedConferencingInfo);

	}

	/**
	 * Handles a service error generated by the service layer
	 * 
	 * @param event
	 */
	protected void handleServiceError(final CallEvent event) {

		// make sure we don't show the same error string too often
		if (getController().canDisplayError(event.getDetails())) {
			// canDisplayError limits how often the same details text is shown. Only
			// ServiceErrorEvents of severity "severe" or "info" record a display time and get a
			// dialog here; any other event goes to handleCallError without recording a time.
			if (event instanceof ServiceErrorEvent
					&& (((ServiceErrorEvent) event).getSeverity().equals(
							"severe") || ((ServiceErrorEvent) event)
							.getSeverity().equals(
									"info"))) {

				// Set the displayed time so that the same error isn't displayed again too soon
				getController().setErrorDisplayedTime(event.getDetails());

				// Dialogs must be opened on the display thread, so the work is queued there.
				DisplayLoop.getDisplay().asyncExec(new Runnable() {
					public void run() {
						if (event.getDetails() != null) {
							String errorStr = event.getDetails();
							Shell shell = DisplayLoop.getDisplay()
									.getActiveShell();
							// The participant-limit details get a dedicated message, other details
							// get an ErrorDialog with the reason; when details are null, a generic
							// service-error message is shown with no parent shell.
							if (errorStr
									.equals(MESSAGE_PARTICIPANT_LIMIT_EXCEEDED)) {
								MessageDialog
										.openError(
												shell,
												Messages.participant_limit_title,
												Messages.participant_limit_callee_msg);
							} else {
								ErrorDialog dialog = new ErrorDialog(shell,
										Messages.error, null,
										event.getDetails(), event.getReason());
								dialog.open();
							}

						} else {
							MessageDialog.openError(null, Messages.error,
									Errors.unknown_service_error);
						}

					}
				});
			} else {
				handleCallError(event);
			}
		}
	}

	/**
	 * Handles the call error
	 * @param event
	 */
	private void handleCallError(final CallEvent event) {
		// Nothing is shown when the event or its details are null.
		if (event != null) {
			DisplayLoop.getDisplay().asyncExec(new Runnable() {
				public void run() {
					if (event.getDetails() != null) {
						Shell shell = DisplayLoop.getDisplay()
								.getActiveShell();
						ErrorDialog dialog = new ErrorDialog(shell,
								Messages.error, null, event.getDetails(),
								event.getReason());
						dialog.open();
					}

				}
			});
		}
	}

	/**
	 * Returns the community id of the first address only; a null or empty array gives null.
	 */
	protected String getCommunityId(Address[] addresses, String displayName) {

		if ((addresses != null) && (addresses.length > 0)) {
			return addresses[0].getCommunityId();
		}
		return null;
	}

}
