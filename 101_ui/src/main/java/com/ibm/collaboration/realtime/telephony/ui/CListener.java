/*
 * Routes telephony call and device events to the call windows, participants, dialogs and chat
 * windows of the UI. One eagerly built instance, returned by getInstance, handles service-wide
 * events through processGlobalCallEvent. Any other instance handles the events of one call through
 * processLocalCallEvent, and processCallEvent chooses between the two by comparing itself with
 * that instance. A static map keeps listeners by call id, and each real add or remove is reported
 * to the registered observers. Most UI changes are queued on the display thread with asyncExec,
 * and window closing follows the "closeWindow2" plugin preference.
 */
package com.ibm.collaboration.realtime.telephony.ui;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;
import com.ibm.collaboration.realtime.telephony.Call;
import com.ibm.collaboration.realtime.telephony.CallFactory;
import com.ibm.collaboration.realtime.telephony.CallListener;
import com.ibm.collaboration.realtime.telephony.CallManager;
import com.ibm.collaboration.realtime.telephony.EndpointDescriptor;
import com.ibm.collaboration.realtime.telephony.core.strings.Errors;
import com.ibm.collaboration.realtime.telephony.core.strings.LogMessages;
import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.device.DeviceEvent;
import com.ibm.collaboration.realtime.telephony.device.DeviceListener;
import com.ibm.collaboration.realtime.telephony.event.CallEvent;
import com.ibm.collaboration.realtime.telephony.event.CallPropertiesEvent;
import com.ibm.collaboration.realtime.telephony.event.IncomingCallEvent;
import com.ibm.collaboration.realtime.telephony.event.ParticipantAddedEvent;
import com.ibm.collaboration.realtime.telephony.event.ServiceErrorEvent;
import com.ibm.collaboration.realtime.telephony.event.ServiceEvent;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;
import com.ibm.collaboration.realtime.telephony.ui.dialogs.AdjustSndDialog;
import com.ibm.collaboration.realtime.telephony.ui.dialogs.CallInDialog;
import com.ibm.collaboration.realtime.telephony.ui.dialogs.ErrorDialog;
import com.ibm.collaboration.realtime.telephony.ui.endpoint.EndpointManager;
import com.ibm.collaboration.realtime.telephony.ui.preferences.VideoPreferences;
import com.ibm.collaboration.realtime.ui.DisplayLoop;

import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Display;

public class CListener implements CallListener, DeviceListener {

	private static final long serialVersionUID = 1L;
	/**
	 * Set by processGlobalCallEvent on "incomingCall". When the global instance forwards an event
	 * to a registered listener, it is that listener's field that gets set. invalidateIncomingCall
	 * clears it only for a matching call id.
	 */
	protected IncomingCallEvent lastIncomingCall;
	/**
	 * The logger is keyed by the package name rather than the class, so every isLoggable(FINE)
	 * check below follows the level configured for the package.
	 */
	static final Logger logger = Logger.getLogger(CListener.class.getPackage().getName());
	/**
	 * The global listener, built with a null call id. processCallEvent tests identity against this
	 * reference, so every instance made through the public constructor takes the local path.
	 */
	private static CListener instance = new CListener(null);
	private String callID;

	/**
	 * Listeners registered by call id, and the observers told when one is added or removed.
	 */
	private static final java.util.Map<String, CListener> listeners = new java.util.Hashtable<String, CListener>();
	/**
	 * A copy-on-write list lets notifyObservers iterate over a snapshot while an observer adds or
	 * removes itself during a callback, with no ConcurrentModificationException.
	 */
	private static final java.util.List<CListenerObserver> observers = new java.util.concurrent.CopyOnWriteArrayList<CListenerObserver>();

	public static CListener getInstance() {
		return instance;
	}

	/**
	 * Hashtable.put replaces any listener already stored under the id, and "callListenerAdded" is
	 * still sent. A null id or listener throws NullPointerException before any observer is told.
	 */
	public static void addListener(String callId, CListener listener) {
		listeners.put(callId, listener);
		notifyObservers("callListenerAdded", callId);
	}

	public static CListener getListener(String callId) {
		// The null guard is needed because Hashtable.get(null) throws NullPointerException.
		return callId == null ? null : listeners.get(callId);
	}

	public static void removeListener(String callId) {
		// Observers hear "callListenerRemoved" only when an entry was actually removed, so an
		// unknown id or a repeated removal is silent.
		if (callId != null && listeners.remove(callId) != null) {
			notifyObservers("callListenerRemoved", callId);
		}
	}

	public static void addObserver(CListenerObserver observer) {
		// The contains check keeps an observer from being listed twice, so it gets one callback
		// for each change.
		if (!observers.contains(observer)) {
			observers.add(observer);
		}
	}

	public static void removeObserver(CListenerObserver observer) {
		observers.remove(observer);
	}

	private static void notifyObservers(String action, Object data) {
		// Observers are called synchronously on the caller's thread, in registration order. An
		// exception from one stops the rest and leaves addListener or removeListener after the map
		// has already changed.
		for (CListenerObserver observer : observers) {
			observer.listenerUpdate(action, data);
		}
	}

	/**
	 * The click-to-call service, as the type it is registered under or as the telephony type the
	 * conference provider tells its availability with.
	 */
	static boolean isTelephonyService(String serviceType) {
		// equals is called on the constants, so a null serviceType gives false instead of
		// throwing.
		return CallManager.SERVICE_TYPE_CLICK_TO_CALL.equals(serviceType) || MessageEventConstants.SERVICE_TYPE_TELEPHONY.equals(serviceType);
	}

	public void setCallId(String callID) {
		this.callID = callID;
	}

	/**
	 * Drops the registration kept under the given call id.
	 */
	public void removeCallId(String callId) {
		// The id need not be this instance's own callID, and that field is left unchanged.
		removeListener(callId);
	}

	/**
	 * The global instance passes null here. Per-call listeners pass the id they are registered
	 * under.
	 */
	public CListener(String callID) {
		super();
		this.callID = callID;
	}

	/**
	 * Device events carry no call id, so every branch acts on the call that CallHandler reports as
	 * active. Nothing is done when there is none or it has no window. Event types not listed here
	 * are ignored.
	 */
	public void processDeviceEvent(DeviceEvent devEvent) throws TelephonyServiceException {
		String devEventType = devEvent.getEventType();
		if (devEventType.equals("speakerMuted") || devEventType.equals("speakerUnmuted")
				|| devEventType.equals("microphoneMuted") || devEventType.equals("microphoneUnmuted")) {
			String callid = CallHandler.getActiveCallcallID();
			if (callid != null) {
				CallWindow callWindow = CallWindowHandler.getCallWindow(callid);
				if (callWindow != null) {
					callWindow.updateCallWindowUI();
				}
			}

		} else if (devEventType.equals("speakerVolumeChanged") || devEventType.equals("microphoneVolumeChanged")) {
			String callid = CallHandler.getActiveCallcallID();
			if (callid != null) {
				CallWindow callWindow = CallWindowHandler.getCallWindow(callid);
				if (callWindow != null) {
					// The dialog is looked up by the local user's participant id, so only the
					// local user's sound dialog refreshes its scale.
					AdjustSndDialog dialog = callWindow.getAdjustSndDialogForParticipant(callWindow.getLocaluserParticipant().getParticipantId());
					if (dialog != null) {
						dialog.updateSpeakerScale();
					}
				}
			}

		} else if (devEventType.equals("endLocalVideoPreview")) {
			VoipCallHandler.setVideoPreviewOpen(false);
		}
	}

	public void processCallEvent(CallEvent event) throws TelephonyServiceException {
		// Example: the global instance gets an event for call "A". If listeners maps "A" to
		// another instance, that instance runs processGlobalCallEvent and this method returns. If
		// "A" is not mapped, or maps to the global instance itself, the event is handled here.
		if (this == instance) {
			// a call whose listener was registered for its id (a meeting room's) takes its own
			// global events, such as the room call's invitation
			CListener registered = getListener(event.getCallId());
			if (registered != null && registered != this) {
				registered.processGlobalCallEvent(event);
				return;
			}
			processGlobalCallEvent(event);
		} else {
			processLocalCallEvent(event);
		}
	}

	public void processGlobalCallEvent(CallEvent event) throws TelephonyServiceException {
		String eventType = event.getEventType();
		// Talking events are left out of the FINE trace. The other events are logged only when
		// FINE is enabled, so the argument array is not built otherwise.
		if (!"participantBeginTalking".equals(eventType) && !"participantEndTalking".equals(eventType)) {
			if (logger.isLoggable(Level.FINE)) {
				String placeId = null;
				if (event instanceof IncomingCallEvent) {
					placeId = ((IncomingCallEvent) event).getPlaceId();
				}
				// The array order fills the placeholders of global_call_listener. placeId stays
				// null unless the event is an IncomingCallEvent.
				String[] s = { eventType, event.getParticipantId(), placeId, event.getCallId() };
				logger.log(Level.FINE, NLS.bind(LogMessages.global_call_listener, s));
			}
		}
		if (eventType.equals("incomingCall")) {
			final IncomingCallEvent icEvent = (IncomingCallEvent) event;
			this.lastIncomingCall = icEvent;
			final CallWindow window = CallWindowHandler.getCallWindow(icEvent.getCallId());
			// There are three cases. With no known call and no window, the call is handled at
			// once. With a window that is not connected, the window is closed on the display
			// thread and the call is handled right after. In every other case, such as a connected
			// window, the event only updates lastIncomingCall.
			if ((CallHandler.getCall(icEvent.getCallId()) == null) && window == null) {
				CallHandler.handleIncomingCall(icEvent);
			} else if (window != null && !window.isConnected()) {
				DisplayLoop.getDisplay().asyncExec(new Runnable() {
					public void run() {
						window.setNotDefaultClose(false);
						window.close();
						try {
							// The handling runs in the same runnable after close, so the old
							// window is gone before the new incoming call is processed. A failure
							// here is only printed.
							CallHandler.handleIncomingCall(icEvent);
						} catch (TelephonyServiceException e) {

							e.printStackTrace();
						}
					}
				});
			}
		} else if (eventType.equals("incomingCallAccepted")) {
			TelephonyCallHandler.handleIncomingCallAccepted((IncomingCallEvent) event);
		} else if (eventType.equals("incomingCallStale") || eventType.equals("callTerminated")) {
			// Both a stale invitation and a terminated call take the same path, which either
			// closes the window or marks it as missed.
			handleIncomingCallInvalid(event);
		} else if (eventType.equals("callServiceError") || eventType.equals("participantServiceError")) {
			handleServiceError(event);
		} else if (eventType.equals("serviceAvailable") || eventType.equals("serviceInitialized")) {
			String serviceType = ((ServiceEvent) event).getServiceType();

			// Only click-to-call (the conference provider's telephony) reports availability to the
			// community, but endpoint settings reload for any service type.
			if (isTelephonyService(serviceType)) {
				CommunityAdapter.telephonyServiceAvailable(((ServiceEvent) event).getCommunityId());
			}
			EndpointManager.loadSettings();
		} else if (eventType.equals("serviceUnavailable")) {
			String serviceType = ((ServiceEvent) event).getServiceType();
			// For other service types this branch does nothing.
			if (isTelephonyService(serviceType)) {
				//end all calls
				Map callWindows = CallWindowHandler.getAllOpenCallWindows();
				for (Iterator i = callWindows.keySet().iterator(); i.hasNext();) {
					CallWindow cw = (CallWindow) callWindows.get(i.next());
					// Only windows that are connected or still ringing as incoming calls have
					// their call ended. A failure on one window is printed and the loop goes on to
					// the next.
					if (cw.isConnected() || cw.isIncomingCall()) {
						try {
							CallHandler.endCall(cw.getCallID(), true);
						} catch (TelephonyServiceException e) {
							e.printStackTrace();
						}
					}
				}
				CallWindowHandler.updateAllCallWindows();
				// A logout still ends the calls and refreshes the windows, but does not report the
				// service as unavailable to the community.
				if (!"unavailableLogout".equals(event.getReason())) {
					CommunityAdapter.telephonyServiceUnavailable();
				}
				return;
			}
		} else if (eventType.equals("providerProperties")) {
			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, LogMessages.CListener_2 + ((CallPropertiesEvent) event).getProperties().getProperty("communityId")); //$NON-NLS-1$
			}
			Properties properties = new Properties();
			properties = ((CallPropertiesEvent) event).getProperties();
			// The provider properties from the event are handed as a whole to
			// TelephonyCallHandler. The same happens below on "providerPropertyChange".
			TelephonyCallHandler.setProperties(properties);

			String serviceLocation = properties.getProperty("ServiceLocations");
			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, LogMessages.CListener_3 + serviceLocation + serviceLocation.indexOf("-")); //$NON-NLS-1$
			}
		} else if (eventType.equals("providerPropertyChange")) {
			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, LogMessages.CListener_5 + event.getDetails());
			}
			Properties properties = new Properties();
			properties = ((CallPropertiesEvent) event).getProperties();
			TelephonyCallHandler.setProperties(properties);
		} else if (eventType.equals("providerEndpointChange")) {
			// A change of provider endpoints only triggers a new request; the windows are updated
			// once the answer arrives.
			EndpointManager.requestProviderEndpoints();
		} else if (eventType.equals("callTransferred") && "callTransferredToDevice".equals(event.getReason())) {
			final CallWindow callWindow = CallWindowHandler.getCallWindow(event.getCallId());
			// This path covers three cases: no window, a window that is not an incoming call, or
			// an incoming-call window whose shell is missing or disposed.
			if (callWindow == null || !callWindow.isIncomingCall() || callWindow.getShell() == null || callWindow.getShell().isDisposed()) {
				String addressUri = event.getAddressUri();
				final EndpointDescriptor endpoint = EndpointManager.getEndpointForAddressUri(addressUri);
				final CallWindow window = callWindow;
				// A transfer to the computer opens a hidden incoming-call window on the display
				// thread with that device set. Any other known endpoint is set on an existing
				// window and the window is refreshed.
				if (endpoint != null && endpoint.isComputer()) {
					if (window != null && window.isIncomingCall()) {
						DisplayLoop.getDisplay().asyncExec(new Runnable() {
							public void run() {
								window.setDeviceInUse(endpoint);
								window.open();
							}
						});
					}
				} else {
					if (callWindow != null && endpoint != null) {
						callWindow.setDeviceInUse(endpoint);
						callWindow.updateCallWindowUI();
					}
				}
			} else {
				String addressUri = event.getAddressUri();
				EndpointDescriptor endpoint = EndpointManager.getEndpointForAddressUri(addressUri);
				// An address with no known endpoint gets a new descriptor that carries only the
				// URI, so the live incoming-call window can still show where the call went. A null
				// address leaves the window unchanged.
				if (endpoint == null && addressUri != null) {
					endpoint = CallFactory.getInstance().createEndpointDescriptor();
					endpoint.setAddressUri(addressUri);
				}
				if (endpoint != null) {
					callWindow.setDeviceInUse(endpoint);
					callWindow.updateCallWindowUI();
				}
			}
		}

	}

	/**
	 * Handles the events of one call. Every branch that does not return early ends with the window
	 * refresh at the bottom. Early returns happen on the talking events, on callProperties without
	 * properties, on participantNoAnswer without a window, and when callRequestVideo is refused.
	 */
	public void processLocalCallEvent(CallEvent event) throws TelephonyServiceException {
		String eventType = event.getEventType();
		// Local events carry no place id, so that placeholder is filled with an empty string.
		String[] s = { event.getEventType(), event.getParticipantId(), "", event.getCallId() };
		if (!"participantBeginTalking".equals(eventType) && !"participantEndTalking".equals(eventType)) {
			logger.log(Level.FINE, NLS.bind(LogMessages.local_call_listener, s));
		}

		if (eventType.equals("participantConnected")) {
			if ((event.getCallId() != null) && (CallWindowHandler.getCallWindow(event.getCallId()) != null)) {
				DisplayLoop.getDisplay().asyncExec(new Runnable() {
					public void run() {

						// The window is looked up again inside the runnable because it may have
						// been closed before the display thread runs this.
						final CallWindow callWindow = CallWindowHandler.getCallWindow(event.getCallId());

						// A window without a shell has not been opened yet. The first connection
						// marks it connected and opens it.
						if ((callWindow != null) && (callWindow.getShell() == null)) {
							callWindow.setConnected(true);

							CallWindowHandler.openCallWindow(callWindow);

						}
						if (callWindow != null) {
							final ICallParticipant cp = callWindow.getParticipantByID(event.getParticipantId());
							if (cp != null) {
								// The participant is marked connected and not terminated, and any
								// hold is cleared.
								cp.setConnected(true);
								cp.setTerminated(false);
								if (cp.isOnHold()) {
									cp.setOnHold(false);
								}
							}
						}

					}
				});
			}
		} else if (eventType.equals("callResumed")) {

			// Pause and resume are passed on to the rest of the client as message events that
			// carry the call id in a "callID" property.
			MessageEvent me = new MessageEvent(MessageEventConstants.ImVoiceConnectionCallResumed);
			me.setProperty("callID", event.getCallId());
			MessageProcessor.getInstance().postMessageEvent(me);

		} else if (eventType.equals("callPaused")) {
			MessageEvent me = new MessageEvent(MessageEventConstants.ImVoiceConnectionCallPaused);
			me.setProperty("callID", event.getCallId());
			MessageProcessor.getInstance().postMessageEvent(me);

		} else if (eventType.equals("participantPaused")) {
			ICallParticipant cp = CallWindowHandler.getCallWindow(event.getCallId()).getParticipantByID(event.getParticipantId());
			if (cp != null) {
				cp.setOnHold(true);
			}

		} else if (eventType.equals("participantConnecting")) {
			ICallParticipant cp = CallWindowHandler.getCallWindow(event.getCallId()).getParticipantByID(event.getParticipantId());
			if (cp != null) {
				// Clearing declined and terminated lets a participant who declined or left before
				// show as joining again.
				cp.setDeclined(false);
				cp.setTerminated(false);
			}

		} else if (eventType.equals("participantResumed")) {
			ICallParticipant cp = CallWindowHandler.getCallWindow(event.getCallId()).getParticipantByID(event.getParticipantId());
			if (cp != null) {
				cp.setOnHold(false);
			}

		} else if (eventType.equals("participantDisconnected")) {
			String participantID = event.getParticipantId();
			CallWindow callWindow = CallWindowHandler.getCallWindow(event.getCallId());
			// If the local user left and there is no window, only the associated chat window is
			// closed, on the display thread.
			if (participantID.equals(CommunityAdapter.getMyUserID()) && callWindow == null) {
				DisplayLoop.getDisplay().asyncExec(new Runnable() {
					public void run() {
						TelephonyUtil.closeAssociatedChatWindow(event.getCallId());
					};
				});
			}
			ICallParticipant cp = callWindow == null ? null : callWindow.getParticipantByID(participantID);
			if (cp != null) {
				cp.setConnected(false);
				cp.setTerminated(true);
			}
			// When at most one participant remains connected (the count the window shows), the call
			// is ended and dropped from the call list before the local-user check below.
			if (callWindow == null || callWindow.getConnectedParticipantCount() <= 1) {
				CallHandler.endCall(event.getCallId(), false);

				CallHandler.removeCallFromCalls(event.getCallId());
			}
			if (participantID.equals(CommunityAdapter.getMyUserID()) && callWindow != null) {
				// When the local user has left, the window closes on the display thread if the
				// preference allows it and the window is not marked do-not-close. Otherwise the
				// call is ended with true and every participant is shown as disconnected, which
				// can follow the endCall with false just above.
				boolean close = TelephonyUIPlugin.getDefault().getPluginPreferences().getBoolean("closeWindow2");
				if (close && !callWindow.isDoNotClose()) {
					DisplayLoop.getDisplay().asyncExec(new Runnable() {
						public void run() {
							callWindow.close();
						}
					});
				} else {
					CallHandler.endCall(event.getCallId(), true);
					callWindow.disconnectAllParticipants();
				}

			}
		} else if (eventType.equals("participantBeginTalking")) {
			ICallParticipant cp = CallWindowHandler.getCallWindow(event.getCallId()).getParticipantByID(event.getParticipantId());
			if (cp != null) {
				// The speaking indicator is set only when more than two participants are shown, so
				// in a two-party call it never turns on. The end-talking event clears it in every
				// case.
				if (CallWindowHandler.getCallWindow(event.getCallId()).getParticipantCount() > 2) {
					cp.setSpeaking(true);
				}
			}

			// Returning here skips the window refresh at the bottom for talking events.
			return;
		} else if (eventType.equals("participantEndTalking")) {
			ICallParticipant cp = CallWindowHandler.getCallWindow(event.getCallId()).getParticipantByID(event.getParticipantId());
			if (cp != null) {
				cp.setSpeaking(false);
			}

			return;
		} else if (eventType.equals("participantPropertyChange") || eventType.equals("participantModeratorAdded")
				|| eventType.equals("participantModeratorRemoved")) {
			// nothing to do here; the window is refreshed below
		} else if (eventType.equals("participantInvited")) {
			// A new invitation resets declined and connected, so the participant shows as invited.
			ICallParticipant cp = CallWindowHandler.getCallWindow(event.getCallId()).getParticipantByID(event.getParticipantId());
			if (cp != null) {
				cp.setDeclined(false);
				cp.setConnected(false);
			}
		} else if (eventType.equals("participantInviteAccepted")) {
			ICallParticipant cp = CallWindowHandler.getCallWindow(event.getCallId()).getParticipantByID(event.getParticipantId());
			if (cp != null) {
				cp.setDeclined(false);
			}

		} else if (eventType.equals("participantInviteDeclined")) {
			// Declines, no answers and invitation errors are all passed to the same CallHandler
			// method.
			CallHandler.handleInvitationDeclined(event);
		} else if (eventType.equals("participantInviteNoResponse") || eventType.equals("participantInviteError")) {
			CallHandler.handleInvitationDeclined(event);
		} else if (eventType.equals("participantMuted") || eventType.equals("participantMutedByModerator")) {
			ICallParticipant cp = CallWindowHandler.getCallWindow(event.getCallId()).getParticipantByID(event.getParticipantId());
			if (cp != null) {
				// A moderator's mute is kept in its own flag, apart from the participant's self
				// mute. Each unmute event clears only its matching flag.
				if (eventType.equals("participantMutedByModerator")) {
					cp.setMutedByModerator(true);
				} else {
					cp.setMuted(true);
				}
			}
		} else if (eventType.equals("participantUnmuted") || eventType.equals("participantUnmutedByModerator")) {
			ICallParticipant cp = CallWindowHandler.getCallWindow(event.getCallId()).getParticipantByID(event.getParticipantId());
			if (cp != null) {
				if (eventType.equals("participantUnmutedByModerator")) {
					cp.setMutedByModerator(false);
				} else {
					cp.setMuted(false);
				}
			}
		} else if (eventType.equals("participantAdded")) {
			if ((CallWindowHandler.getCallWindow(event.getCallId())) != null) {
				// The participant is added on the display thread, and the leave-call menu is
				// rebuilt with the new list.
				DisplayLoop.getDisplay().asyncExec(new Runnable() {
					public void run() {
						CallWindow window = CallWindowHandler.getCallWindow(event.getCallId());

						if (window != null) {
							window.participantAdded((ParticipantAddedEvent) event);
							window.updateLeaveCallMenu();
						}
					}
				});
				// The resize runs 500 ms later on the window's Timer thread, not the display
				// thread. It looks the window up again, and any exception, for example from a
				// window closed in the meantime, is printed.
				final Timer timer = CallWindowHandler.getCallWindow(event.getCallId()).getTimer();
				TimerTask resizetask = new TimerTask() {
					@Override
					public void run() {
						try {
							CallWindowHandler.getCallWindow(event.getCallId()).dowindowresize();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				};
				timer.schedule(resizetask, 500);
			}
		} else if (eventType.equals("callReady")) {
			// nothing to do here; the window is refreshed below
		} else if (eventType.equals("participantNoAnswer")) {
			final CallWindow callWindow = CallWindowHandler.getCallWindow(event.getCallId());
			if (callWindow == null) {
				return;
			}
			ICallParticipant me = callWindow.getLocaluserParticipant();
			// The chat window is closed only when the participant who did not answer is the local
			// user. A no answer from another participant only refreshes the window.
			if (event.getParticipantId().equals(me.getParticipantId())) {
				logger.log(Level.FINE, "no answer - closing associated chat window");
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						TelephonyUtil.closeAssociatedChatWindow(event.getCallId());
					};
				});
			}
		} else if (eventType.equals("callServiceError")) {
			// nothing to do here; the window is refreshed below
		} else if (eventType.equals("callProperties")) {
			if (logger.isLoggable(Level.FINE)) {
				logger.fine(LogMessages.CListener_9);
			}
			Properties properties = new Properties();
			properties = ((CallPropertiesEvent) event).getProperties();
			String temp = "";

			if (properties == null) {
				return;
			}

			int semiPos = -1;

			// Each of the four properties is cut at its first ';' and formatted into the static
			// CallInDialog text. Example: "123;x" becomes "123", and a value without ';' is used
			// whole. A missing property leaves the earlier dialog text unchanged.
			temp = properties.getProperty("CallinNumberAux");
			if (temp != null) {
				semiPos = temp.indexOf(';');
				if (semiPos >= 0) {
					temp = temp.substring(0, semiPos);
				}
				if (logger.isLoggable(Level.FINE)) {
					logger.fine(LogMessages.CListener_11 + temp);
				}
				CallInDialog.setNumAux(NLS.bind(Messages.alternate_num, temp));
			}

			temp = properties.getProperty("CallinNumberToll");
			if (temp != null) {
				semiPos = temp.indexOf(';');
				if (semiPos >= 0) {
					temp = temp.substring(0, semiPos);
				}
				if (logger.isLoggable(Level.FINE)) {
					logger.fine(LogMessages.CListener_12 + temp);
				}
				CallInDialog.setNumToll(NLS.bind(Messages.toll_num, temp));
			}

			temp = properties.getProperty("CallinNumberTollFree");
			if (temp != null) {
				semiPos = temp.indexOf(';');
				if (semiPos >= 0) {
					temp = temp.substring(0, semiPos);
				}
				if (logger.isLoggable(Level.FINE)) {
					logger.fine(LogMessages.CListener_13 + temp);
				}
				CallInDialog.setNumToll_free(NLS.bind(Messages.toll_free_num, temp));
			}

			temp = properties.getProperty("Passcode");
			if (temp != null) {
				semiPos = temp.indexOf(';');
				if (semiPos >= 0) {
					temp = temp.substring(0, semiPos);
				}
				if (logger.isLoggable(Level.FINE)) {
					logger.fine(LogMessages.CListener_14 + temp);
				}
				CallInDialog.setPasscode(NLS.bind(Messages.passcode_num, temp));
			}

		} else if (eventType.equals("callEnding")) {

			final CallWindow callWindow = CallWindowHandler.getCallWindow(event.getCallId());

			if (callWindow != null) {
				ICallParticipant me = callWindow.getLocaluserParticipant();
				// The local participant is marked terminated on the event thread. The button area
				// is then rebuilt on the display thread to match the ended state.
				me.setConnected(false);
				me.setTerminated(true);
				DisplayLoop.getDisplay().asyncExec(new Runnable() {
					public void run() {
						callWindow.recreateButtonArea();
					}
				});
			}
		} else if (eventType.equals("callTerminated")) {
			CallWindow terminatedWindow = CallWindowHandler.getCallWindow(event.getCallId());
			// Without a window there are no participants to update, so an empty array keeps the
			// loop safe.
			ICallParticipant[] callParticipants = terminatedWindow == null ? new ICallParticipant[0] : terminatedWindow.getCallParticipants();
			for (int i = 0; i < callParticipants.length; i++) {
				ICallParticipant cp = callParticipants[i];
				if (cp != null) {
					cp.setConnected(false);
					cp.setTerminated(true);

				}
			}
			// The call leaves the call list before the window is handled.
			CallHandler.removeCallFromCalls(event.getCallId());
			final CallWindow callWindow = CallWindowHandler.getCallWindow(event.getCallId());
			boolean close = TelephonyUIPlugin.getDefault().getPluginPreferences().getBoolean("closeWindow2");
			if (callWindow != null && callWindow.getShell() != null && !callWindow.getShell().isDisposed()) {
				// The window closes when it is not marked do-not-close and either the preference
				// is set or the window is hidden. A visible window kept open gets its buttons
				// rebuilt for the ended call.
				if (!callWindow.isDoNotClose() && (close || !callWindow.getShell().isVisible())) {
					DisplayLoop.getDisplay().asyncExec(new Runnable() {
						public void run() {
							callWindow.setNotDefaultClose(true);
							callWindow.close();
						}
					});
				} else {
					callWindow.recreateButtonArea();
				}
			}
		} else if (eventType.equals("callRequestVideo")) {
			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, LogMessages.got_start_video + event.getDetails());

			}
			// The call is looked up once here and captured for the runnable that starts the video.
			final Call c = CallHandler.getCall(event.getCallId());

			// The request is dropped when there is no window or its shell is disposed. A window
			// whose shell is still null passes this check.
			if ((CallWindowHandler.getCallWindow(event.getCallId()) == null)
					|| (CallWindowHandler.getCallWindow(event.getCallId()).getShell() != null
							&& CallWindowHandler.getCallWindow(event.getCallId()).getShell().isDisposed())) {
				return;
			}

			final CallWindow window = CallWindowHandler.getCallWindow(event.getCallId());
			if (window.hasVideo()) {
				return;
			}
			if (!CommunityAdapter.isAllowVideoChat()) {
				return;
			}
			DisplayLoop.getDisplay().asyncExec(new Runnable() {
				public void run() {
					final CallWindow window = CallWindowHandler.getCallWindow(event.getCallId());
					// With the always-show-my-video preference set, the video starts without
					// asking. Otherwise a non-blocking Yes/No dialog opens with Yes as the
					// default, and Yes (index 0) starts the video.
					if (VideoPreferences.isAlwaysShowMyVideo()) {
						try {
							window.getToolbarArea().getVideoControl().startVideoUI(c, window);
						} catch (TelephonyServiceException e) {
							e.printStackTrace();
						}
						return;
					}
					final MessageDialog md = new MessageDialog(null, Messages.start_my_video, null, Messages.start_video_msg, 192,
							new String[] { Messages.yes, Messages.no }, 0) {
						@Override
						protected void setShellStyle(int arg0) {
							super.setShellStyle(arg0);
						}

						protected void buttonPressed(int arg0) {
							getShell().close();

							if (arg0 == 0) {
								try {
									window.getToolbarArea().getVideoControl().startVideoUI(c, window);
								} catch (TelephonyServiceException e) {
									e.printStackTrace();
								}
							}
						}
					};
					md.setBlockOnOpen(false);
					md.open();
					md.getShell().addDisposeListener(new DisposeListener() {
						public void widgetDisposed(DisposeEvent arg0) {
							md.getShell().dispose();
						}
					});
				}
			});
		} else if (eventType.equals("callEndVideo")) {
			final CallWindow callWindow = CallWindowHandler.getCallWindow(event.getCallId());
			// Video is stopped only in a window that has it. The call is looked up again when the
			// runnable runs.
			if (callWindow != null && callWindow.hasVideo()) {
				DisplayLoop.getDisplay().asyncExec(new Runnable() {
					public void run() {
						callWindow.getToolbarArea().getVideoControl().stopVideoUI(CallHandler.getCall(event.getCallId()), callWindow);
					}
				});
			}
		}
		// The window is looked up again because the branches above may have removed the call or
		// queued its window to close.
		CallWindow callWindow = CallWindowHandler.getCallWindow(event.getCallId());
		if (callWindow != null) {
			callWindow.updateCallWindowUI();
		}
	}

	/**
	 * Runs for stale invitations and terminated calls. On the display thread, a ringing
	 * incoming-call window with a live shell closes if the preference allows. Otherwise an
	 * incoming call that never connected is marked missed and the window is refreshed. With no
	 * window, only the associated chat window is closed.
	 */
	private void handleIncomingCallInvalid(CallEvent event) {
		final String callId = event.getCallId();
		final CallWindow callWindow = CallWindowHandler.getCallWindow(callId);

		if (callWindow != null) {
			DisplayLoop.getDisplay().asyncExec(new Runnable() {
				public void run() {
					boolean close = TelephonyUIPlugin.getDefault().getPluginPreferences().getBoolean("closeWindow2");
					if (callWindow.isIncomingCall() && callWindow.getShell() != null && !callWindow.getShell().isDisposed() && close) {
						callWindow.setNotDefaultClose(true);
						callWindow.close();
					} else {
						if (!callWindow.isConnected() && callWindow.isIncomingCall()) {
							callWindow.setMissedCall(true);
						}
						callWindow.updateCallWindowUI();
						callWindow.recreateButtonArea();
					}
				}
			});
		} else {
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					TelephonyUtil.closeAssociatedChatWindow(callId);
				}
			});
		}
	}

	/**
	 * Acts only on a ServiceErrorEvent of severity "severe"; other errors are ignored. On the
	 * display thread, every participant of the call's window is marked terminated and the window
	 * is redrawn. An error dialog then shows the event's details, or a generic message when there
	 * are none, even if no window exists.
	 */
	private void handleServiceError(final CallEvent event) {
		if ((event instanceof ServiceErrorEvent) && ((ServiceErrorEvent) event).getSeverity().equals("severe")) {
			DisplayLoop.getDisplay().asyncExec(new Runnable() {
				public void run() {
					CallWindow callWindow = CallWindowHandler.getCallWindow(event.getCallId());
					if (callWindow != null) {
						ICallParticipant[] p = callWindow.getCallParticipants();
						for (int i = 0; i < p.length; i++) {
							ICallParticipant cp = p[i];
							cp.setConnected(false);
							cp.setTerminated(true);
						}
						callWindow.updateCallWindowUI();
						callWindow.recreateButtonArea();
					}

					if (event.getDetails() != null) {
						ErrorDialog r = new ErrorDialog(DisplayLoop.getDisplay().getActiveShell(), Messages.service_error, null, event.getDetails());
						r.open();
					} else {
						MessageDialog.openError(null, Messages.service_error, Errors.unknown_service_error);
					}
				}
			});
		}
	}

	/**
	 * @return the lastIncomingCall
	 */
	public IncomingCallEvent getLastIncomingCall() {
		return lastIncomingCall;
	}

	public void setLastIncomingCall(IncomingCallEvent lastIncomingCall) {
		this.lastIncomingCall = lastIncomingCall;
	}

	/**
	 * The window is closed on the display thread. lastIncomingCall is cleared only when it belongs
	 * to the same call id, so a newer invitation for another call is kept.
	 */
	public void invalidateIncomingCall(String callId) {
		final CallWindow window = CallWindowHandler.getCallWindow(callId);
		if (window != null) {
			DisplayLoop.getDisplay().asyncExec(new Runnable() {
				public void run() {
					window.close();
				}
			});
		}
		if (lastIncomingCall != null && lastIncomingCall.getCallId().equals(callId)) {
			lastIncomingCall = null;
		}
	}

}
