package com.ibm.collaboration.realtime.telephony.tcspi;

import com.ibm.collaboration.realtime.RtcSession;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.telephony.event.CallEvent;
import com.ibm.collaboration.realtime.telephony.event.CallEventFactory;
import com.ibm.collaboration.realtime.telephony.tcspi.event.ConferenceControllerEvent;
import com.ibm.collaboration.realtime.telephony.tcspi.event.ConferenceControllerListener;
import com.lotus.sametime.awareness.AwarenessService;
import com.lotus.sametime.core.comparch.STSession;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * This represents a place to be monitored for telephony activity (i.e., a Same Time place/channel)
 */
public class PlaceMonitor {
	private static final Logger logger = Logger.getLogger(PlaceMonitor.class.getPackage().getName());

	private static final String CNAME = "PlaceMonitor";
	
	/**
	 * This is the delay, in milliseconds, before a missing placeLeft is faked.
	 */
	private static final long WAIT_FOR_PLACE_LEFT = 5000;
	
	private final String placeId; // channel id
	private final String communityId; // community id
	private final String participantId; // participant id
	private final STSession session; // protocol stack session
	private final TCSPICallServiceProvider serviceProvider; // service provider
															// user
	private ConferenceController conferenceController; // protocol stack
														// conference controller
	private ConferenceControllerListener conferenceControllerListener; // conference
																		// controller
																		// event
																		// listener
	private TelephonyInviteInfo telephonyInviteInfo = null; // data sent in when
															// a call is
															// started
	private PlaceLeftTimeoutJob placeLeftTimeoutJob = null; // timeout job that
															// will generate a
															// fake place left
															// event
	private boolean placeJoined = false; // mark whether this user has joined
											// the place
	private boolean callLocked = false;
	/**
	 * This guards against sending callTerminated twice for CallEnded.
	 */
	private boolean endCalled = false; // is the ended event triggered
	/**
	 * While this is true, most controller events are ignored until processPlaceLeft stops
	 * monitoring.
	 */
	private boolean waitingToRestart = false; // when restart has been requested
												// waiting for place terminate
												// message
	private boolean needRestart = false; // when leaving a place, need to know
											// if we should wait for the place
											// left event before we restart
											// monitoring (typically used when
											// hanging up in remove failure
											// situations)
	private boolean handlingRemoveFailure = false; // is the user currently
													// handling a remove failure
	
	public  boolean isAutoMute = false;

	/**
	 * Place monitor constructor
	 * 
	 * @param serviceProvider
	 * @param communityId
	 * @param placeId
	 * @param participantId
	 * @param needRestart
	 */
	public PlaceMonitor(TCSPICallServiceProvider serviceProvider, String communityId, String placeId,
			String participantId, boolean needRestart) {
		this.serviceProvider = serviceProvider;
		this.placeId = placeId;
		this.communityId = communityId;
		this.participantId = participantId;
		this.needRestart = needRestart;
		this.session = getSession(communityId);
		this.conferenceController = new PlacesConferenceController(this.session);
		conferenceControllerListener = new ConferenceControllerHandler();
	}

	/**
	 * @return The place id for this place monitor
	 */
	public String getPlaceId() {
		return placeId;
	}

	/**
	 * @return the community id of this place
	 */
	public String getCommunityId() {
		return communityId;
	}
	
	/**
	 * @return the user id of the participant to be monitored
	 */
	public String getParticipantId() {
		return participantId;
	}

	/**
	 * @return the ST protocol session
	 */
	public STSession getSession() {
		return session;
	}
	

	/**
	 * Get the CCSession - this is needed to create a conference controller
	 * @return the conference controller session
	 */
	protected synchronized STSession getSession(String communityId) {
		// This stays null when the community has no RtcSession, and the controller is then built
		// with a null session.
		STSession session = null;
		RtcSession rtcSession = CommunityUtil.getCommunityMgr().getCommunityInternal(communityId).getRtcSession();
		if (rtcSession != null) {
			session = (STSession) rtcSession.getProtocolSession();
		}
		return session;
	}
	
	/**
	 * Join the place represented by this place monitor
	 */
	public synchronized void joinPlace() {
		if (logger.isLoggable(Level.FINE)) {
			logger.logp(Level.FINE, CNAME, "joinPlace", "Join place " + getPlaceId() + " in community "
					+ getCommunityId());
		}
		// The listener is registered before the join request is sent.
		conferenceController.addConferenceControllerListener(conferenceControllerListener);
		conferenceController.joinConference(getPlaceId());
		placeJoined = true;
	}
	
	/**
	 * This runs on leave, on placeLeft and on CallEnded. Any failure, including a null session, is
	 * logged and not rethrown.
	 */
	private void removeAVAwareness() {
	
		logger.fine("removeAVAwareness ");
		try {
			AwarenessService awareness = (AwarenessService) session.getCompApi("com.lotus.sametime.awareness.AwarenessComp");		
			awareness.removeMyAttr(400);
			logger.fine("removeAVAwareness ::AV awareness removed");
		}
		catch (Exception e) {
			logger.warning("Error in removing awareness " + e);
		}
		
	}


	/**
	 * Leave the place represented by this place monitor
	 */
	public synchronized void leavePlace() {
		leavePlace(false);
	}

	/**
	 * Leave the place represented by this place monitor, maybe disconnecting
	 * this monitor from the conference controller
	 * 
	 * @param continueListening
	 *            whether to disconnect listener from conference controller
	 */
	private synchronized void leavePlace(boolean continueListening) {
		// This does nothing unless the place is currently joined, so calling it twice is harmless.
		if (placeJoined) {
			this.removeAVAwareness();
			if (logger.isLoggable(Level.FINE)) {
				logger.logp(Level.FINE, CNAME, "leavePlace", "Leave place " + getPlaceId() + " in community "
						+ getCommunityId() + ", continueListening=" + continueListening);
			}
			conferenceController.leaveConference();
			// When continueListening is true, the listener stays registered so that placeLeft is
			// still delivered for a restart.
			if (!continueListening) {
				if (logger.isLoggable(Level.FINE)) {
					logger.logp(Level.FINE, CNAME, "leavePlace", "Leave place " + getPlaceId() + " in community "
							+ getCommunityId() + " removing ConferenceControllerListener");
				}
				conferenceController.removeConferenceControllerListener(conferenceControllerListener);
			}
			placeJoined = false;
		}
	}

	/**
	 * Handle the ConferenceReady event
	 */
	protected void processConferenceReady() {
		if (logger.isLoggable(Level.FINE)) {
			logger.logp(Level.FINE, CNAME, "processConferenceReady", "Conference Ready " + getPlaceId());
		}
	}

	/**
	 * Handle the userEntered event when participant has joined the place
	 * 
	 * @param evt
	 */
	protected synchronized void processUserEntered(ConferenceControllerEvent evt) {
		if (logger.isLoggable(Level.FINE)) {
			logger.logp(Level.FINE, CNAME, "processUserEntered", "PlaceMonitor for id " + getPlaceId()
					+ " received userEntered for user " + evt.getUserName());
		}
		if (participantId.equals(evt.getUserName())) {
			// If the last remove in this community failed, the participant is hung up instead of
			// being marked joined, and a restart after placeLeft is always requested.
			if (serviceProvider.didLastRemoveFail(communityId)) {
				if (logger.isLoggable(Level.FINE)) {
					logger.logp(Level.FINE, CNAME, "processUserEntered", "PlaceMonitor for id " + getPlaceId()
							+ " hanging up user because of previous "
							+ "remove failure for participant " + participantId);
				}
				needRestart = true;
				handlePreviousRemoveFailure();
			} else {
				placeJoined = true;
			}
		}
	}

	/**
	 * Handle the placeLeft event when participant has left the place
	 * 
	 * @param evt
	 */
	protected synchronized void processPlaceLeft(ConferenceControllerEvent evt) {
		System.out.println("!!!!!!!!!!!! place left");
		this.removeAVAwareness();
		int reason = evt.getReason();
		if (logger.isLoggable(Level.FINE)) {
			logger.logp(Level.FINE, CNAME, "processPlaceLeft", "PlaceMonitor for id " + getPlaceId()
					+ " received placeLeft. Reason is "
					+ PlacesConferenceController.getServiceErrorMnemonic(reason) + "(0x"
					+ Integer.toHexString(reason) + ")");
		}
		// only a terminated place ends the call and stops monitoring
		if (reason == 17432576) {
			cleanupPlaceLeftTimeoutJob();
			if (logger.isLoggable(Level.FINE)) {
				logger.logp(Level.FINE, CNAME, "processPlaceLeft", "PlaceMonitor for id " + getPlaceId()
						+ " received placeLeft. Sending EVENT_CALL_TERMINATED");
			}
			CallEvent event = CallEventFactory.getInstance().createCallEvent();
										
			event.setEventType("callTerminated");
			event.setParticipantId(participantId);
			event.setCallId(getPlaceId());
			serviceProvider.dispatchEvent(event);
			// A remove-failure hangup clears its own flag here instead of setting
			// waitingToRestart. A restart then happens only if handlePreviousRemoveFailure already
			// set waitingToRestart because needRestart was true.
			if (!handlingRemoveFailure) {
				if (logger.isLoggable(Level.FINE)) {
					logger.logp(Level.FINE, CNAME, "processPlaceLeft", "PlaceMonitor for id " + getPlaceId()
							+ " not handling remove failure. Will restart.");
				}
				waitingToRestart = true;
			} else {
				handlingRemoveFailure = false;
			}
			if (logger.isLoggable(Level.FINE)) {
				logger.logp(Level.FINE, CNAME, "processPlaceLeft", "PlaceMonitor for id " + getPlaceId()
						+ " stopping and restarting monitoring.");
			}

			// With true, the provider restarts monitoring of this place; with false, monitoring
			// ends for good.
			if (waitingToRestart) {
				if (logger.isLoggable(Level.FINE)) {
					logger.logp(Level.FINE, CNAME, "processPlaceLeft", "PlaceMonitor for id " + getPlaceId()
							+ " stopping and restarting monitoring.");
				}
				serviceProvider.stopMonitoringCall(getPlaceId(), true);
				waitingToRestart = false;
			} else {
				if (logger.isLoggable(Level.FINE)) {
					logger.logp(Level.FINE, CNAME, "processPlaceLeft", "PlaceMonitor for id " + getPlaceId()
							+ " stopping and not restarting monitoring.");
				}
				serviceProvider.stopMonitoringCall(getPlaceId(), false);
			}
		}
	}

	/**
	 * Handle the change to the TelephonyInvite property, which is sent when we
	 * first attempt to start a call
	 * 
	 * @param inviteString
	 */
	protected void processTelephonyInvitePropertyChanged(String inviteString) {

		System.out.println("!!!!!!!!!!!!!! invite comes");
		if ((inviteString != null) && (inviteString.length() > 0)) {
			if (logger.isLoggable(Level.FINE)) {
				logger.logp(Level.FINE, CNAME, "processTelephonyInvitePropertyChanged", "PlaceMonitor with id "
						+ getPlaceId() + " received TelephonyInvite:\n" + inviteString);
			}
			// Once an invite has been parsed, further non-empty invites are ignored until the
			// property is emptied or listening is stopped or resumed. If telephonyInviteIncoming
			// throws after parsing succeeds, the invite stays stored and later ones are still
			// treated as duplicates.
			if (telephonyInviteInfo == null) {
				try {
					// Use a passed invite
					System.out.println("!!!!!!!!!!!!!! invite proccessed");
					telephonyInviteInfo = TelephonyInviteInfo.fromStreamString(inviteString);

					if (logger.isLoggable(Level.FINER)) {
						logger.logp(Level.FINER, CNAME, "processTelephonyInvitePropertyChanged",
								"PlaceMonitor with id " + getPlaceId() + " processed TelephonyInvite\n"
										+ telephonyInviteInfo);
					}
					serviceProvider.telephonyInviteIncoming(getCommunityId(), getParticipantId(),
							getParticipantId(), telephonyInviteInfo.getPlaceId(), telephonyInviteInfo.getMessage(),
							telephonyInviteInfo.getNumInvitees(), telephonyInviteInfo.getProductRelease(),
							telephonyInviteInfo.getMediaFlag(), telephonyInviteInfo.getMeetingRoomId(),
							telephonyInviteInfo.getServiceProviderId(), telephonyInviteInfo.getModeratorId(),
							telephonyInviteInfo.getEncryptionKey());
				} catch (Throwable t) {
					logger.logp(Level.SEVERE, CNAME, "processTelephonyInvitePropertyChanged", t.getMessage(), t);
				}
			} else {
				if (logger.isLoggable(Level.FINE)) {
					logger.logp(Level.FINE, CNAME, "processTelephonyInvitePropertyChanged",
							"PlaceMonitor with id " + getPlaceId()
									+ " apparently received duplicate TelephonyInvite. " + "Ignoring.");
				}
			}
		} else {
			if (logger.isLoggable(Level.FINE)) {
				logger.logp(Level.FINE, CNAME, "processTelephonyInvitePropertyChanged", "PlaceMonitor with id "
						+ getPlaceId() + "TelephonyInvite property is empty");
			}
			// A null or empty invite means the invite was withdrawn. The stored invite is dropped
			// and callTerminated is sent without a participant id.
			telephonyInviteInfo = null;
			CallEvent event = CallEventFactory.getInstance().createCallEvent();
			event.setEventType("callTerminated");
			event.setCallId(getPlaceId());
			serviceProvider.dispatchEvent(event);
		}
	}

	/**
	 * When we are waiting to attempt to restore monitoring, this method is
	 * called to hang up the part of the call that the service provider user was
	 * reported to be a member of
	 */
	protected synchronized void handlePreviousRemoveFailure() {
		// The failure mark is cleared first, so the next userEntered for this community does not
		// trigger another hangup.
		serviceProvider.unmarkRemoveFailed(communityId);
		// Without a participant id nobody can be hung up. In that case the failure mark is still
		// cleared and no restart is scheduled.
		if (participantId != null) {
			handlingRemoveFailure = true;
			conferenceController.hangupUser(participantId);
			// The local copy keeps the caller's request after the field is cleared below, and
			// leavePlace gets it as continueListening. When a restart is wanted, the listener
			// therefore stays attached and the placeLeft that triggers the restart can still
			// arrive.
			boolean needRestart = this.needRestart;
			if (this.needRestart) {
				this.needRestart = false;
				waitingToRestart = true;
				if (logger.isLoggable(Level.FINE)) {
					logger.logp(Level.FINE, CNAME, "handlePreviousRemoveFailure", "PlaceMonitor for id "
							+ getPlaceId() + " leaving place but will listen for placeLeft"
							+ " so can resume monitoring");
				}
				// This is a fallback in case placeLeft never comes. After WAIT_FOR_PLACE_LEFT
				// (5000 ms) the job feeds a synthetic placeLeft into processPlaceLeft. A real
				// placeLeft cancels it first through cleanupPlaceLeftTimeoutJob.
				placeLeftTimeoutJob = new PlaceLeftTimeoutJob();
				placeLeftTimeoutJob.setSystem(true);
				placeLeftTimeoutJob.schedule(WAIT_FOR_PLACE_LEFT);
			} else {
				if (logger.isLoggable(Level.FINE)) {
					logger.logp(Level.FINE, CNAME, "handlePreviousRemoveFailure", "PlaceMonitor for id "
							+ getPlaceId() + " leaving place and " + "will not resume monitoring");
				}
			}
			leavePlace(needRestart);
		} else {
			if (logger.isLoggable(Level.FINE)) {
				logger.logp(Level.FINE, CNAME, "handlePreviousRemoveFailure", "PlaceMonitor for id "
						+ getPlaceId() + " cannot hang up user because of previous "
						+ "remove failure because participantId is null");
			}
		}
	}

	/**
	 * Set the lock state of the call
	 * 
	 * @param locked_
	 *            whether the call should be locked
	 */
	protected void setCallLocked(boolean locked_) {
		this.callLocked = locked_;
		
	}

	/**
	 * Call when it is accepted. We need to do this because we can't fire the
	 * event until the call has actually been accepted.
	 */
	protected void callAccepted() {
		// An unlocked state sends nothing on accept; only a locked call is announced here, after
		// acceptance.
		if (callLocked) {
			sendCallLockedEvent();
		}
	}
	

	/**
	 * Handle a change in the property that controls whether the call is locked
	 * 
	 * @param val_
	 */
	protected void processCallLockedPropertyChanged(String val_) {
		if (logger.isLoggable(Level.FINE)) {
			logger.logp(Level.FINE, CNAME, "processCallLockedPropertyChanged", "PlaceMonitor with id "
					+ getPlaceId() + " lock state now " + val_);
		}
		// Any value other than "true", ignoring case, unlocks the call. val_ must not be null.
		if (val_.equalsIgnoreCase("true")) {
			callLocked = true;
		} else {
			callLocked = false;
		}
		sendCallLockedEvent();
	}

	/**
	 * Call when a call has been locked or unlocked, and send an event to the
	 * service provide
	 */
	protected void sendCallLockedEvent() {
		CallEvent event = CallEventFactory.getInstance().createCallEvent(); 

		if (callLocked) {
			event.setEventType("callLocked");

		} else {
			event.setEventType("callUnlocked");
		}
		event.setCallId(getPlaceId());
		serviceProvider.dispatchEvent(event);
	}

	/**
	 * Handle a change in one of the properties defined for a conference
	 * 
	 * @param propKey
	 *            the key for the changed property
	 * @param propValue
	 *            the new value for the property (which may be empty)
	 */
	protected void processConferencePropertyChanged(String propKey, String propValue) {
		if (logger.isLoggable(Level.FINEST)) {
			logger.logp(Level.FINEST, CNAME, "processConferencePropertyChanged", "Conference property changed: "
					+ propKey + "=" + propValue);
		}
		if (propKey.equals("ConferenceInvitationInfo")) {
			if (logger.isLoggable(Level.FINER)) {
				logger.logp(Level.FINE, CNAME, "processConferencePropertyChanged",
						"calling processTelephonyInvitePropertyChanged");
			}
			processTelephonyInvitePropertyChanged(propValue);
		} else if (propKey.equals("com.ibm.telephony.conferencing.property.Available")
				&& propValue.equalsIgnoreCase("true")) {
			if (logger.isLoggable(Level.FINE)) {
				logger.logp(Level.FINE, CNAME, "processConferencePropertyChanged", "calling processCallReady");
			}
			processCallReady();
		} else if (propKey.equals("com.ibm.telephony.conferencing.property.Locked")) {
			if (logger.isLoggable(Level.FINE)) {
				logger.logp(Level.FINE, CNAME, "processCallPropertyChanged", "calling processCallReady");
			}
			processCallLockedPropertyChanged(propValue);
		} else if (propKey.equals("com.ibm.telephony.conferencing.property.CallEnded")) {
			
			// endCalled is never reset in this class, so only the first CallEnded=true from this
			// monitor dispatches callTerminated. A null propValue throws here.
			if (! endCalled && (propValue.equalsIgnoreCase("true"))) {
				removeAVAwareness();
				System.out.println("!!!!!!!!!!!call ended event");
				endCalled = true;
				CallEvent event = CallEventFactory.getInstance().createCallEvent();
																	
				event.setEventType("callTerminated");
				event.setParticipantId(participantId);
				event.setCallId(getPlaceId());
				serviceProvider.dispatchEvent(event);
			}

			if ((telephonyInviteInfo != null) && (propValue.equalsIgnoreCase("true"))) {
				// Emptying the shared invite property and the local copy lets the next invite be
				// processed instead of being ignored as a duplicate.
				conferenceController.setConferenceProperty("ConferenceInvitationInfo", "",
						"com.ibm.telephony.conferencing.property.ApplicationPublicPropertyType");

				telephonyInviteInfo = null;
			}
		} else if (propKey.startsWith("com.ibm.telephony.conferencing.property.AutoMute")){
			isAutoMute = (propValue.equals("true"));
		}

	}

	/**
	 * Handle the call becoming available
	 */
	protected void processCallReady() {
		if (logger.isLoggable(Level.FINE)) {
			logger.logp(Level.FINE, CNAME, "processCallReady", "Call Ready " + getPlaceId());
		}
	}

	/**
	 * @param errStatus
	 */
	protected void processServiceError(int errStatus) {
		// Service errors are only logged. They change no state and send no event.
		if (logger.isLoggable(Level.INFO)) {
			String mnemonic = PlacesConferenceController.getServiceErrorMnemonic(errStatus);
			logger.logp(Level.INFO, CNAME, "processServiceError", "Received Service Error "
					+ Integer.toHexString(errStatus) + " " + mnemonic);
		}
	}

	/**
	 * Returns the conference controller used by this place monitor
	 * 
	 * @return the conference controller
	 */
	protected ConferenceController getConferenceController() {
		return conferenceController;
	}

	/**
	 * Stop listening for events for this conference controller
	 */
	protected synchronized void stopListening() {
		if (logger.isLoggable(Level.FINE)) {
			logger.logp(Level.FINE, CNAME, "stopListening", "PlaceMonitor for id" + getPlaceId()
					+ " stopping listening for events for now");
		}
		// A pending timeout is cancelled so it cannot inject a placeLeft while this monitor is
		// detached.
		cleanupPlaceLeftTimeoutJob();
		conferenceController.removeConferenceControllerListener(conferenceControllerListener);
		telephonyInviteInfo = null;
	}

	/**
	 * Start listening for events for this conference controller
	 */
	protected synchronized void resumeListening() {
		if (logger.isLoggable(Level.FINE)) {
			logger.logp(Level.FINE, CNAME, "resumeListening", "PlaceMonitor for id" + getPlaceId()
					+ " resuming listening for events");
		}
		conferenceController.addConferenceControllerListener(conferenceControllerListener);
		// The stored invite is reset so the first invite after resuming is handled as new.
		telephonyInviteInfo = null;
	}

	/**
	 * Cleanup the placeLeftTimeoutJob
	 */
	private synchronized void cleanupPlaceLeftTimeoutJob() {
		if (placeLeftTimeoutJob != null) {
			placeLeftTimeoutJob.cancel();
			placeLeftTimeoutJob = null;
		}
	}

	/**
	 * Class for handling the events from the conference controller
	 */
	class ConferenceControllerHandler implements ConferenceControllerListener {

		/**
		 * Handle ConferenceReady messages from the conference controller
		 * 
		 * @param evt
		 */
		public void conferenceReady(ConferenceControllerEvent evt) {
			synchronized (PlaceMonitor.this) {
				// While a restart is pending, ready, userEntered and conference property events
				// are dropped. placeLeft, serviceError and userPropertyChange still get through.
				if (!waitingToRestart) {
					processConferenceReady();
				}
			}
		}

		/**
		 * Handle connected event from the conference controller
		 * 
		 * @param evt
		 */
		public void connected(ConferenceControllerEvent evt) {
		}

		/**
		 * Handle disconnected event from the conference controller
		 * 
		 * @param evt
		 */
		public void disconnected(ConferenceControllerEvent evt) {
		}

		/**
		 * Handle config event from the conference controller
		 * 
		 * @param evt
		 */
		public void config(ConferenceControllerEvent evt) {
		}

		/**
		 * Handle userEntered event from the conference controller
		 * 
		 * @param evt
		 */
		public void userEntered(ConferenceControllerEvent evt) {
			synchronized (PlaceMonitor.this) {
				if (!waitingToRestart) {
					processUserEntered(evt);
				}
			}
		}

		/**
		 * Handle userLeft event from the conference controller
		 * 
		 * @param evt
		 */
		public synchronized void userLeft(ConferenceControllerEvent evt) {
		}

		/**
		 * Forward a change of the participant's associated id to the service provider
		 * 
		 * @param evt
		 */
		public void userPropertyChange(ConferenceControllerEvent evt) {
			// This handler is not gated by waitingToRestart, so associated-id changes are
			// forwarded even while a restart is pending.
			if (evt.getPropertyKey().equals("com.ibm.telephony.conferencing.property.ParticipantAssociatedId")) {
				CallEvent event = CallEventFactory.getInstance().createCallEvent();
				event.setEventType("participantAssociatedId");
				event.setParticipantId(participantId);
				event.setCallId(getPlaceId());
				event.setDetails(evt.getPropertyValue());
				serviceProvider.dispatchEvent(event);
			}
		}

		/**
		 * Handle conferencePropertyChange event from the conference controller
		 * 
		 * @param evt
		 */
		public void conferencePropertyChange(ConferenceControllerEvent evt) {
			synchronized (PlaceMonitor.this) {
				if (!waitingToRestart) {
					processConferencePropertyChanged(evt.getPropertyKey(), evt.getPropertyValue());
				}
			}
		}

		/**
		 * Handle userRenamed event from the conference controller
		 * 
		 * @param evt
		 */
		public void userRenamed(ConferenceControllerEvent evt) {
		}

		/**
		 * Handle placeLeft event from the conference controller
		 * 
		 * @param evt
		 */
		public synchronized void placeLeft(ConferenceControllerEvent evt) {
			processPlaceLeft(evt);
		}

		/**
		 * Handle dialMeResponse event from the conference controller
		 * 
		 * @param evt
		 */
		public void dialMeResponse(ConferenceControllerEvent evt) {
		}

		/**
		 * Handle dialUserResponse event from the conference controller
		 * 
		 * @param evt
		 */
		public void dialUserResponse(ConferenceControllerEvent evt) {
		}

		/**
		 * Handle serviceError event from the conference controller
		 * 
		 * @param evt
		 */
		public void serviceError(ConferenceControllerEvent evt) {
			processServiceError(evt.getReason());
		}

		/**
		 * Handle errorMessage event from the conference controller
		 * 
		 * @param evt
		 */
		public void errorMessage(ConferenceControllerEvent evt) {
		}

	}

	/**
	 * Handle a timeout waiting for placeLeft
	 */
	class PlaceLeftTimeoutJob extends Job {

		/**
		 * Create a PlaceLeft timeout job
		 */
		public PlaceLeftTimeoutJob() {
			super("PlaceLeftTimeout job");
		}

		/**
		 * Handle the run method for the job, which is mostly to set the reason
		 * for the event
		 * 
		 * @param monitor
		 * @return OK status
		 */
		protected IStatus run(IProgressMonitor monitor) {
			// The field is cleared under the monitor lock before the event is faked, so a later
			// cleanupPlaceLeftTimeoutJob does not cancel a job that is already running.
			synchronized (PlaceMonitor.this) {
				PlaceMonitor.this.placeLeftTimeoutJob = null;
			}
			// A cancel that lands after this check no longer stops the synthetic event.
			if (!monitor.isCanceled()) {
				// placeLeftTimeoutJob has not been cancelled
				// fake a placeLeft event
				if (logger.isLoggable(Level.FINE)) {
					logger.logp(Level.FINE, CNAME, "PlaceLeftTimeoutJob.run", "placeLeft not called. "
							+ "Assuming place has been left and calling placeLeft");
				}
				// This synthetic event carries the terminated-place reason so that
				// processPlaceLeft sends callTerminated and stops monitoring.
				ConferenceControllerEvent evt = new ConferenceControllerEvent(12,
						this);
				evt.setReason(17432576);
				processPlaceLeft(evt);
			}
			return Status.OK_STATUS;
		}
	}

}
