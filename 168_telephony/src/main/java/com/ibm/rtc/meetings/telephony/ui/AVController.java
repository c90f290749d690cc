package com.ibm.rtc.meetings.telephony.ui;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.collaboration.realtime.telephony.Address;
import com.ibm.collaboration.realtime.telephony.Call;
import com.ibm.collaboration.realtime.telephony.CallFactory;
import com.ibm.collaboration.realtime.telephony.CallOptions;
import com.ibm.collaboration.realtime.telephony.EndpointDescriptor;
import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.event.CallEvent;
import com.ibm.collaboration.realtime.telephony.event.IncomingCallEvent;
import com.ibm.collaboration.realtime.telephony.event.ServiceEvent;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;
import com.ibm.collaboration.realtime.telephony.internal.CallInternal;
import com.ibm.collaboration.realtime.telephony.internal.CallOptionsInternal;
import com.ibm.collaboration.realtime.telephony.internal.ParticipantInternal;
import com.ibm.collaboration.realtime.telephony.internal.device.VideoResolution;
import com.ibm.collaboration.realtime.telephony.internal.endpoint.EndpointManagerInternal;
import com.ibm.collaboration.realtime.telephony.internal.provider.MeetingCallInInfo;
import com.ibm.collaboration.realtime.telephony.internal.provider.ProviderFactory;
import com.ibm.collaboration.realtime.telephony.internal.provider.ServiceListener;
import com.ibm.collaboration.realtime.telephony.internal.provider.ServiceProvider;
import com.ibm.collaboration.realtime.telephony.internal.util.CallUtil;
import com.ibm.collaboration.realtime.telephony.internal.util.TelephonyCoreUtil;
import com.ibm.collaboration.realtime.telephony.service.SCGuestUserManager;
import com.ibm.collaboration.realtime.telephony.ui.CListener;
import com.ibm.collaboration.realtime.telephony.ui.CListenerObserver;
import com.ibm.collaboration.realtime.telephony.ui.CallHandler;
import com.ibm.collaboration.realtime.telephony.ui.CommunityAdapter;
import com.ibm.collaboration.realtime.telephony.ui.ServiceProviderUtil;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyCallHandler;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUIPlugin;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUtil;
import com.ibm.collaboration.realtime.telephony.ui.actions.CallSystemTray;
import com.ibm.collaboration.realtime.telephony.ui.dialogs.AVHardwareSettingsDialog;
import com.ibm.collaboration.realtime.telephony.ui.dialogs.AdjustSndDialog;
import com.ibm.collaboration.realtime.telephony.ui.dialogs.DialPad;
import com.ibm.collaboration.realtime.telephony.ui.dialogs.OneUITelephonyCommonDialog;
import com.ibm.collaboration.realtime.telephony.ui.endpoint.EndpointManager;
import com.ibm.collaboration.realtime.telephony.ui.extension.CallAction;
import com.ibm.collaboration.realtime.telephony.ui.extension.ICallActionControl;
import com.ibm.collaboration.realtime.telephony.ui.preferences.Preferences;
import com.ibm.collaboration.realtime.ui.DisplayLoop;
import com.ibm.collaboration.realtime.util.OSUtils;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.rcp.internal.isa.util.ISAComponentSummary;
import com.ibm.rcp.realtime.livenames.LiveName;
import com.ibm.rtc.meetings.core.AbstractRtc4webController;
import com.ibm.rtc.meetings.core.Session;
import com.ibm.rtc.meetings.core.events.SystemNotification;
import com.ibm.rtc.meetings.participants.Participant;
import com.ibm.rtc.meetings.participants.ParticipantListController;
import com.ibm.rtc.meetings.participants.ejectuser.EjectUserNotification;
import com.ibm.rtc.meetings.permissions.PermissionsController;
import com.ibm.rtc.meetings.telephony.ui.dialogs.CallInformation;
import com.ibm.rtc.meetings.telephony.ui.dialogs.CallTimeOut;
import com.ibm.rtc.meetings.telephony.ui.dialogs.LectureStyleInfoDialog;
import com.ibm.rtc.meetings.telephony.ui.dialogs.LectureStyleListenOnlyInfoDialog;
import com.ibm.rtc.meetings.telephony.ui.dialogs.LectureStyleRequestToSpeakInfoDialog;
import com.ibm.rtc.meetings.ui.NotificationKeys;
import com.ibm.rtc.meetings.ui.utils.UIUtils;
import com.ibm.rtccore.OperationMemento;
import com.ibm.rtccore.RequestHandler;
import com.ibm.rtccore.Update;
import com.ibm.rtccore.notificationcenter.Notification;
import com.ibm.rtccore.notificationcenter.NotificationCenter;
import com.ibm.rtccore.notificationcenter.NotificationListener;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.events.ShellListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.progress.UIJob;

/**
 * The controller is registered with its session under CONTROLLER_ID, which is how the static
 * getController finds it again. It also implements ISAComponentSummary, so getTitle and write can
 * add a short diagnostic dump of the provider, call state and roles.
 */
public class AVController extends AbstractRtc4webController implements ISAComponentSummary {
	
	/**
	 * Roles as getCurrentRoleOfParticipant derives them: a room manager maps to moderator,
	 * presenter permission maps to presenter, and anyone else is a plain participant. The value
	 * last recorded in lastUpdatedRole lets RoleChangeListener tell which way a role moved.
	 */
	enum ParticipantRoleEnum {
		MODERATOR_ROLE,
		PRESENTER_ROLE,
		PARTICIPANT_ROLE
	};
	
	/**
	 * Local call lifecycle. It starts at preStartup until localParticipantAddedJob finds the live
	 * name and moves it to disconnected. startProviderCall only proceeds from disconnected and
	 * claims connecting; eventCallReady sets connected; stopCall claims disconnecting; the endCall
	 * job and eventCallTerminated bring it back to disconnected.
	 */
	private enum CallState {
		preStartup, disconnected, connecting, connected, disconnecting
	}

	private static final String CNAME= AVController.class.getName();
	private static final Logger LOGGER= Logger.getLogger(CNAME);
	
	/**
	 * Key under which the session stores this controller; getController(Session) looks it up with
	 * this exact string.
	 */
	public static final String CONTROLLER_ID= "com.ibm.rtc.meetings.telephony.ui.participants";
	
	/**
	 * sendConferenceInfoUpdatedMessage publishes a JSON object holding AVMEETINGS_CONFINFO_KEY on
	 * this channel, and processChannelUpdates calls updateConferenceInfo for each operation on the
	 * channel that carries that key.
	 */
	static final String AVMEETINGS_CONFINFO_CHANNEL= "meetings.avconference.update";
	static final String AVMEETINGS_CONFINFO_KEY= "newAVConference";
	
	/**
	 * Bundle-relative image path resolved to a file URL when a request-to-speak system message is
	 * posted to the stream.
	 */
	private static final String REQUEST_TO_SPEAK_ICON = "images/ST9_mtg_stream_reqtospeak.png";
	
	
	
	/**
	 * This is just the default width and height it needs.
	 */
	private static final int VIDEO_DEFAULT_WIDTH= 218;
	/**
	 * These two sizes set the minimum layout hints for the remote video canvas and cap the
	 * picture-in-picture width at VIDEO_DEFAULT_WIDTH + 12 in maintainVideoAspectRatio.
	 */
	private static final int VIDEO_DEFAULT_HEIGHT= 170;
	
	/**
	 * Border subtracted on both sides of the composite in maintainVideoAspectRatio; with both
	 * borders at 0 the canvas gets the composite's whole width and height.
	 */
	private int _videoVBorder= 0;
	
	private int _videoHBorder= 0;

	/**
	 * True means no hang-up sound is pending. startCall, startProviderCall and joinPlace set it
	 * false, and playDisconnectSound plays once and sets it back to true, so a second stopCall on
	 * the same call stays silent.
	 */
	private boolean _disconnectSoundPlayed= true;

	/**
	 * The property change listener to listen for changes on the Call while in a call
	 */
	private AVCallPropertyChangeListener _callPropertyListener= null;
	
	/**
	 * The capability property change listener to listen for changes on the Call capabilities while in a call
	 */
	private AVCallCapabilityPropertyChangeListener _callCapabilityPropertyChangeListener= null;

	/**
	 * Hashtable to store the adjust sound dialogs opened by each participant
	 */
	private Hashtable<String, AdjustSndDialog> _participantsSoundAdjDialogs;

	/**
	 * Open AV hardware settings dialogs keyed by call participant id. The table is created on
	 * first store and dropped in dispose; a stored dialog is only reused while its shell is still
	 * alive.
	 */
	private Hashtable<String, AVHardwareSettingsDialog> _participantsAVHardwareDialogs;


	/**
	 * The notification listener used to listen for adds and removes of participants
	 */
	private NotificationListener _participantNotificationListener= new ParticipantNotificationListener();
	
	/**
	 * The notification listener used to listen for user selected restore room layout
	 */
	private NotificationListener _restoreRoomLayoutNotificationListener= new RestoreRoomLayoutNotificationListener();
	
	/**
	 * Handles "ParticipantsEjectUsers" from the session: it removes the selected callers from the
	 * call, or ends the whole call when everyone is to be ejected.
	 */
	private NotificationListener _ejectionNotificationListener= new EjectionNotificationListener();
	
	/*
	 * Used to listen for notifications that the docked state of this view is about to change
	 */
	private NotificationListener _dockedNotificationListener= new DockedNotificationListener();
	
	/*
	 * Used to listen for notifications that the docked state of this view has changed
	 * Updates toolbar buttons as needed
	 */
	private NotificationListener _dockedSuccessfullyNotificationListener= new DockedSuccessfullyNotificationListener();
	
	/*
	 * Used to listen for notifications that the role of this video call participant has changed
	 */
	private NotificationListener _roleChangeListener= new RoleChangeListener();
	
	/**
	 * Set through registerAVColumnMenuProvider and cleared in dispose.
	 */
	private AVColumnMenuProvider _audioVideoColumnMenuProvider;
	
	/**
	 * The AV control shelf that owns the toolbar and video canvases. It is null until
	 * registerAVControl and again after dispose, which is why most UI helpers check it before use.
	 */
	private AVControlShelf _audioVideoControl;
	
	/**
	 * Endpoint chosen for the call. createAddress prefers it over _manualPhoneNumber, and
	 * getEndpointKeyToUse swaps a proxy computer key for the real AV computer endpoint key.
	 */
	private String _endpointKey= null;
	/**
	 * Only tested for null: any non-null value makes isStartedFromCallWindow true.
	 */
	private String _startedFromCallId= null;
	private String _manualPhoneNumber= null;
	
	/**
	 * Tracks whether video is showing. startVideo sets it; resetUI, stopCall and
	 * handleParticipantPaused clear it.
	 */
	private boolean _isVideoShowing= false;
	/**
	 * Set by startVideoCall before starting the call, and cleared by stopCall when video was
	 * showing at hang-up.
	 */
	private boolean autoStartVideo= false;
	/**
	 * Keeps the participant-limit warning to a single showing per connect;
	 * callParticipantDisconnected resets it so the warning can come back once the count drops and
	 * rises again.
	 */
	private boolean _participantLimitDialogAlreadyDisplayed= false;
	
	/**
	 * UI job created lazily by checkCallTimeOut and rescheduled or cancelled each time the
	 * connected count is checked.
	 */
	private UIJob _callTimeOutJob= null;
	
	private CallState _callState= CallState.preStartup;
	
	/**
	 * Passed to sendMessage; success is ignored and errors go to handleRequestError.
	 */
	private Rtc4webRequestHandler requestHandler= new Rtc4webRequestHandler();
	
	/**
	 * A single job-change listener shared by every end-call job. Its scheduled and done events
	 * drive _endCallJobScheduled, which stops endCall from queueing a second job and makes
	 * handleIncomingCall defer a new call through _incomingCallWaiting.
	 */
	private IJobChangeListener _endCallJobListener= null;
	private boolean _endCallJobScheduled= false;
	private boolean _incomingCallWaiting= false;
	
	/**
	 * The last error message and its time are kept so canDisplayError can throttle repeats.
	 */
	private String _lastDisplayedMessage= null;
	private long _lastDisplayedTime;
	
	private boolean _videoSessionEndedMessageShown= false;
	
	/**
	 * Set when a call starts before the shelf is registered; registerAVControl then creates the
	 * system tray item and clears it.
	 */
	private boolean shouldCreateTrayItem= false;
	/**
	 * Set when a lecture-style attendee joins; openListenOnlyModeDialog stays quiet for 5000 ms
	 * after this time. While it is still 0 the check always passes.
	 */
	private long joiningTime= 0L;
	/**
	 * Used as the key under which setActiveCallInSession stores the in-call flag in the session
	 * data.
	 */
	private String isAVCallRunning= null;
	private boolean isUndockedDueToFullScreen= false;
	/**
	 * Set when a provider service becomes unavailable; leaveRejoinForOwner acts on it, and clears
	 * it, the next time the softphone service becomes available.
	 */
	private boolean isLogoutEventOccurred= false;
	/**
	 * Mirrors the justLeaveCall argument of the last stopCall. startProviderCall and
	 * eventCallTerminated reset it, and isCallLeftEarlier exposes it.
	 */
	private boolean leftCallOnce= false;
	private boolean startedCallOnce= false;
	/**
	 * Null means no layout was picked; getSelectedVideoLayout then reports "Auto", and stopCall
	 * sets "Auto" explicitly.
	 */
	private String _selectedVideoLayout= null;
	/**
	 * Stays false until startProviderCall finishes its first start;
	 * sendNotificationToStreamForCallStarted posts only while it is false, and eventCallTerminated
	 * clears it again.
	 */
	private boolean isCallStarted= false;
	
	/**
	 * Returns the shared static map itself, not a copy, so callers add and remove entries
	 * directly; dispose removes every entry whose value is this controller.
	 */
	public static Map<Object, AVController> getAVControllerStorageMap() {
		return _avControllerStorageMap;
	}
	
	void registerAVColumnMenuProvider(AVColumnMenuProvider provider) {
		_audioVideoColumnMenuProvider= provider;
	}

	/**
	 * On a layout restore, an undocked video view is asked to redock; when already docked, the
	 * embedded view is only resized.
	 */
	private class RestoreRoomLayoutNotificationListener implements NotificationListener {

		public void notification(Notification notification) {
			if (isUndocked()) {
				redock();
			} else {
				resizeView();
			}
		}
	}
	
	/**
	 * Runs before the video view docks or undocks. Only for the video view id, and only during an
	 * active, connected video call, it tells the call to prepare its video window for the move.
	 */
	private class DockedNotificationListener implements NotificationListener {

		public void notification(Notification notification) {
			String viewId= (String)notification.getData();
			// The view id is compared case-insensitively, and notifications for any other view are
			// ignored.
			if("com.ibm.rtc.spaces.video.view".equalsIgnoreCase(viewId)){
				if(getCall()!=null && getCall().isActive() && getCall().isConnected()&&getCall().isVideoCall()){
					getCall().aboutToDockUndockCallWindow();
				}
			}
		}
	}
	
	
	
	/**
	 * Reacts to permission and attribute changes by comparing the role recorded last time with the
	 * role now. A non-manager who was moderator is demoted, through the call when the local user
	 * is a caller and through a provider command otherwise. In lecture-style (large meeting)
	 * rooms, losing presenter rights mute-locks the caller, and gaining them from plain
	 * participant unlocks the caller but leaves audio silenced. A manager who is not the owner and
	 * was not moderator is promoted, and a mute-locked plain participant is fully unmuted. The new
	 * role is recorded afterwards so the next notification compares against it.
	 */
	private class RoleChangeListener implements NotificationListener {

		public void notification(Notification notification) {
			
			try{
				if(!isRoomManager()){
					
					// lastUpdatedRole is null before the first update, so the first notification
					// never counts as losing moderator rights.
					if(getLastUpdatedRoleOfParticipant() == ParticipantRoleEnum.MODERATOR_ROLE){
						if(getLocalCallParticipant() != null){
							getCall().removeModerator(getLocalCallParticipant().getId());
						}else{
							changeRoleOfParticipant(false);
						}
					}
					
					// Mute handling only applies to large-meeting rooms where the local user is
					// already on the call.
					if(getSession().getOptimizeForLargeMeeting() && getLocalCallParticipant() != null){
						// Example: the last role was PRESENTER_ROLE and presenter permission is
						// now gone, so this branch runs and locks the caller's mute unless it is
						// already locked.
						if(!isPresenter(null) && (getLastUpdatedRoleOfParticipant() == ParticipantRoleEnum.PRESENTER_ROLE || getLastUpdatedRoleOfParticipant() == ParticipantRoleEnum.MODERATOR_ROLE)){
							if(!getLocalCallParticipant().isMuteLocked()){
								getLocalCallParticipant().requestUnmute(false);
								getLocalCallParticipant().muteLocked();
							}
						}else if(isPresenter(null) &&  getLastUpdatedRoleOfParticipant() == ParticipantRoleEnum.PARTICIPANT_ROLE){
							getLocalCallParticipant().requestUnmute(false);
							if(getLocalCallParticipant().isMuteLocked()){
								getLocalCallParticipant().muteUnLocked();
								// Audio is silenced right after the unlock, so a new presenter
								// joins the speakers muted and has to unmute on purpose.
								getLocalCallParticipant().silenceAudio();
							}
						} 
					}
					
					updateCurrentRoleOfParticipant();
				} else if(isRoomManager() && !isRoomOwner() && getLastUpdatedRoleOfParticipant() != ParticipantRoleEnum.MODERATOR_ROLE){
					if(getLocalCallParticipant() != null){
						getCall().addModerator(getLocalCallParticipant().getId());
						if(getSession().getOptimizeForLargeMeeting()){
							if(getLastUpdatedRoleOfParticipant() == ParticipantRoleEnum.PARTICIPANT_ROLE){
								// Only a mute-locked caller is fully released: the request is
								// reset, the lock lifted, and audio unsilenced and unmuted in that
								// order.
								if(getLocalCallParticipant().isMuteLocked()){
									getLocalCallParticipant().requestUnmute(false);
									getLocalCallParticipant().muteUnLocked();
									getLocalCallParticipant().unSilenceAudio();
									getLocalCallParticipant().unmuteAudio();
								}
							}else if(getLastUpdatedRoleOfParticipant() == ParticipantRoleEnum.PRESENTER_ROLE){
							}
						}
					}else{
						// Without a call participant the promotion goes through the
						// ChangeModeratorRoleOfParticipant command in changeRoleOfParticipant.
						changeRoleOfParticipant(true);
					}
					updateCurrentRoleOfParticipant();
				}
			} catch (TelephonyServiceException e) {
				e.printStackTrace();
				updateToolbar(false);
			}
			// The toolbar is refreshed, then again after a one-second sleep on the notifying
			// thread, so it also shows any role state that settles after this notification.
			updateToolbar(false);
			try {
				Thread.currentThread();
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			updateToolbar(false);
		}
	}
	
	/**
	 * Runs once a dock or undock of the video view has finished. It flips isUndocked for each such
	 * event, so the flag stays correct only if dock and undock notifications alternate. With an
	 * active, connected video call it rebuilds the video UI, re-attaches the video to the remote
	 * canvas, and goes full screen again if that was requested and the view is now undocked.
	 */
	private class DockedSuccessfullyNotificationListener implements NotificationListener {

		public void notification(Notification notification) {
			String viewId= (String)notification.getData();
			if("com.ibm.rtc.spaces.video.view".equalsIgnoreCase(viewId)){
				toggleUndocked();
				
				if(getCall()!=null && getCall().isActive() && getCall().isConnected() && getCall().isVideoCall()){
					// The video UI is started before the video is moved to the remote canvas,
					// because getRemoteVideoCanvas reads the canvas from the shelf.
					_audioVideoControl.startVideoUI();
					getCall().dockUndockCallWindow(getRemoteVideoCanvas());
					if(isFullScreenRequested() && isUndocked()){
						_audioVideoControl.getViewSite().getShell().setFullScreen(true);
					}
				}
				
				/* in response to docking, undocking or cancelling out of full screen, we will no longer know whether we still have full screen or not */
				if (!isUndocked()) {
					setUndockedDueToFullScreen(false);
					setFullScreenRequested(false);
				}
				
				// The allowed layouts are queried again because the view's container just changed.
				_audioVideoControl.getAllowedVideoLayouts();				
			}
		}
	}

	/**
	 * Only a moderator with a current call acts. When not everyone is ejected, each selected
	 * meeting participant is mapped to its call participant, and only active callers who are not
	 * moderators are removed, in one removeParticipants call.
	 */
	private class EjectionNotificationListener implements NotificationListener {
		
		public void notification(Notification notification) {
			Call call= getCall();
			
			/* only the moderator can eject particpants from the call */
			if ((call != null) && isModerator()) {
				EjectUserNotification eun= (EjectUserNotification)notification.getData();
				if (!eun.shouldEjectAll()) {
					List<String> etList= new ArrayList<String>();
					StringBuffer buf= new StringBuffer();
					// The notification carries a raw list, so it is cast through raw List to reach
					// List<Participant>.
					List<Participant> ejectParticipants= (List<Participant>)(List)eun.getEjectParticipants();
					for (Participant participant : ejectParticipants) {
						ParticipantInternal pi= getCallParticipant(participant);
						if ((pi != null) && pi.isActive() && !pi.isModerator()) {
							etList.add(pi.getId());
							// The id text is only used in the FINER log line after a successful
							// removal.
							buf.append("<" + pi.getId() + "> ");
						}
					}
					if (LOGGER.isLoggable(Level.FINE)) {
						LOGGER.fine("Ejecting " + etList.size() + " participants from call " + call.getId());
					}
					try {
						// An empty list sends no request, for example when every selected person
						// is a moderator or not on the call.
						if (etList.size() > 0) {
							call.removeParticipants(etList);
							if (LOGGER.isLoggable(Level.FINER)) { 
								LOGGER.finer("Ejected call participants: " + buf.toString());
							}
						}
					} catch (TelephonyServiceException e) {
						LOGGER.log(Level.SEVERE, e.getLocalizedMessage(), e);
					}
				} else {
					LOGGER.fine("Should eject all participants, stopping call " + call.getId());
					// Ejecting everyone ends the call with justLeaveCall false instead of removing
					// callers one by one.
					stopCall(call, false);
				}
			}
		}
	}
	
	
	/**
	 * Notification listener used to listen for participants being added to the meeting,
	 * live name status changes and duplicate user joins.
	 */
	private class ParticipantNotificationListener implements NotificationListener {

		/**
		 * "ParticipantAdded" checks every caller for duplicate shadow entries,
		 * "LiveNameStatusChange" checks only the sender, and "DuplicateUserJoin" makes this copy
		 * of the user leave a call that is connected or connecting. When the local participant is
		 * among those added, localParticipantAddedJob is scheduled 100 ms later to compute
		 * technologies and start monitoring or join the place.
		 */
		public void notification(Notification notification) {
			LOGGER.fine("notification received :: " + notification.getType());
			
			
			if(notification.getType().equals("ParticipantAdded")){
				removeDuplicateShadowCaller(null);
			}else if(notification.getType().equals("LiveNameStatusChange")){
				removeDuplicateShadowCaller((Participant) notification.getSender());
			}else if(notification.getType().equals("DuplicateUserJoin")) {
				/*
				 * If the local participant is in a call, stop the call immediately.
				 */
				if(isCallConnected() || isCallConnecting()) {
					Call localCall= getCall();
					stopCall(localCall);
				}
			}
			

			// The added-participant list is scanned a second time, after the shadow cleanup above
			// has run.
			if(notification.getType().equals("ParticipantAdded")) {
				List<Participant> participants= (List<Participant>) notification.getData();
				for (Participant participant : participants) {
					// The local participant is read through the session's registered controller on
					// every pass of the loop.
					Participant meetingsParticipant= AVController.getController(getSession()).getLocalParticipant();
					if (participant.equals(meetingsParticipant)) {
						localParticipantAddedJob(100, isModerator());
					}
					
					// When JSONSCUtil.isSmartCloud() holds and the local community allows meeting
					// calls there, any added participant whose name starts with "guest" and who
					// has a contact ID is registered with SCGuestUserManager.
					if(JSONSCUtil.isSmartCloud()  &&  meetingsParticipant !=null && CommunityAdapter.isAllowMeetingsCallsinSC( meetingsParticipant.getSametimeCommunityId())){
						if(participant.getName() != null  && participant.getName().startsWith("guest")  && participant.getSametimeContactID() != null)
							SCGuestUserManager.getInstance().addSCMeetingGuestUser(participant.getName(), participant.getSametimeContactID());
					}
				}
			}
			
		}
	}

	
	/**
	 * Property change listener to listen for the following Participant property changes:
	 * 
	 * 	1. Status (e.g. CALLING, CONNECTED, PAUSED, HOLD, DISCONNECTED, ERRORED)
	 * 	2. AUDIO or VIDEO Muted
	 * 
	 * This listener will update the row in the participants table accordingly to reflect the current
	 * value of the property that was changed and also update the toolbar buttons if needed.
	 *
	 */
	public class ParticipantPropertyChangeListener implements PropertyChangeListener {

		/**
		 * One listener exists per call participant. addParticipantPropertyChangeListener guards
		 * against duplicates, and stopCall detaches all of them.
		 */
		ParticipantInternal _participant= null;
		
		public ParticipantPropertyChangeListener(ParticipantInternal participant) {
			_participant= participant;
		}
		
		public ParticipantInternal getParticipant() {
			return _participant;
		}

		/**
		 * "PARTICIPANT_IS_TALKING" only refreshes the participant's row. The listed status and
		 * mute properties refresh the row and then drive local handling: pause and resume for the
		 * local caller, dialogs when its mute lock changes, and toolbar updates.
		 */
		public void propertyChange(PropertyChangeEvent evt) {
			String propName= evt.getPropertyName();
			
			if ("PARTICIPANT_IS_TALKING".equals(propName)) {
				Participant meetingParticipant= getMeetingParticipant(_participant, false);
				refreshParticipantsTable(meetingParticipant);
				
			} else if ("PARTICIPANT_STATUS".equals(propName)||
					"PARTICIPANT_VIDEO_STATUS".equals(propName)||
					"PARTICIPANT_IS_AUDIO_MUTED".equals(propName)||
					"PARTICIPANT_IS_AUDIO_MUTED_BY_MODERATOR".equals(propName)||
					"PARTICIPANT_IS_VIDEO_MUTED".equals(propName)||
					"PARTICIPANT_IS_VIDEO_MUTED_BY_MODERATOR".equals(propName)||
					"PARTICIPANT_IS_PAUSED".equals(propName) ||
					"PARTICIPANT_DISPLAY_NAME".equals(propName) ||
					"PARTICIPANT_IS_MUTE_LOCKED".equals(propName)||
					"PARTICIPANT_IS_UNMUTE_REQUESTED".equals(propName)) {
				
				// In a lecture-style meeting, a moderator mute that goes from false to true on the
				// local, connected attendee (neither moderator nor presenter) resets its unmute
				// request and locks its mute. Old and new values are Boolean for this property, so
				// the casts hold.
				if(isLectureStyleMeeting() && "PARTICIPANT_IS_AUDIO_MUTED_BY_MODERATOR".equals(propName) && !((Boolean)evt.getOldValue()) && ((Boolean)evt.getNewValue())){
					if(!isModerator() && !isPresenter(null)){
						Call call= getCall();
						// Caller ids are compared case-insensitively against the local call
						// participant's id.
						if(call!= null && call.isConnected() && call.isActive() && _participant.getId().equalsIgnoreCase(getLocalCallParticipant().getId())){
							try {
								getLocalCallParticipant().requestUnmute(false);
								if(!getLocalCallParticipant().isMuteLocked())
									getLocalCallParticipant().muteLocked();
							} catch (TelephonyServiceException e) {
								e.printStackTrace();
							}
						}
					}
				}
				
				Participant meetingParticipant= getMeetingParticipant(_participant, false);
				// Shadow entries have no directory name, so they take the display name the call
				// reports.
				if ("PARTICIPANT_DISPLAY_NAME".equals(propName) && meetingParticipant != null && meetingParticipant.isShadow()) {
					meetingParticipant.setShadowDisplayName((String)evt.getNewValue());
				} 
				refreshParticipantsTable(meetingParticipant);
				
				AVController controller= AVController.getController(getSession()); 
				// For the local caller, every property except the mute lock lands here; the mute
				// lock is handled in the next branch.
				if ((controller != null) && _participant.equals(getLocalCallParticipant()) && !"PARTICIPANT_IS_MUTE_LOCKED".equals(propName)) {
					// For the local caller, pause and resume drive the video and toolbar handling.
					// Every other listed property except the mute lock only refreshes the toolbar.
					if ("PARTICIPANT_IS_PAUSED".equals(propName)) {
						// The new value of "PARTICIPANT_IS_PAUSED" is a Boolean: true pauses,
						// false resumes.
						boolean bPaused= ((Boolean)evt.getNewValue());
						if (bPaused) {
							handleParticipantPaused();
						} else {
							handleParticipantResumed();
						}
					} else {
						controller.updateToolbar(false);
					}					
				} else if ((controller != null) && _participant.equals(getLocalCallParticipant())) {
					if ("PARTICIPANT_IS_MUTE_LOCKED".equals(propName)) {
						// After the mute lock changes, a locked caller gets the listen-only dialog
						// and an unlocked one gets the permission-to-speak dialog.
						if(getLocalCallParticipant().isMuteLocked())
							openListenOnlyModeDialog();
						else
							openPermissionToSpeakDialog();
						controller.updateToolbar(false);
					}
				} else {
					if (LOGGER.isLoggable(Level.FINE)) {
						if (controller == null) {
							LOGGER.fine("controller is null for Participant property change : "+propName);
						} else {
							LOGGER.fine("Not a local participant.  Ignore event.");
							if ("PARTICIPANT_STATUS".equals(propName)) {
								controller.updateToolbar(false);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Channel updates from the base controller are handled by processChannelUpdates.
	 */
	protected void processUpdate(Update u) {
		processChannelUpdates(u);
	}
	
	/**
	 * The super call registers the controller id. The options state is created here, before init,
	 * so getMeetingState has a value even before setSupportedTechnologies runs.
	 */
	public AVController() {
		super(CONTROLLER_ID);
		
		LOGGER.fine("created controller instance ..");
		
		state = new AVCallOptionsState();
	}
	

	/**
	 * Returns null when there is no session or participant list controller.
	 */
	public Participant[] getParticipants() {
		ParticipantListController plc= getParticipantListController();
		return (plc != null) ? plc.getParticipants() : null;
	}
	
	/**
	 * Returns null when there is no call, the call is inactive, or the provider throws; otherwise
	 * it returns an array copy of the call's participant list.
	 */
	public ParticipantInternal[] getCallParticipants() {
		Call call= getCall();
		
		if (call == null || !call.isActive()) {
			return null;
		}
		try {
			List<ParticipantInternal> callParticipants= (List<ParticipantInternal>)getCall().getParticipants();
			return callParticipants.toArray(new ParticipantInternal[callParticipants.size()]);
		} catch (TelephonyServiceException e) {
		}
		
		return null;
	}
	
	/**
	 * Matches by object identity (==) on the Person, so only the very same Person instance is
	 * found; an equal but separate object is not.
	 */
	public ParticipantInternal getCallParticipant(Person person) {
		if (person == null) {
			return null;
		}
		
		ParticipantInternal[] cps=  getCallParticipants();
		
		if (cps == null) {
			return null;
		}
		
		for (int ii=0; ii < cps.length; ii++) {
			if (cps[ii].getPerson() == person) {
				return cps[ii];
			}
		}
		
		return null;
	}
	
	/**
	 * Resolves in two steps: by the meeting participant's contact ID against each caller's person,
	 * then by the meeting participant's name against each caller's shadow id. Example: a shadow
	 * entry named "c1::p7" resolves to the caller with call id c1 and id p7.
	 */
	public ParticipantInternal getCallParticipant(Participant meetingParticipant) {
		ParticipantInternal[] cps=  getCallParticipants();

		if (meetingParticipant == null || cps == null) {
			return null;
		}
		
		// The entry dump is built only when FINEST logging is on, so normal calls skip the string
		// work.
		if (LOGGER.isLoggable(Level.FINEST)) {
			StringBuffer sbuf= new StringBuffer();
			sbuf.append("getCallParticipant on entry:");
			sbuf.append(" getDisplayName=").append(meetingParticipant.getDisplayName());
			sbuf.append(" getSametimeContactID=").append(meetingParticipant.getSametimeContactID());
			sbuf.append(" getName=").append(meetingParticipant.getName());
			sbuf.append(" isShadow=").append(meetingParticipant.isShadow());
			LOGGER.finest(sbuf.toString());
		}
		
		final String CONTACT_ID= meetingParticipant.getSametimeContactID();
		
		if (CONTACT_ID != null) {
			for (ParticipantInternal cp: cps) {
				if (CONTACT_ID.equals(cp.getPerson().getContactId())) {
					if (LOGGER.isLoggable(Level.FINEST)) {
						LOGGER.finest("Resolved meeting participant " + CONTACT_ID + " (" + meetingParticipant.getDisplayName() + ") to call participant " + cp.getId());
					}
					return cp;
				}
			}
		}
		
		// couldn't use sametime contact ID, resolve using shadow name
		for (ParticipantInternal cp: cps) {
			// Example: call id "c1" and caller id "p7" give "c1::p7", which is the name used when
			// the shadow entry was created.
			String cid= generateShadowCallerId(cp);
			if (meetingParticipant.getName().equals(cid)) {
				if (LOGGER.isLoggable(Level.FINEST)) {
					LOGGER.finest("Resolved shadow participant " + cid + " (" + meetingParticipant.getDisplayName() + ") to call participant " + cp.getId());
				}
				return cp;
			}
		}

		if (LOGGER.isLoggable(Level.FINE)) {
			LOGGER.fine("getCallParticipant NULL on method exit -> meetingParticipant : "+meetingParticipant.getDisplayName()+" : "+meetingParticipant.getSametimeContactID()+" : "+meetingParticipant.getName());
		}

		return null;
	}

	/**
	 * Get the meeting participant for the given shadow caller ID
	 * 
	 * @param shadowCallerId
	 * @return p participant for shadowCallerId
	 */
	public Participant getMeetingParticipant(String shadowCallerId) {
		// Finds the caller by exact id and maps it to a meeting participant; it never creates a
		// shadow, so unresolved callers give null.
		Participant p= null;
		ParticipantInternal pi= getCallParticipant(shadowCallerId);
		if (pi != null) {
			p= getMeetingParticipant(pi, false);
		}

		return p;
	}
		
	/**
	 * Get the meeting participant for the given call participant
	 * 
	 * @param participant
	 * @return p participant for call participant
	 */
	public Participant getMeetingParticipant(ParticipantInternal participant, boolean createShadow) {
			
		// Tries a contact ID match across all meeting participants, then an existing shadow entry
		// named by the caller's shadow id. If neither is found and createShadow is true, it
		// attaches a property listener to the caller and adds a shadow entry with the caller's
		// display name. It returns null when any input is missing or when nothing matches and no
		// shadow is made.
		Participant p= null;
		Participant[] participants= getParticipants();
		ParticipantListController plc= getParticipantListController();

		if ((participant != null) && (participant.getPerson() != null) && (participants != null) && (plc != null)) {
			String shadowId= null;
			String contactId= participant.getPerson().getContactId();

			for (Participant meetingParticipant: participants) {
				String id= meetingParticipant.getSametimeContactID();
				if ((id != null) && id.equals(contactId)) {
					if (LOGGER.isLoggable(Level.FINEST)) {
						LOGGER.fine("Resolved meeting participant " + meetingParticipant.getDisplayName() + " to " + contactId);
					}
					
					return meetingParticipant;
				}					
			}

			shadowId= generateShadowCallerId(participant);
			Participant meetingParticipant= plc.getParticipantByName(shadowId);
			if (meetingParticipant != null) {		
				if (LOGGER.isLoggable(Level.FINE)) {
					LOGGER.fine("Resolved meeting participant " + meetingParticipant.getDisplayName() + " to shadow " + shadowId);
				}
				
				return meetingParticipant;
			}
			
			// The dump of both participant lists is built only when FINEST logging is on.
			if (LOGGER.isLoggable(Level.FINEST)) {
				StringWriter sw= new StringWriter();
				PrintWriter pw= new PrintWriter(sw);
				pw.println("Call participant not found among meeting participants");
				pw.println("Meeting Participants: ");
				for (Participant mp: participants) {
					pw.print("<name=" + mp.getName() +
							" ST contact ID=" + mp.getSametimeContactID() + 
							" displayName=" + mp.getDisplayName() + "> ");
				}
				pw.println();
				pw.print("Call Participants: ");
				ParticipantInternal[] callParticipants= getCallParticipants();
				if (callParticipants != null) {
					for (ParticipantInternal cp: callParticipants) {
						pw.print("<id=" + cp.getId() + " ST contact ID=" + cp.getPerson().getContactId() + "> ");
					}
				} else {
					pw.print("<none>");
				}
				LOGGER.finest(sw.toString());
			}
			
			if (createShadow) {
				if (LOGGER.isLoggable(Level.FINE)) {
					LOGGER.fine("Creating shadow participant for " + participant.getDisplayName() + " with ID " + shadowId);
				}
				// The listener is attached before the shadow is created, so later display-name
				// changes from the call update the shadow's name.
				addParticipantPropertyChangeListener(participant);
				p= plc.addShadowParticipant(shadowId, participant.getDisplayName());
			} else {
				if (LOGGER.isLoggable(Level.FINE)) {
					LOGGER.fine("Unable to resolve call participant " + participant.getId() + " displayName=" + participant.getDisplayName() + " contactId=" + contactId + " createShadow=" + createShadow);
				}
			}
		}
		
		return p;
	}

	/**
	 * Convenience method to get the AV audioVideo conferencing data.
	 * @param chairOnly optional conferencing data parameter
	 * @return the audioVideo conferencing data as a System Activity JSON string
	 */
	public String getConferencingData(boolean chairOnly) {
		// Without chairOnly the raw conferencing JSON is returned. With it, a session without
		// conferencing info gives null, and the fixed provider id compared below returns the raw
		// data. Manual dial-in data that has no stored call-in info under this provider id is
		// returned as a serialized MeetingCallInInfo. Every other path, including serialization or
		// lookup failures, falls back to the raw data.
		if (!chairOnly) {
			return getConferencingData();
		}
		if(getSession().getConferencingInfo() == null){
			return null;
		}
		String conferencingID = getConferencingId();
		if(conferencingID.equals("com.ibm.collaboration.realtime.telephony.sti.service")){
			return getConferencingData();
		}
		
		if(JSONUtil.isManualDialInAccountByData(getConferencingData())){
			/*
			 * Manually entered dial-in data is returned as a serialized MeetingCallInInfo
			 * when no call-in info with this ID is stored yet.
			 */
				   try{
				     
	                 // The stored call-in info is looked up by the provider id from the
	                 // conferencing data; only when none is stored is a MeetingCallInInfo built
	                 // from the JSON.
	                 if(ProviderFactory.getInstance().getMeetingConferenceSettingsManager().getCallInInfoById(conferencingID)==null){
				         //if the JSON formated information doesn't exist in the preference, need to create
	                     MeetingCallInInfo mInfo = JSONUtil.createMeetingCallInInfo(getConferencingData());

	                     try {
	                         return JSONUtil.serialize(mInfo).serialize();
	                     } catch (IOException e) {
	                         if(LOGGER.isLoggable(Level.WARNING)){
	                             LOGGER.log(Level.WARNING, "Can not get a serialize the MeetingCallInInfo.The error is:"+e.getLocalizedMessage());
	                         }
	                     }
				     }
				   }catch(TelephonyServiceException e){
				     if(LOGGER.isLoggable(Level.WARNING)){
				       LOGGER.log(Level.WARNING, "Can not get a handle to MeetingConferenceSettingsManager.So can not remove the listener.The error is:"+e.getLocalizedMessage());
				     }
				   }
	                 
	           
		}
		return getConferencingData();
	}
	
	/**
	 * Convenience method to get the AV audioVideo conferencing data.
	 * @return the audioVideo conferencing data as a System Activity JSON string
	 */
	public String getConferencingData() {
	  // Returns null when no session is attached yet or any longer.
	  if (getSession() == null)
	    return null;
	  
	  return getSession().getConferencingInfo();
	}
	
	/**
	 * Get the audioVideo conferencing provider Id
	 * @return the audioVideo Conferencing Provider ID
	 */
	public String getConferencingId() {
		// Parses the provider id out of the conferencing JSON on every call; nothing is cached.
		return JSONUtil.getProviderId(getConferencingData());
	}
	
	
	/**
	 * Get the call participant for the given caller ID
	 * 
	 * @param callerId
	 * @return call participant that matches callerId 
	 */
	public ParticipantInternal getCallParticipant(String callerId) {
		// Exact, case-sensitive id match; returns null when there is no active call.
		ParticipantInternal[] cps=  getCallParticipants();
		
		if (cps == null) {
			return null;
		}

		for (int ii=0; ii < cps.length; ii++) {
			if (cps[ii].getId().equals(callerId)) {
				return cps[ii];
			}
		}
		
		return null;
	}
	
	public Participant getLocalParticipant() {
		// Reads the local participant from the participant list controller; this needs a session
		// with that controller in place.
		return getParticipantListController().getSelf();
	}
	
	
	/**
	 * Returns null when the local user is not on the call or no active call exists.
	 */
	public ParticipantInternal getLocalCallParticipant() {
		ParticipantInternal pi= getCallParticipant(getLocalParticipant());

		if (LOGGER.isLoggable(Level.FINEST)) {
			if (pi == null) {
				LOGGER.finest("getLocalCallParticipant(): pi == null");
			}
		}
		
		return pi;
	}
	
	@Override
	public void init(Session session) {		
		// Only the first init on an instance creates the provider service listener. Its handlers
		// refresh the toolbar when the event's provider is the room's provider; "typeSoftphone"
		// becoming available also starts leaveRejoinForOwner, and any service becoming unavailable
		// sets isLogoutEventOccurred. After that the call listener is set up, construction is
		// announced on the shared notification center, the session listeners are added, and the
		// view is resized.
		super.init(session);
	
		if (_serviceListener == null) {
			
			_serviceListener = new ServiceListener() {
				
				@Override
				public void handleServiceAvailable(ServiceEvent event) {
					handleServiceChange(event);
					if(event.getServiceType().equalsIgnoreCase("typeSoftphone")) {
						System.out.println("****************** service available");
						leaveRejoinForOwner();
					}
				}

				@Override
				public void handleServiceUnavailable(ServiceEvent event) {
					handleServiceChange(event);
					// The flag lets leaveRejoinForOwner tell that service was lost before the
					// softphone came back.
					isLogoutEventOccurred = true;
				}

				@Override
				public void handleServiceUpdated(ServiceEvent event) {
					handleServiceChange(event);
				}
				
				private void handleServiceChange(ServiceEvent event){
					String conferencingID = JSONUtil.getProviderId(getConferencingData());
					if(event.getProviderId().equals(conferencingID)){
						updateToolbar(true);
					}
				}
			};
			ProviderFactory.getInstance().createServiceProviderManager().addServiceListener(_serviceListener);
			// The room's conference services are the providers the call manager over all providers
			// hears of: it starts with the first room (not at sign-in, where the community's provider
			// came before the user's phone number) and asks again for the properties sent before.
			try {
				CallFactory.getInstance().createCallManager().initialize();
				if (CommunityAdapter.getTelephonyCommunity() != null)
					CallFactory.getInstance().createCallManager().requestProviderProperties(CommunityAdapter.getTelephonyCommunity().getId());
			} catch (TelephonyServiceException e) {
				LOGGER.log(Level.WARNING, e.getLocalizedMessage(), e);
			}
		}
		
		
		// Called for its side effect: it creates and registers this controller's AVCListener and
		// observer if they do not exist yet.
		getAVCListener();

		// Announced on the shared center so components outside the session can pick up this
		// controller.
		NotificationCenter.getSharedNotificationCenter().notify(this, "com.ibm.rtc.meetings.telephony.ui.AVControllerConstructed", this);

		NotificationCenter nc= session.getNotificationCenter();
		nc.addNotificationListener("ParticipantAdded", _participantNotificationListener);
		nc.addNotificationListener("LiveNameStatusChange", _participantNotificationListener);
		nc.addNotificationListener("DuplicateUserJoin", _participantNotificationListener);
		nc.addNotificationListener("roomLayoutAboutToRestore", _restoreRoomLayoutNotificationListener);
		nc.addNotificationListener("ParticipantsEjectUsers", _ejectionNotificationListener);
		nc.addNotificationListener(NotificationKeys.VIEW_TO_BE_DOCKED, _dockedNotificationListener);
		nc.addNotificationListener("notification.permissionsChanged", _roleChangeListener);
		// Both "notification.permissionsChanged" and "AttributeChanged" go to the role listener,
		// so either one can trigger a promotion or demotion.
		nc.addNotificationListener("AttributeChanged", _roleChangeListener);
		nc.addNotificationListener(NotificationKeys.VIEW_DOCKED, _dockedSuccessfullyNotificationListener);
		nc.addNotificationListener(NotificationKeys.VIEW_TO_BE_UNDOCKED, _dockedNotificationListener);
		nc.addNotificationListener(NotificationKeys.VIEW_UNDOCKED, _dockedSuccessfullyNotificationListener);
		// The initial resize only does something once the shelf is registered.
		resizeView();
	}
	
	public boolean isStoppedBySession() {
		return _isStoppedBySession;
	}
	
	
	/**
	 * Marks the stop as session-driven, then ends a call where only the local user is connected
	 * (justLeaveCall false) or just leaves a busier one. A background job then leaves the place
	 * for the owner and stops monitoring, after 500 ms for the owner and 1 ms otherwise. Observers
	 * and listeners are removed, the stop is announced, and dispose runs before the base stop.
	 */
	@Override
	public void stop() {
		
		_isStoppedBySession = true;
		
		Session session= getSession();
		
		if (session != null) {
			/**
			 * stop any active call (disconnect).
			 */
			Call call= getCall();

			if (call != null) {
				if (isOnlyLocalUserConnectedToCall()) {
					stopCall(call, false);
				}
				else
					stopCall(call);
			}
			
			checkCallTimeOut();
			
			// The space id is captured before the session listeners are removed; the call id is
			// read later, inside the job.
			final String SPACE_ID= session.getSpaceId();
			Job lpjob= new Job("leave place/stop monitoring job") {
				protected IStatus run(IProgressMonitor monitor) {
					LOGGER.fine("Leave place/stop monitoring job started on closing the meeting room");
					if (isRoomOwner()) {
						leavePlace(getCallId());
					}
					if (isMonitoring()) {
						stopMonitoring(session);
					}
					return Status.OK_STATUS;
				}
			};
			// System jobs are not shown in the progress UI.
			lpjob.setSystem(true);
			lpjob.schedule(isRoomOwner() ? 500: 1);

			/**
			 * Remove observers 
			 */
			if (_clistenerObserver != null) {
				CListener.removeObserver(_clistenerObserver);
				_clistenerObserver= null;
			}
			// Removes the listener registered under the space id and drops the cached AVCListener,
			// so a later getAVCListener would build a new one.
			CListener.removeListener(SPACE_ID);
			_avCListener= null;
			
			/**
			 * Notify external callers that the controller has been stopped.
			 */
			NotificationCenter.getSharedNotificationCenter().notify(this, "com.ibm.rtc.meetings.telephony.ui.AVControllerStopped", this);
			
			NotificationCenter nc= session.getNotificationCenter();
			nc.removeNotificationListener("ParticipantAdded", _participantNotificationListener);
			nc.removeNotificationListener("ParticipantRemoved", _participantNotificationListener);
		
			nc.removeNotificationListener("roomLayoutAboutToRestore", _restoreRoomLayoutNotificationListener);
			nc.removeNotificationListener(NotificationKeys.VIEW_TO_BE_DOCKED, _dockedNotificationListener);
			nc.removeNotificationListener("notification.permissionsChanged", _roleChangeListener);
			nc.removeNotificationListener("AttributeChanged", _roleChangeListener);
			nc.removeNotificationListener(NotificationKeys.VIEW_DOCKED, _dockedSuccessfullyNotificationListener);
			nc.removeNotificationListener(NotificationKeys.VIEW_TO_BE_UNDOCKED, _dockedNotificationListener);
			nc.removeNotificationListener(NotificationKeys.VIEW_UNDOCKED, _dockedSuccessfullyNotificationListener);
			
			// Removes whatever other listeners were registered with this controller as their
			// source, on both the session center and the shared center.
			nc.removeAllListenersForSource(this);
			NotificationCenter.getSharedNotificationCenter().removeAllListenersForSource(this);
	
		}
		
		dispose();
		
		super.stop();
	}
	

	/**
	 * At most one end-call job is queued: _endCallJobScheduled blocks a second one until the first
	 * is done. The job clears the recorder map entries unless the user is leaving while others
	 * stay connected. A moderator alone on the call ends it for everyone; anyone else ends it with
	 * the given leaveMeeting flag. Afterwards the call is marked not ready, the call id is cleared
	 * (which also drops shadow entries) and the state goes to disconnected.
	 */
	private void endCall(final String callId, final boolean leaveMeeting){
				
		if (!_endCallJobScheduled) {
			Job job= new Job("End Call Job") {
	
				protected IStatus run(IProgressMonitor monitor) {
			
					try {
						Call call= CallHandler.getCall(callId);
						
						if(call !=null && call.isActive()){
							// Example: leaveMeeting true with three callers connected keeps the
							// recorder entries, because the call carries on without this user.
							if(!leaveMeeting || isOnlyLocalUserConnectedToCall()){
								updateConfURIForRecorder(false);
							}
							// A moderator who is the only connected user passes false, which ends
							// the call instead of just leaving it.
							if(isOnlyLocalUserConnectedToCall() && isModerator()){
								TelephonyCallHandler.endCall(callId, false);
							} else {
								TelephonyCallHandler.endCall(callId, leaveMeeting);
								
							}
							
							
						}
					} catch (TelephonyServiceException e) {
						if(LOGGER.isLoggable(Level.SEVERE)){
							LOGGER.log(Level.SEVERE, e.getMessage(), e);
						}
					}catch(Exception e){
						// Any unexpected error still tries to end the call with the original
						// leaveMeeting flag.
						e.printStackTrace();  
						
						try {
							TelephonyCallHandler.endCall(callId, leaveMeeting);
						} catch (TelephonyServiceException e1) {
							e1.printStackTrace();
						}
					}

					/*
					 * Mark the call as no longer ready
					 */
					CallHandler.setCallReady(callId, false);
					
					/* clear the call id */
					setCallId(null);
					
					// change state to disconnected
					changeCallState(CallState.disconnected);
					
					return Status.OK_STATUS;
				}
				        
			};
			
			// The listener is built once and reused; scheduled sets the busy flag and done clears
			// it.
			if (_endCallJobListener == null) {
				_endCallJobListener= new IJobChangeListener() {
					
					public void aboutToRun(IJobChangeEvent event) { }
	
					public void awake(IJobChangeEvent event) { }
	
					public void running(IJobChangeEvent event) { }
	
					public void sleeping(IJobChangeEvent event) { }
	
					// When the job is done, a UI job sets disconnected, refreshes the toolbar and
					// participant rows, and replays an incoming call that arrived while the job
					// was pending.
					public void done(IJobChangeEvent event) {
						_endCallJobScheduled= false;
						
						new UIJob("End Call Job Complete") {
							public IStatus runInUIThread(IProgressMonitor monitor) {
								changeCallState(CallState.disconnected);
								updateToolbar(true);
								refreshParticipantsTable(null);
								
								if (_incomingCallWaiting && getAVCListener() != null) {
									handleIncomingCall(getAVCListener().getLastIncomingCall());
								}
								return Status.OK_STATUS;
							}
						}.schedule();
					}
	
					public void scheduled(IJobChangeEvent event) {
						_endCallJobScheduled= true;
					}
				};
			}
			
			job.addJobChangeListener(_endCallJobListener);
			job.setSystem(true);
			job.schedule();
		}		
	}
	


	/**
	 * Add a close meeting listener to the workbench shell when
	 * the meeting was opened.
	 */
	private void addCloseMeetingListener() {
		
		// The shell listener is added through asyncExec so the workbench shell is touched on the
		// display thread.
		DisplayLoop.getDisplay().asyncExec(new Runnable() {

			public void run() {
				_audioVideoControl.getViewSite().getWorkbenchWindow().getShell().addShellListener(new ShellListener() {

					public void shellActivated(ShellEvent e) { }
					public void shellClosed(ShellEvent e) { }
					public void shellDeactivated(ShellEvent e) { }
					public void shellDeiconified(ShellEvent e) { }
					public void shellIconified(ShellEvent e) { }
					
				});
			}
			
		});
	}
	

	public void resizeView() {
		// Resizing is skipped without a session or a registered shelf.
		if(getSession()!=null && _audioVideoControl != null)
			_audioVideoControl.resizeView();
	}
	
	/**
	 * Convenience method to get the AVController instance for the given meeting Session
	 * @param session
	 * @return the AV controller, or null
	 */
	public static AVController getController(Session session) {
		// Returns null, logged at FINE, when the session is null or has no controller under
		// CONTROLLER_ID.
		AVController avController= null;
		

		if (session != null) {
			avController= (AVController)session.getController(CONTROLLER_ID);	
		}
		
		if (avController == null) {
			LOGGER.log(Level.FINE,"returning null, no AVController can be retrieved.");
		}

		return avController;
	}
	
	/**
	 * Create the CallOptions for the local users
	 */
	CallOptions getCallOptionsForLocalParticipant(Address address){
		
		// The community comes from the pending incoming call event when that event names one,
		// otherwise from the local live name. Video is sent only when the meeting state has video
		// on and the user may use video, and, when join-as-audio is enabled, only if the user did
		// not pick audio only. The options are flagged as a telephone call only for moderators
		// whose conferencing data supports telephony and who have an endpoint.
		IncomingCallEvent evt= getIncomingCallEvent();
		String callId = null;
		LiveName ln= getLocalParticipant().getLiveName();
		
		String communityId;
		if(evt!=null && evt.getCommunityId()!=null){
			communityId = evt.getCommunityId();
		}else{
			communityId= ln.getCommunityId();
		}
		String providerId= getConferencingId();
		String addressUri = (address == null) ? null : address.getAddressUri();
		
		boolean sendVideo = false;
		// joinAsAudioEnabled is the plugin setting read when the controller is built;
		// callJoinAsAudio is the user's choice for this call.
		if(joinAsAudioEnabled) {
			sendVideo = getMeetingState().isVideoSet() && isVideoSupported() && !isCallJoinAsAudio();
		}
		else {
			sendVideo = getMeetingState().isVideoSet() && isVideoSupported();
		}
		
		CallOptions co = getCallOptions(evt, providerId, addressUri, communityId, getCallId(), ln.getContactId(), sendVideo, getMeetingState().isAutoMute(), getMeetingState().isMuteLock());
		EndpointDescriptor endpoint= EndpointManager.getEndpoint(getEndpointKeyToUse());
		boolean isModerator = isModerator();
		// Example: a moderator with telephony in the conferencing data but no endpoint selected
		// gets a non-telephone call.
		boolean isTelephoneCall = (isModerator && JSONUtil.isTelephonySupported(getConferencingData(),communityId,isModerator) && endpoint != null);
		((CallOptionsInternal)co).setTelephoneCall(isTelephoneCall);
		
		return co;
	}
	
	/**
	 * Start the call, either through the conferencing provider or by dialing in.
	 */
	public void startCall() {
		
		// telephony - dialout
		if(isDialout()){
			// isDialout reads the flags cached by setSupportedTechnologies, so the choice depends
			// on that having run.
			startProviderCall();
		}
		// telephony - dialin
		else{
			startTelephonyCall();	
		}
	}
	
	
	/**
	 * Start a Standalone Meeting Telephony call using the installed Telephony Service Provider
	 */
	void startTelephonyCall(){
		
		// the room's call already accepted from its invitation (an attendee's) is joined, as
		// startProviderCall joins one: the conference calls the user at the chosen endpoint
		Call room = getCall();
		if (room != null) {
			try {
				EndpointDescriptor endpoint = EndpointManager.getEndpoint(getEndpointKeyToUse());
				Address self = TelephonyCoreUtil.createAddress((Person)PeopleUtil.getLocalPerson(getLocalParticipant().getLiveName().getCommunityId()), endpoint.getAddressUri());
				self.setIsAddressUriTransformed(true);
				room.setEndpoint(endpoint);
				CallOptions options = getCallOptionsForLocalParticipant(self);
				((CallInternal) room).setCallOptions(options);
				// The call is connected with the options first and the local address is added
				// second, the same order startProviderCall uses.
				room.connectCall(options);
				room.addParticipant(self);
				addCallPropertyChangeListener(room);
				updateToolbar(true);
			} catch (TelephonyServiceException e) {
				LOGGER.log(Level.WARNING, e.getMessage(), e);
			}
			// Returning here means no new call is placed while the room's call exists.
			return;
		}
		
		/*
		 * Get the dial-in number of the user to dial to
		 */
		String dialInNumber = _dialinInfo.getPreferredNumber();
		
		/*
		 * Get the dial-in passcode of the user to dial to
		 */
		String dialInPasscode = _dialinInfo.getPasscode();
		
		// The dial-in number becomes the person being called, and the passcode, when present,
		// travels with it as "phonePasscode" data.
		PersonInternal localParticipant = (PersonInternal)TelephonyUtil.createIPerson(dialInNumber);
		
		if(dialInPasscode!=null){
			localParticipant.setData("phonePasscode", dialInPasscode);
		}
		
		String providerId = ServiceProviderUtil.getAudioServiceProviderId(null,dialInNumber);
		String communityId = ServiceProviderUtil.getServiceProviderCommunityId(providerId,null);
		EndpointDescriptor endpoint = EndpointManager.getEndpoint(getEndpointKeyToUse());	
		// A computer endpoint used with the fixed provider id is replaced by
		// EndpointManager.getSUTComputerEndpoint.
		if(endpoint != null && endpoint.isComputer() && "com.ibm.collaboration.realtime.telephony.sti.service".equals(providerId))
			endpoint = EndpointManager.getSUTComputerEndpoint();
		Properties props;
		
		AVCListener listener = getAVCListener();
		String callId = listener.generateCallId();
		// A missing endpoint is passed as an empty address string.
		props = CallUtil.createCallProperties(communityId,providerId,(endpoint==null)?"":endpoint.getAddressUri(),callId);
		// the room's call, as startCall(Person[]) and a join send it
		props.setProperty("MeetingRoomName", getSession().getSpaceDisplayName());
		props.setProperty("MeetingRoomId", getSession().getSpaceId());
		
		Call call;
		
		try {
			// The arguments ask for a telephone call without video, placed to the dial-in number.
			call = CallUtil.startCall(new Person[]{localParticipant},endpoint,true, false, listener, new AVCallValidationHandler(),props);
			if(call != null && !call.isEnded()){
				// the conference calls the user at the chosen endpoint, as a join adds the user (startProviderCall)
				Address self = TelephonyCoreUtil.createAddress((Person)PeopleUtil.getLocalPerson(communityId), endpoint.getAddressUri());
				self.setIsAddressUriTransformed(true); // the endpoint's own number: no directory look-up
				call.addParticipant(self);
				addCallPropertyChangeListener(call);
				updateToolbar(true);
				resizeView();
				
			}
		} catch (TelephonyServiceException e) {
			LOGGER.log(Level.WARNING, e.getMessage(), e);
		}
	}
	
	/**
	 * Start a Standalone Meeting Conferencing call using the installed Conferencing Service Provider
	 */
	void startProviderCall() {
				
		// Have to check here to see if the call is in a valid state for the user to start the call.
		
		if (isCallDisconnected() && changeCallState(CallState.connecting)) {
			_disconnectSoundPlayed= false;
			
			try {
				leftCallOnce = false;
				startedCallOnce = true;
				if(getCall()!=null){
					System.out.println("*************** joining");
					
					Call c = getCall();
					Address address = createAddress();
					c.setEndpoint(EndpointManager.getEndpoint(getEndpointKeyToUse()));
					
					CallOptions props = getCallOptionsForLocalParticipant(address);
					
					// The room name, room id, mute settings and role flags are written over
					// whatever getCallOptionsForLocalParticipant put in, so the provider sees the
					// current values.
					props.getProperties().setProperty("MeetingRoomName", getSession().getSpaceDisplayName());
					props.getProperties().setProperty("MeetingRoomId", getSession().getSpaceId());
					props.getProperties().setProperty("AutoMute", Boolean.toString(getMeetingState().isAutoMute()));
					props.getProperties().setProperty("MuteLock", Boolean.toString(isLectureStyleMeeting()));
					props.getProperties().put("isModerator", isModerator());
					props.getProperties().put("isRoomOwner", isRoomOwner());
					props.getProperties().put("isPresenter", isPresenter(null));
					props.getProperties().put("isAutoJoin",isAutoJoinSupported(getLocalParticipant().getLiveName().getCommunityId(), getConferencingData()));
			
					// For the internal provider this adds ConferenceOption1, the video room value.
					setConferenceOptionValues(props.getProperties());  
					((CallInternal) c).setCallOptions(props);
					c.connectCall(props);
					c.addParticipant(address);
					
					addCallPropertyChangeListener(c);		
					
					if(_audioVideoControl != null)
						_audioVideoControl.setFocus();

					/*
					 * if the local user is attendee and enable lecture mode then open the lecture mode dialog.
					 */
					if(!isModerator() && !isPresenter(null) && getSession().getOptimizeForLargeMeeting()){
						openLectureStyleInfoDialog();
						joiningTime = System.currentTimeMillis();
					}
					
				}else{
				
					if(isModerator()){
						System.out.println("*************** starting");
						
						/*
						 * in case we dont have conferencing info set while creating room we need to join place here
						 */
						if(_spUnspecified && isRoomOwner()) {
							joinPlace();
							_spUnspecified = false;
						}
						
						Call call = startCall(new Person[]{getLocalParticipant().getSametimePersonObject()});
						if(call == null){
							// A failed start goes back to disconnected so the user can try again.
							changeCallState(CallState.disconnected);
							return;
						}
						// Posted before isCallStarted is set below, because the notifier only
						// posts while that flag is false.
						sendNotificationToStreamForCallStarted(getLocalParticipant().getDisplayName());
						if(_audioVideoControl != null)
							_audioVideoControl.setFocus();
					}else{
						updateToolbar(false);
					}
				}
				isCallStarted = true;
				// The tray item is created now when the shelf is registered; otherwise
				// registerAVControl creates it later.
				if(_callTrayItem==null && getCall()!=null) {
					if (_audioVideoControl != null) {
						_callTrayItem= new CallSystemTray(new Shell(Display.getCurrent()),_audioVideoControl,getCall());
					} else {
						scheduleCallTrayCreation();
					}
				}

			} catch (TelephonyServiceException e) {
				if(LOGGER.isLoggable(Level.SEVERE)){
					LOGGER.log(Level.SEVERE, e.getMessage(), e);
				}
			}
			
			return;
		}
		
		// Reached when the state was not disconnected, or when another thread claimed connecting
		// first.
		LOGGER.log(Level.FINE,"In StartCall - stopping because call state is "+_callState);
	}
	
	/**
	 * Posts a "createSystemMessage" notification naming the caller, but only until isCallStarted
	 * is set. If the bundle image cannot be resolved to a file, the message is sent without an
	 * image.
	 */
	private void sendNotificationToStreamForCallStarted(String callingParticipantDisplayName) {
		
		if(getLocalParticipant()!=null && !isCallStarted){
			
			String notificationMsg = NLS.bind(Messages.avshelf_label_stream_call_started, callingParticipantDisplayName);
						
			SystemNotification notification = new SystemNotification("system", notificationMsg, System.currentTimeMillis());
									
			try {
				File resourcesImagePath = new File(FileLocator.toFileURL(FileLocator.find(Platform.getBundle("com.ibm.collaboration.realtime.telephony.ui"), new Path("images" + "/" + "oneUI" + "/" + "ST9_mtg_stream_video.png"), null)).getPath());
				String resourcesImageFullPath = "file://" + resourcesImagePath.getAbsolutePath();
				notification.setImagePath(resourcesImageFullPath);
			} catch (IOException e) {
			}				
			
			getSession().getNotificationCenter().notify(this, "createSystemMessage", notification);
		}
	}

	/*
	 * present the lecture style attendee joined dialog.
	 */
	private void openLectureStyleInfoDialog() {
		// The dialog is parented to the shelf's control shell and shown for the local call
		// participant.
		LectureStyleInfoDialog dialog = new LectureStyleInfoDialog(getAVControlShelf().getControlShell(), getLocalCallParticipant());
		dialog.open();
	}

	/*
	 * present the lecture style request to speak dialog.
	 */
	public void openPermissionToSpeakDialog() {
		// A user who now holds moderator or presenter rights gets no request-to-speak prompt.
		if(getCurrentRoleOfParticipant() == ParticipantRoleEnum.MODERATOR_ROLE || getCurrentRoleOfParticipant() == ParticipantRoleEnum.PRESENTER_ROLE){
			//newly a presenter or moderator.
			return;
		}
		LectureStyleRequestToSpeakInfoDialog dialog = new LectureStyleRequestToSpeakInfoDialog(getAVControlShelf().getControlShell(), getLocalCallParticipant());
		dialog.open();
	}

	/*
	 * present the lecture style listen only mode dialog.
	 */
	public void openListenOnlyModeDialog() {
		// Example: a join at 10000 ms followed by a mute lock at 13000 ms is a 3000 ms gap, so no
		// dialog appears.
		if(System.currentTimeMillis()-joiningTime>5000) {
			LectureStyleListenOnlyInfoDialog dialog = new LectureStyleListenOnlyInfoDialog(getAVControlShelf().getControlShell(), getLocalCallParticipant());
			dialog.open();
		}
	}
	
	/**
	 * Does nothing when the telephony UI is hidden or for the room owner. If monitoring has not
	 * started it sleeps 2 s on the calling thread first. It needs conferencing data, builds
	 * room-scoped call options, and sends "ChangeModeratorRoleOfParticipant" with the
	 * changeToModerator flag. Failures are only logged at FINE with the stack trace.
	 */
	private void changeRoleOfParticipant(boolean makeModerator) {
		
		if(TelephonyUIPlugin.isHideTelephonyUI()) {
			LOGGER.finer(CNAME + ".changeRoleOfParticipant(): hideTelephonyUI = true");
			return;
		}

		if(isRoomOwner()) {
			return ;
		}
		
		
		if(!isMonitoring()){
			try {
				Thread.currentThread();
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	
		
		String confData= getConferencingData();
		
		if (confData == null || confData.length()==0) {
			LOGGER.log(Level.FINE, "Couldn't change the role of the participant- no conferencingInfo available for this meeting");
			return;
		}
		
		Address address = createAddress();
		LiveName ln=  getLocalParticipant().getLiveName();
		
		String sender= ln.getCommunityId();
		
		CallOptions co = getCallOptions(null, JSONUtil.getProviderId(confData),address.getAddressUri(), sender, getSession().getSpaceId(),
				ln.getContactId(), getSession().isRoomVideoAllowed(), getMeetingState().isAutoMute(), getMeetingState().isMuteLock());

		try {
			co.getProperties().put("changeToModerator", makeModerator);
			TelephonyCallHandler.getCallManager().executeCommand("ChangeModeratorRoleOfParticipant", co);
			LOGGER.log(Level.FINE, "change role of the participant command executed");
		} catch (TelephonyServiceException e) {
			StackTraceElement[] stackTraceElements = e.getStackTrace();
			StringBuffer buf = new StringBuffer();
			for(int ii=0; ii<stackTraceElements.length; ii++) {
				buf.append(stackTraceElements[ii].toString()).append("\n");
			}
			
			LOGGER.log(Level.FINE, "Couldn't change the role of the participant - "+buf.toString());
		}	
		
	}
	/**
	 * Room-owner path that starts the room's conference. With no provider id it records
	 * _spUnspecified and returns, so startProviderCall can join later. It builds call properties
	 * for the room, including role and mute flags and, for allowed hosted communities, PSTN
	 * details, and hands them to CallUtil.joinPlace with a call id generated by the AVCListener.
	 */
	void joinPlace(){
		if (LOGGER.isLoggable(Level.FINE)) {
			LOGGER.entering(CNAME, "join Place");
		}
		
		if(TelephonyUIPlugin.isHideTelephonyUI()) {
			LOGGER.finer(CNAME + "." + "join Place" + ": hideTelephonyUI = true");
			return;
		}

		_disconnectSoundPlayed= false;
		
		String providerID= getConferencingId();
		// Written so that both an empty and a null provider id take the unspecified path.
		if("".equals(providerID)||providerID==null){
			_spUnspecified = true;
			return;
		}
		Person[] chair= new Person[]{ getLocalParticipant().getSametimePersonObject() };
		
		String communityID= ServiceProviderUtil.getServiceProviderCommunityId(providerID, chair);
		
		EndpointDescriptor endpoint= EndpointManager.getEndpoint(getEndpointKeyToUse());
		AVCListener listener = getAVCListener();
		
		/**
		 * Generate the call ID through the AVCListener so that they share the same unique internal ID
		 */
		String callId = listener.generateCallId();
		
		String endPointString = null;
		if(endpoint!=null){
			endPointString = endpoint.getAddressUri();
		}
		
		boolean video = getSession().isRoomVideoAllowed();
		boolean telephoneCall= (JSONUtil.isTelephonySupported(getConferencingData(),communityID,isModerator())&&endpoint != null&& endpoint.isTelephone()) ;
		Properties props= CallUtil.createCallProperties(communityID, providerID,endPointString, callId);
		
		// A community not allowed to hold meeting calls stops here, before any properties are
		// sent.
		if(JSONSCUtil.isSmartCloud() && ! CommunityAdapter.isAllowMeetingsCallsinSC(communityID))
			return;

		props.setProperty("MeetingRoomName", getSession().getSpaceDisplayName());

		props.setProperty("MeetingRoomId", getSession().getSpaceId());
		props.setProperty("AutoMute", Boolean.toString(getMeetingState().isAutoMute()));
		props.setProperty("MuteLock", Boolean.toString(isLectureStyleMeeting()));
		props.put("isModerator", isModerator());
		props.put("isRoomOwner", isRoomOwner());
		props.put("isPresenter", isPresenter(null));
		props.put("isAutoJoin", isAutoJoinSupported(communityID, getConferencingData()));
		setConferenceOptionValues(props);
		if (JSONSCUtil.isSmartCloud() &&   CommunityAdapter.isAllowMeetingsCallsinSC(communityID)) {
			// JSONSCUtil.getSCPSTNDetails gives the service provider id, the moderator pin and
			// four option values at indexes 0 to 5; they are copied only when the first entry is
			// non-empty.
			String[] scSTNParams = JSONSCUtil.getSCPSTNDetails(getConferencingData());

				if(scSTNParams[0]!=null && !scSTNParams[0].equals("")){
					props.put("smartCloudMVPSTN","true");

					props.put("pstnServiceProviderId", scSTNParams[0]);

					props.put("pstnModeratorPin", scSTNParams[1]);

					props.put("pstnOption1", scSTNParams[2]);

					props.put("pstnOption2", scSTNParams[3]);

					props.put("pstnOption3", scSTNParams[4]);

					props.put("pstnOption4", scSTNParams[5]);
				}
		}

		Call call = null;
		
		try {
			CallUtil.joinPlace(chair, endpoint, telephoneCall, video, listener, new AVCallValidationHandler(),props);
			
			if(call!= null && !call.isEnded()){
		
				addCallPropertyChangeListener(call);
				updateToolbar(true);
				resizeView();
				
			}
		} catch (TelephonyServiceException e) {
			LOGGER.log(Level.WARNING, e.getMessage(), e);
		}
		
		if (LOGGER.isLoggable(Level.FINE)) { 
			LOGGER.exiting(CNAME, "join Place", props);
		}
	}
	
	/**
	 * Leaves the place for the given call id; skipped when the telephony UI is hidden, and
	 * failures are only logged.
	 */
	private void leavePlace(String callId) {
		if (LOGGER.isLoggable(Level.FINE)) {
			LOGGER.entering(CNAME, "leave Place");
		}
		
		if(TelephonyUIPlugin.isHideTelephonyUI()) {
			LOGGER.finer(CNAME + "." + "leave Place" + ": hideTelephonyUI = true");
			return;
		}
		
		try {
			
			CallUtil.leavePlace(callId);
			
		} catch (TelephonyServiceException e) {
			LOGGER.log(Level.WARNING, e.getMessage(), e);
		}
	}


	/**
	 * Defer creation of the call tray item until the AV control shelf is registered.
	 */
	private void scheduleCallTrayCreation() {
		
		// Deferred because a tray item needs the shelf, which registerAVControl supplies.
		shouldCreateTrayItem= true;
		
	}
	
	
	/**
	 * Fetch the IncomingCallEvent from the AVController
	 */
	
	protected IncomingCallEvent getIncomingCallEvent()  {
		
		// Prefers the AVCListener registered under the space id; if there is none, or the lookup
		// throws, it uses the last incoming call of the shared AVCListener instance.
		try{
		
			String placeId = getSession().getSpaceId();
			
			if(placeId != null) {
				
				AVCListener listener= (AVCListener)AVCListener.getListener(placeId);
				
				if(listener != null){
					return listener.getLastIncomingCall();
				}
			}
			
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return AVCListener.getInstance().getLastIncomingCall();     
	}
	
	/**
	 * Places a new call to the given people using the room's provider, the chosen endpoint and a
	 * call id from the AVCListener. Video follows the meeting state; a telephone call needs
	 * telephony support in the conferencing data and an endpoint. On success the call listeners
	 * are attached and the toolbar and view refresh. Returns null when the start fails or throws.
	 */
	private Call startCall(Person[] participants) {
		if (LOGGER.isLoggable(Level.FINE)) {
			LOGGER.entering(CNAME, "startCall", participants);
		}

		_disconnectSoundPlayed= false;
		
		String providerId= getConferencingId();
		String communityId= ServiceProviderUtil.getServiceProviderCommunityId(providerId, participants);
		EndpointDescriptor endpoint= EndpointManager.getEndpoint(getEndpointKeyToUse());
		AVCListener listener = getAVCListener();
		String callId = listener.generateCallId();
		boolean video= getMeetingState().isVideoSet();
		boolean telephoneCall= (JSONUtil.isTelephonySupported(getConferencingData(),communityId,isModerator())) && endpoint != null;
		String endpointString = null;
		if(endpoint !=null){
			endpointString = endpoint.getAddressUri();
		}
		
		Properties props= CallUtil.createCallProperties(communityId, providerId, endpointString, callId);
		props.setProperty("MeetingRoomName", getSession().getSpaceDisplayName());
		props.setProperty("MeetingRoomId", getSession().getSpaceId());
		props.setProperty("AutoMute", Boolean.toString(getMeetingState().isAutoMute()));
		props.setProperty("MuteLock", Boolean.toString(isLectureStyleMeeting()));
		props.put("isRoomOwner", isRoomOwner());
		props.put("isAutoJoin", isAutoJoinSupported(communityId, getConferencingData()));
		setConferenceOptionValues(props);
		Call call = null;
		
		// Same PSTN detail copy as in joinPlace: indexes 0 to 5 map to provider id, moderator pin
		// and four options.
		if (JSONSCUtil.isSmartCloud() &&   CommunityAdapter.isAllowMeetingsCallsinSC(communityId)) {
			String[] scSTNParams = JSONSCUtil.getSCPSTNDetails(getConferencingData());

				if(scSTNParams[0]!=null && !scSTNParams[0].equals("")){
					props.put("smartCloudMVPSTN","true");

					props.put("pstnServiceProviderId", scSTNParams[0]);

					props.put("pstnModeratorPin", scSTNParams[1]);

					props.put("pstnOption1", scSTNParams[2]);

					props.put("pstnOption2", scSTNParams[3]);

					props.put("pstnOption3", scSTNParams[4]);

					props.put("pstnOption4", scSTNParams[5]);
				}
			
		}
		
		try {
			call = CallUtil.startCall(participants, endpoint, telephoneCall, video, listener, new AVCallValidationHandler(),props);
			
			if(call!= null && !call.isEnded()){
			
				addCallPropertyChangeListener(call);
				updateToolbar(true);
				resizeView();
				
			}
		} catch (TelephonyServiceException e) {
			LOGGER.log(Level.WARNING, e.getMessage(), e);
		}
		
		if (LOGGER.isLoggable(Level.FINE)) {
			LOGGER.exiting(CNAME, "startCall", props);
		}
		
		return call;
	}

	/**
	* Adds a CallPropertyChange listener that listens for various events including 
	* state change, stop call. also adds AVCAllcallCapabilityChange listener to listen
	* capability changes on the call.
	* @param call
	*/
	public void addCallPropertyChangeListener(Call call) 
	{
		// Reuses one call listener and one capability listener per controller. Removing them
		// before adding means that calling this twice for the same call still leaves a single
		// registration.
		if(call!=null){
			
			if (_callPropertyListener == null) {
				_callPropertyListener = new AVCallPropertyChangeListener(this);
			} else {
				call.removePropertyChangeListener(_callPropertyListener);
			}
			if (_callCapabilityPropertyChangeListener == null) {
				_callCapabilityPropertyChangeListener = new AVCallCapabilityPropertyChangeListener(this);
			} else {
				call.getCapabilityManager().removePropertyChangeListener(_callCapabilityPropertyChangeListener);
			}
			
			call.addPropertyChangeListener(_callPropertyListener);
			call.getCapabilityManager().addPropertyChangeListener(_callCapabilityPropertyChangeListener);
		}
	}
	
	/**
	 * Plain hang-up: the user leaves, and the call goes on for others when the provider allows it.
	 */
	public void stopCall(Call call) {
		stopCall(call, true);
	}	

	/**
	 * Stops the current AV call and resets the UI.
	 * This leaves the meeting.
	 */
	public void stopCall(Call call, boolean justLeaveCall) {
		// Participant listeners and the request-to-speak list are cleared before the state check,
		// so they are dropped even on a repeated call. Only the first caller to claim
		// disconnecting goes on: it closes full screen, clears video flags, plays the hang-up
		// sound, resets the layout to "Auto" and the UI. For an active call it clears external
		// call properties for moderators, detaches the listeners, queues endCall and removes the
		// tray item.
		leftCallOnce = justLeaveCall;
		if (LOGGER.isLoggable(Level.FINE)) {
			LOGGER.fine("stopCall called, justLeaveCall : "+justLeaveCall+", isVideoShowing : "+isVideoShowing()+", isFullScreen : "+isFullScreen()+", call is : "+call);
		}
		
		_participantsRequestingUnmute = null;
		// The list is iterated under its own lock, the same lock
		// addParticipantPropertyChangeListener takes.
		synchronized (_participantPropertyChangeListeners) {
			for (ParticipantPropertyChangeListener listener : _participantPropertyChangeListeners) {
				listener.getParticipant().removePropertyChangeListener(listener);
			}
		}
		_participantPropertyChangeListeners.clear();
		
		// Have to check here to see if the call is in a valid state for the user to stop the call
		if(!changeCallState(CallState.disconnecting)) {
			if (LOGGER.isLoggable(Level.FINE)) {
				LOGGER.fine("stopCall returning as call state already set as disconnecting");
			}
			return;
		} else {
			if(isFullScreen()) closeFullScreen();
			if (isVideoShowing()) {
				_isVideoShowing= false;
				autoStartVideo= false;
			}

			playDisconnectSound();
			
			setSelectedVideoLayout("Auto");
			
			DisplayLoop.getDisplay().asyncExec(new Runnable() {
				public void run() {
					resetUI();
				}
			});
			
			// An inactive call only gets the UI reset; no end-call job is queued.
			if(call!=null && call.isActive()){
				/*
				 * if is moderator then clear the properties.
				 */
				if(isModerator() && ! JSONUtil.isInternalProvider(getConferencingData())){
					clearCallProperties();
				}
				
				try {
					call.removeListener(getAVCListener());
				} catch (TelephonyServiceException e) {
					LOGGER.log(Level.SEVERE,e.getLocalizedMessage(), e);
				}
				
				if (LOGGER.isLoggable(Level.FINE)) {
					LOGGER.fine("calling endCall, justLeaveCall : "+justLeaveCall);
				}
				// The job ends the call in the background; the call's own listeners are removed
				// right after queueing it.
				endCall(call.getId(),justLeaveCall);
				
				call.removePropertyChangeListener(_callPropertyListener);
				_callPropertyListener= null;
				
				call.getCapabilityManager().removePropertyChangeListener(_callCapabilityPropertyChangeListener);
				_callCapabilityPropertyChangeListener = null;
				
				if(_callTrayItem!=null) {
					_callTrayItem.destroyTrayItem();
					_callTrayItem=null;
				}
			}

			checkCallTimeOut();
			
			// The session is told to rebuild its participant sections.
			refreshParticipantListSections();
		}

	}
	
	/**
	 * "roomInfoRefreshed" makes the Participants section of the icons UI rebuild.
	 */
	private void refreshParticipantListSections() {
		/* this will cause the Participants section of the icons UI to refresh */
		getSession().getNotificationCenter().notify(this, "roomInfoRefreshed", null);
	}

	/**
	 * Notify the participant views and the global toolbar to refresh for the given participant.
	 * 
	 * @param participant
	 */
	public void refreshParticipantsTable(Participant participant) {
		// Sends three notifications: a row refresh, a participant refresh and a global toolbar
		// refresh. A null participant refreshes all rows.
		if(getSession()!=null){
			getSession().getNotificationCenter().notify(this,"RefreshView", participant);
			getSession().getNotificationCenter().notify(this,"ParticipantRefreshed", participant);
		    getSession().getNotificationCenter().notify(this,"refreshGlobalToolbar", null);
		}
	}
	
	/**
	 * Verify that the shadow caller does not already exist.
	 * 
	 * A duplicate shadow caller can exists if a connected
	 * participant has the same User Display Name.
	 * 
	 * A duplicate shadow participant can be created if a
	 * meeting participant is using a Live Name with the
	 * same display name as a caller who is on the call.  This
	 * can occur if a participant joins a meeting after the
	 * call has started, creates a duplicate shadow, then
	 * audio is activated.
	 * 
	 */
	private void removeDuplicateShadowCaller(Participant part) {
		
		// Two passes. First, for the given participant or for every caller, a shadow named
		// callId::id is removed when the caller also resolves to a different, real meeting
		// participant. Second, callers are keyed by callId::displayName; a disconnected caller
		// whose key matches a connected caller's key, and who resolves to a shadow, has that
		// shadow removed. Example: a connected "c1::Ann" and a disconnected caller also shown as
		// Ann drop the disconnected one's shadow.
		ParticipantInternal[] parts= null;
		
		if(part == null){
			parts= getCallParticipants();
		}else {
			ParticipantInternal cp= getCallParticipant(part);
			if(cp != null){
				parts= new ParticipantInternal[]{cp};
			}
		}
		
		
		if (parts == null) {
			if (LOGGER.isLoggable(Level.FINER)) {
				LOGGER.fine("No caller(s), ignoring request to remove shadow <" + part + ">");
			}
			return;
		}
		ParticipantListController plc= getParticipantListController();
		if (plc == null) {
			LOGGER.fine("No controller, ignoring request to remove shadow <" + part + ">");
			return;
		}
		
		for (ParticipantInternal cp : parts) {
			String shadowId= generateShadowCallerId(cp);
			Participant p= plc.getParticipantByName(shadowId);
			if (p != null) {
				// getMeetingParticipant tries the contact ID first, so a result other than the
				// shadow itself means a real meeting entry exists for this caller.
				Participant mp= getMeetingParticipant(cp, false);
				if ((mp != null) &&
					(mp != p))
				{
					plc.removeShadowParticipant(shadowId);
				}
			}
		}

		// The second pass always looks at every caller, even when only one participant was named.
		parts= getCallParticipants();
		if(parts == null){
			return;
		}
		
		Map<String, ParticipantInternal> shadowNames= new HashMap<String, ParticipantInternal>();
		List<ParticipantInternal> potentialDups= new ArrayList<ParticipantInternal>();
		
		for (ParticipantInternal cp : parts) {
			String shadowName= generateShadowCallerIdByName(cp);
			if (shadowName != null) {
				if (cp.isConnected()) {
					shadowNames.put(shadowName, cp);
				} else { 
					potentialDups.add(cp);
				}
			}
		}
		
		if (!shadowNames.isEmpty()) {
			for (ParticipantInternal cp : potentialDups) {
				Participant p= getMeetingParticipant(cp, false);
				if ((p != null) && p.isShadow()) {
					String shadowName= generateShadowCallerIdByName(cp);
					if (shadowNames.containsKey(shadowName)) {
						if (LOGGER.isLoggable(Level.FINER)) {
							LOGGER.finer("Removing disconnected shadow caller, name=" + shadowName + " id=" + cp.getId());
						}
						plc.removeShadowParticipant(generateShadowCallerId(cp));
					}
				}
			}
		}
	}
	
	/**
	 * Remove all shadow participants.
	 * 
	 * This is used when the call id is cleared.
	 * 
	 */
	private void removeShadowParticipants() {
		
		// Removes every participant flagged as shadow, by name, and logs the count when it is
		// above zero.
		int cnt= 0;
		
		ParticipantListController plc= getParticipantListController();
		
		if (plc != null) {
			Participant[] participants= plc.getParticipants();
			for (Participant p : participants) {
				if (p.isShadow()) {
					plc.removeShadowParticipant(p.getName());
					cnt++;
				}
			}
		} else {
			LOGGER.fine("No controller, ignoring request to remove shadows");
			return;
		}
		
		if (LOGGER.isLoggable(Level.FINE)) {
			if (cnt > 0) {
				LOGGER.fine("Removed " + cnt + " shadow participant(s)");
			}
		}
	}

	/**
	 * Generate a shadow caller ID for the given participant.
	 * 
	 * @param participant
	 * @return shadow caller ID
	 */
	private String generateShadowCallerId(ParticipantInternal part) {
		// Example: call id "c1" and caller id "p7" give "c1::p7"; the shadow entries use this as
		// their name.
		return part.getCallId() + "::" + part.getId();
	}
	
	/**
	 * Generate a shadow caller ID by name for the given participant.
	 * 
	 * @param participant
	 * @return shadow caller ID by name
	 */
	private String generateShadowCallerIdByName(ParticipantInternal part) {
		// Returns null when the caller has no display name; removeDuplicateShadowCaller skips
		// those callers.
		String scid= null;
		String displayName= part.getDisplayName();
		if (displayName != null) {
			scid= part.getCallId() + "::" + displayName;
		}
		return scid;
	}
	
	/**
	 * Reset the meetings layout to the original state. This is being done
	 * everytime the call state changes.
	 */
	private void resetUI() {
		
		// Hides the video, clears the showing flag, and resizes so widgets are placed again; a
		// visible local video canvas is hidden too.
		LOGGER.log(Level.FINE, "reset UI - is full screen: " + isFullScreen() + ", shelf : "+_audioVideoControl);
		
		if(_audioVideoControl != null){ 
			_audioVideoControl.hideVideo();

			_isVideoShowing= false;
			_audioVideoControl.setFocus();
			
			/**
			 * pack the layout. (needed to reposition widgets for different
			 * OS/eclipse version)
			 */
			resizeView();
			
			if (isLocalVideoCanvasAvailable()) {
				
				if(getLocalVideoCanvas() != null && !getLocalVideoCanvas().isDisposed()) {
					if(getLocalVideoCanvas().isVisible()) getLocalVideoCanvas().setVisible(false);
				}
			}
		}
	}
	
	/**
	 * When the user may use telephony, the address comes from the chosen endpoint, then from a
	 * manual number, then from the computer softphone if supported. Otherwise an incoming call
	 * without a called address, or no incoming call with the internal provider, uses the computer;
	 * an incoming call with an address reuses that address. A computer address comes from the AV
	 * computer endpoint, or is built from the community.
	 */
	public Address createAddress(){
		IncomingCallEvent ice = getIncomingCallEvent();
		Address address;
		
		String localParticipantCommunityId= getLocalParticipant().getLiveName().getCommunityId();

		String uri = null;
		boolean useComputer= false;
		final String CONFINFO= getConferencingData();
		// Despite its name, isChair holds whether the conferencing provider is the internal one.
		boolean isChair= JSONUtil.isInternalProvider(CONFINFO);
		
		if (isTelephonySupported(localParticipantCommunityId, CONFINFO)) {
			
			if (_endpointKey != null) {
				uri= CallUtil.resolveAddressURI(localParticipantCommunityId, EndpointManager.getEndpoint(_endpointKey));

			} else if (_manualPhoneNumber != null) {
				uri= TelephonyCoreUtil.convertPhoneNumberToAddressUri(_manualPhoneNumber);
				
			} else {
				boolean bComputerSoftphone= JSONUtil.isSoftphoneSupported(CONFINFO,localParticipantCommunityId);
				if (bComputerSoftphone) {
					useComputer= true;
				}
			}
			
		} else {
			// An invitation with no called address means the call is meant for the computer.
			if(ice != null && ice.getCalledAddressUri() == null){
				useComputer= true;
			}else if( ice!= null && ice.getAddressUri() != null){
				uri= ice.getAddressUri();
			}else{
				useComputer= isChair ? true : false;
			}
		}
		
		if (useComputer) {
			EndpointDescriptor proxyAvComputerEndpoint = EndpointManager.getAvComputerEndpoint(localParticipantCommunityId);
			if(proxyAvComputerEndpoint != null)
				uri	= proxyAvComputerEndpoint.getAddressUri();
			// Falls back to a computer address built from the community id when no AV computer
			// endpoint exists.
			if(uri==null){	
				uri = TelephonyCoreUtil.createComputerAddressUri(localParticipantCommunityId);
			}
		}

		LOGGER.log(Level.FINE, "createAddress - using this endpoint to make/join the call: "+uri);

		Person localPerson= (Person)PeopleUtil.getLocalPerson(localParticipantCommunityId);
		
		address= TelephonyCoreUtil.createAddress(localPerson, uri);
		
		return address;
	}
	
	/**
	 * Returns null without a session.
	 */
	public ParticipantListController getParticipantListController() {
		Session s= getSession();

		if (s != null) {
			return ParticipantListController.getController(s);
		}
		return null;
	}
	
	/**
	 * Add the participant property change listener for the given participant
	 * if it hasn't already been added.
	 * 
	 * @param participant
	 */
	private void addParticipantPropertyChangeListener(ParticipantInternal part) {
		// Checks by identity under the list lock and returns early if the caller already has a
		// listener; the new listener is created and added after the lock is released.
		if (part == null) {
			return;
		}
		
		synchronized (_participantPropertyChangeListeners) {
			Iterator<ParticipantPropertyChangeListener> it= _participantPropertyChangeListeners.iterator();
			
			while (it.hasNext()) {
				ParticipantPropertyChangeListener listener= it.next();
				if (listener.getParticipant() == part) {
					return;
				}
			}
		}

		ParticipantPropertyChangeListener propListener= new ParticipantPropertyChangeListener(part);
		_participantPropertyChangeListeners.add(propListener);
		part.addPropertyChangeListener(propListener);
	}
		
	
	
	/**
	 * Attaches a property listener to each caller the call reports as added, so its status and
	 * mute changes reach the participant table.
	 */
	public void callParticipantAdded(CallEvent evt) {
		Call call= getCall();
		
		if ((call != null) && (evt != null) && (evt.getParticipantId() != null)) {
			try {
				ParticipantInternal participant = (ParticipantInternal)call.getParticipant(evt.getParticipantId());
				
				if (participant != null) {
					addParticipantPropertyChangeListener(participant);
				}
			} catch (TelephonyServiceException e) {
				LOGGER.log(Level.SEVERE,e.getMessage(), e);
			}
		}
	}

	/**
	 * Handle a call participant connecting to the call.
	 */
	public void callParticipantConnected(CallEvent evt){
		
		if(LOGGER.isLoggable(Level.FINEST)){
			LOGGER.log(Level.FINEST, "Call participant connected : " + ((evt!=null)?evt.getParticipantId():null));
		}		
		
		Call call= getCall();
		
		if ((call != null)&&(evt != null)) {
			
			// A one-element array holds the caller resolved on the external-number path for use
			// further down.
			final ParticipantInternal[] cpListRef = new ParticipantInternal[1];
		
			String pIdToDisplay= evt.getParticipantId();
	
				// External numbers that come with an address are looked up by the event's
				// participant id, and their own id is used from then on.
				if (TelephonyCoreUtil.isExternalNumberContactId(evt.getParticipantId()) && (evt.getAddressUri() != null)) {
					// external numbers are resolved to the call participant's own id
					try {
						
						cpListRef[0] = (ParticipantInternal) call.getParticipant(evt.getParticipantId());
						
						if(cpListRef[0]!=null){
							pIdToDisplay = cpListRef[0].getId();
						}else{
							if (LOGGER.isLoggable(Level.FINE)) {
								LOGGER.log(Level.FINE,"participant is null for participantId "
										+evt.getParticipantId());
							}
						}
						
					} catch (TelephonyServiceException e) {
						LOGGER.log(Level.SEVERE,e.getMessage(), e);
					}
				}
			
				try {
					ParticipantInternal participant= cpListRef[0];
					if(participant==null){
						participant = (ParticipantInternal) call.getParticipant(pIdToDisplay);
					}
					
					if(participant != null){
						addParticipantPropertyChangeListener(participant);
						ParticipantInternal cp= participant;
						// Shadow entries are created only in dial-out meetings, for callers that
						// do not match any meeting participant.
						if(this.isDialout()){
							Participant p= getMeetingParticipant(cp, true);
							refreshParticipantsTable(p);
							if((p == null) && (LOGGER.isLoggable(Level.FINEST))){
								LOGGER.log(Level.FINEST,"p is null from getMeetingParticipant(participant.getPerson()) : getPerson() returns "
								+participant.getPerson());
							}
						}
					} else {
						
						if (LOGGER.isLoggable(Level.FINE)) {
							LOGGER.log(Level.FINE,"participant is null from call.getParticipant(pIdToDisplay) : pIdToDisplay is "+pIdToDisplay);
						}
					}	
					
					// The ten-minute alone timer is rechecked after each connect and cancelled
					// once someone else is on.
					checkCallTimeOut();
					
					ParticipantInternal lp= (ParticipantInternal) call.getLocalParticipant();
					
					if (lp != null) {
						
						// Moderators on a connected call see the limit warning once, on the UI
						// thread, when the connected count reaches the provider's maximum.
						if(call.isConnected() && lp.isModerator() && isParticipantLimitReached() && ! _participantLimitDialogAlreadyDisplayed){
							_participantLimitDialogAlreadyDisplayed= true;
							
							DisplayLoop.getDisplay().asyncExec(new Runnable() {
								public void run() {
									MessageDialog.openWarning(Display.getDefault().getActiveShell(), Messages.participant_limit_title, Messages.participant_limit_mod_msg);
								}
							});
						}
					} else {
						if (LOGGER.isLoggable(Level.FINE)) {
							LOGGER.log(Level.FINE,"localParticipant is null from call.getLocalParticipant()");
						}
					}
					
				} catch (TelephonyServiceException e) {
					LOGGER.log(Level.WARNING,e.getMessage(), e);			
				}
				
			}
		else {
			if (LOGGER.isLoggable(Level.FINE)) {
				LOGGER.log(Level.FINE,"call is "+call+" : event is "+evt);
			}
		}
	}
	
	/**
	 * Handle a call participant disconnecting from the call.
	 */
	public void callParticipantDisconnected(CallEvent evt){
	
		// Handles only "participantDisconnected". It drops the caller's shadow and any pending
		// request to speak, and refreshes real participants' rows. The local call is stopped when
		// the event names the local user (its id appears in the live name id or equals the contact
		// id) or the call is no longer active, and the conferencing info is refreshed after that.
		// The limit-warning flag and the alone timer are reset on every event.
		if ((evt != null) && evt.getEventType().equals("participantDisconnected")) {
			Call call= getCall();

			Participant participant= getMeetingParticipant(getCallParticipant(evt.getParticipantId()),false);
			
			/**
			 * Remove the shadow caller if this is a shadow
			 */
			if ((participant != null) && participant.isShadow()) {
				ParticipantListController plc= getParticipantListController();
				plc.removeShadowParticipant(participant.getName());
			}
			
			if (participant != null) {
				removeRequestingUnmuteParticipant(participant);
				if(!participant.isShadow())
					refreshParticipantsTable(participant);
			}
			
			Participant lp= getLocalParticipant();

			if ((call != null) && (lp != null)) {
				LiveName ln= lp.getLiveName();
				
				if (ln != null) {
					
					/*
					 * Stop the call if the local participant hangs up or the call is no longer active.
					 */
					final String ID= ln.getId();
					
					// The first test is a substring match: any occurrence of the caller id inside
					// the live name id counts as the local user.
					if (	((evt.getParticipantId() != null) && (ID != null) && (ID.indexOf(evt.getParticipantId()) != -1)) ||
							!call.isActive() ||
							(evt.getParticipantId().equals(ln.getContactId()))
						) 
					{
						if (LOGGER.isLoggable(Level.FINE)) {
							LOGGER.fine("calling stopCall");
						}
						stopCall(call);
						updateConferenceInfo();
					}
				}
			}
			
		}
		
			
		_participantLimitDialogAlreadyDisplayed= false;
		
		checkCallTimeOut();

	}
	
	/**
	 * A static conference, or a dynamic one that reuses dial-in details, keeps its call-in number.
	 * A dynamic conference that does not reuse it has the call-in text blanked and callData set to
	 * "" in the room, and the new info is broadcast. Any other setup is left alone and logged.
	 */
	private void clearCallProperties(){
		
		/*
		 * Remove properties 
		 */
		String confData= getConferencingData();
		
		String localPartCommId= getLocalParticipantCommunityId();
		
		if (confData == null || confData.length()==0) {
			return;
		}
		if(JSONUtil.isStaticConferenceEnabled(confData,localPartCommId)){
			if (LOGGER.isLoggable(Level.FINE)) {
				LOGGER.log(Level.FINE,"This conference is static - do not remove the call-in number "+ confData);
			}
			
		}else if(JSONUtil.isDynamicConferenceEnabled(confData,localPartCommId)){
			if(JSONUtil.reuseDynamicConferencesDialIn(confData, localPartCommId)){
				if (LOGGER.isLoggable(Level.FINE)) {
					LOGGER.log(Level.FINE,"This conference is dynamic and reuses dial-in information - do not remove the call-in number "+ confData);
				}
				
			}else{
				/*
				 * set the call-in number to empty in the room properties.
				 */
				Map<String,String> map = new LinkedHashMap<String,String>(2); 

				String infoJSON = null;
				try{
					infoJSON = JSONUtil.setCallInInfo(confData, ""); 
				}catch(IOException e){
					LOGGER.log(Level.SEVERE,e.getMessage(), e);  
				}
				if(infoJSON !=null){
	    			map.put("conferencingInfo", infoJSON);
	    		}
	    		map.put("callData", "");

	    		getSession().editSpaceDetails(map);
	    		
	    		sendConferenceInfoUpdatedMessage(infoJSON);
			}
		}else{
			if (LOGGER.isLoggable(Level.FINE)) {
				LOGGER.log(Level.FINE,"This conference is not static or dynamic.  This is likely a TCSPI service provider mis-configuration."
							+ "Do not remove the call-in number "+ confData);
			}
		}

	}
	
	/**
	 * While only the local user is connected, a UI job is rescheduled 600000 ms (ten minutes)
	 * ahead; a pending one is cancelled first, so each check restarts the countdown. When it fires
	 * it opens CallTimeOut only if the user is still alone and the shelf's shell is alive. Once
	 * others are connected, a pending job is cancelled; a job already running is not.
	 */
	public void checkCallTimeOut(){
		if(isOnlyLocalUserConnectedToCall()){
			if(_callTimeOutJob==null)
				_callTimeOutJob = new UIJob("Call Time Out") {
					public IStatus runInUIThread(IProgressMonitor monitor) {
						if(isOnlyLocalUserConnectedToCall() && _audioVideoControl !=null && _audioVideoControl.getViewSite() != null && _audioVideoControl.getViewSite().getShell() != null && !_audioVideoControl.getViewSite().getShell().isDisposed())
							new CallTimeOut(_audioVideoControl.getViewSite().getShell(),getController(getSession())).open();
						return Status.OK_STATUS;
					}
				};
			if(_callTimeOutJob.getState()==Job.SLEEPING||_callTimeOutJob.getState()==Job.WAITING)
				_callTimeOutJob.cancel();
			_callTimeOutJob.schedule(600000L);
			LOGGER.log(Level.FINE,"AVControlller.checkCallTimeOut() : Call Time Out job is scheduled as only 1 call participant.");
		}else if(_callTimeOutJob != null && (_callTimeOutJob.getState()==Job.SLEEPING||_callTimeOutJob.getState()==Job.WAITING)){
			_callTimeOutJob.cancel();
			LOGGER.log(Level.FINE,"AVControlller.checkCallTimeOut() : Call Time Out job is cancelled as no longer just 1 call participant.");
		}
	}
	
	public AVCallOptionsState getMeetingState() {
		return state;
	}	
	
	/**
	 * Counts open resume-video prompts; open() blocks until the dialog closes, so a second unmute
	 * in the meantime sees 1 and shows nothing.
	 */
	private int _resumeVideoDisplayedCount = 0;
	
	/**
	 * Called when the call muted attribute changes, and the state is false (i.e. the user has unmuted).
	 */
	public void handleUnmuted() {

		// Runs on the UI thread and only for a computer endpoint. Yes resumes video through the
		// shelf, and No mutes video explicitly, both only while the call is connected, the user's
		// video is muted and the call carries video.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {	
				if ((_resumeVideoDisplayedCount == 0)) { // prevent multiple occurrences 
					if(_audioVideoControl != null && getCall().getEndpoint().isComputer()){
						Action yesAction = new Action() {
							public void run() {
								if(getCall().isConnected() && getLocalCallParticipant().isVideoMuted() && getCall().isVideoCall()){
									LOGGER.fine("User selected YES on Resume Video pop up window");
									_audioVideoControl.pauseResumeVideo();
								}
							}
						};
						Action noAction = new Action() {
							public void run() {
								if(getCall().isConnected() && getLocalCallParticipant().isVideoMuted() && getCall().isVideoCall()){
									try {
										LOGGER.fine("User selected NO on Resume Video pop up window");
										getLocalCallParticipant().muteVideo();																			
									} catch (TelephonyServiceException e) {
										e.printStackTrace();
									}
								}

							}
						};

						_resumeVideoDisplayedCount++;
						Dialog dialog = new OneUITelephonyCommonDialog(_audioVideoControl.getControlShell(), Messages.resume_video_confirm_title,
								new String[] { Messages.resume_video_confirm }, true, yesAction, noAction);
						dialog.open();
						_resumeVideoDisplayedCount--;
					}
				}
			}
		});
	}
	
	/**
	 * Counts callers whose status is "connected" and returns true only when there is exactly one
	 * and it is the local participant. Example: three callers with just the local one connected
	 * gives true; two connected gives false; a provider error gives false.
	 */
	public boolean isOnlyLocalUserConnectedToCall(){
		Call call= getCall();
		boolean onlyLocalUserConnected= false;
		
		if (call != null && call.isActive()) {

			try {
				List<ParticipantInternal> callParticipants= (List<ParticipantInternal>)call.getParticipants();
				int connCtr= 0;

				for (ParticipantInternal p: callParticipants) {
					if (p.getStatus().getStatus().equals("connected")) {
						connCtr++;
					}
				} 
				
				if (LOGGER.isLoggable(Level.FINE)) {
					LOGGER.fine("meeting participants connected: " + connCtr + " total: "+ call.getParticipants().size());
				}
				
				if (connCtr == 1) {
					ParticipantInternal lp= (ParticipantInternal)call.getLocalParticipant();
					if (lp != null) {
						onlyLocalUserConnected= lp.getStatus().getStatus().equals("connected");
					}
					
					if (LOGGER.isLoggable(Level.FINE)) {
						LOGGER.fine("local user: "+  ((lp!=null)?lp.getDisplayName():null) + ", onlyLocalUserConnected: " + onlyLocalUserConnected);
					}
				}
				
			} catch (TelephonyServiceException e) {
				LOGGER.log(Level.WARNING,e.getMessage(), e);
			}

		}
		return onlyLocalUserConnected;
	}

	public void setCallId(String callId) {
		
		if(LOGGER != null && LOGGER.isLoggable(Level.FINER)){
			LOGGER.finer("AVController::setCallId (" +callId+")");
		}
		// Example: the room owner passing null keeps the old id, but the shelf still gets null and
		// the shadow entries are removed.
		if (!isRoomOwner() || callId != null) { // if isRoomOwner the callId can only be set to a non-null value
			_callId= callId;
		}
		
		if(_audioVideoControl != null){
			_audioVideoControl.setCallId(callId);	
		}
		
		if(callId == null) {
			removeShadowParticipants();
		}
	}

	public String getCallId() {
		return _callId;
	}
	
	/**
	 * Get the current call - Only the call id associated to the avController is
	 * used to obtain the call.
	 * 
	 * @return Call
	 */
	public Call getCall() {
		
		// Null when the telephony UI is hidden or there is no call id. The call is looked up from
		// CallHandler, else the call manager, on every call.
		if(TelephonyUIPlugin.isHideTelephonyUI()) {
			LOGGER.finer(CNAME + ".getCall(): hideTelephonyUI = true");
			return null;
		}
		
		if (getCallId() != null) {
			Call call = CallHandler.getCall(getCallId());
			// a room's own call is started through the call manager over all providers, not
			// through a call window
			if (call == null) {
				try {
					call = CallFactory.getInstance().createCallManager().getCall(getCallId());
				} catch (TelephonyServiceException e) {
					LOGGER.log(Level.FINE, e.getMessage(), e);
				}
			}
			return call;
		}
		
		return null;
	}
	
	private CListenerObserver _clistenerObserver= null;
	
	private AVCListener _avCListener= null;
	
	
	/**
	 * Built once per controller while a session exists and registered with CListener under a
	 * generated call id. The observer puts the listener back when "callListenerRemoved" reports
	 * that id and no listener remains for it.
	 */
	public AVCListener getAVCListener() {
		if (_avCListener == null && getSession() != null) {
			_avCListener = new AVCListener(this);		
			final String callId = _avCListener.generateCallId();
			
			CListener.addListener(callId, _avCListener);		
			if (_clistenerObserver == null) {
				_clistenerObserver= new CListenerObserver() {
					
					public void listenerUpdate(String action, Object data) {
						// The observer assumes the action data is the call id as a String.
						if(action.equals("callListenerRemoved")&&data!=null&&((String)data).equals(callId)){
						 
							if (CListener.getListener((String)data) == null) {
								if (LOGGER.isLoggable(Level.FINER)) {
									LOGGER.finer("AVController::CListenerObserver::CallListenerRemoved, registering Call Listener (" + _avCListener.hashCode());
								}
								CListener.addListener(callId, _avCListener);
							}
						}
					}
				};
			}
			CListener.addObserver(_clistenerObserver);
		}
		
		return _avCListener;
	}
	
	public boolean isAutoStartVideoEnabled(){
		return autoStartVideo;
	}
	
	/** 
	 * Handle an incoming call event. If there is already a current call
	 * the event is ignored.
	 */
	public void handleIncomingCall(final CallEvent evt){

		if(isRoomOwner()){
			setCallId(evt.getCallId());
		}
		
		if (_endCallJobScheduled) {
			
			_incomingCallWaiting= true;
			
			getAVCListener().setLastIncomingCall((IncomingCallEvent)evt);
			
		} else {
			_incomingCallWaiting= false;
			
			/**
			 * If there is a current call ignore this event. Otherwise:
			 * 
			 * 1. set the call
			 * 2. add call change property listener to the call
			 */
			if (getCall() != null) {
				// A call already in progress wins; the new event is dropped before the session
				// flag is set.
				return;
			}
			System.out.println("*********** incoming call");
			handleIncomingCallAdditionalSteps(evt);
			sendNotificationToStreamForCallStarted(getParticipantName(evt));
		}
		
		/*
		 *Set system property as in call
		 */
		setActiveCallInSession(true);
	}
	
	/**
	 * Reads "moderatorId" from the event's CallOptions and returns the display name of the meeting
	 * participant with that contact ID, compared case-insensitively. Any failure, such as provider
	 * data that is not CallOptions or a missing id, gives null.
	 */
	private String getParticipantName(final CallEvent evt) {
		String name = null;
		try{
			String senderId = ((CallOptions)evt.getProviderData()).getProperties().getProperty("moderatorId");
			for(Participant participant : getParticipants()){
				if(participant.getSametimeContactID().equalsIgnoreCase(senderId)){
					return participant.getDisplayName();
				}
			}
		}catch(Exception e){ 
			
		}
		return name;
	}

	/**
	 * Makes this controller's AVCListener the listener for the incoming call id, records the
	 * event, accepts the call through the call manager, and adopts the accepted call's id and
	 * listeners. The call-started sound plays when "meetings.enableCallStartedSound" is set, and
	 * the toolbar is refreshed either way.
	 */
	private void handleIncomingCallAdditionalSteps(final CallEvent evt){
		if(getAVCListener()!=null){
			CListener clistener = CListener.getListener(evt.getCallId());
			if(clistener!=null && clistener==getAVCListener()){// no change
				
			}else{
				CListener.addListener(evt.getCallId(), getAVCListener());
			}
			getAVCListener().setLastIncomingCall((IncomingCallEvent)evt);
			
			Call call = null;
			try {
				// through the call manager over all providers, whose calls the room's controller takes
				call = CallFactory.getInstance().createCallManager().acceptIncomingCall(evt.getCallId(), getAVCListener());	

				setCallId(call.getId());
				if(_audioVideoControl != null){
					_audioVideoControl.setCallId(call.getId());
				}
				addCallPropertyChangeListener(call);
			} catch (TelephonyServiceException e) {
				LOGGER.log(Level.SEVERE,e.getMessage(), e);  
			}
			
		}
		if(TelephonyUIPlugin.getDefault().getPreferenceStore().getBoolean("meetings.enableCallStartedSound")) {
			TelephonyUIPlugin.getDefault().playSoundPath(Preferences.getSoundAlert());
        }
		updateToolbar(true);
	}
	
	public void handleIncomingCallAccepted(IncomingCallEvent evt){
		if(_audioVideoControl != null){
			_audioVideoControl.handleIncomingCallAccepted(evt);
		}
	}
	
	/**
	 * Ignored unless the event's call id matches this controller's current call id.
	 */
	public void handleIncomingCallInvalid(CallEvent evt){
		if(_audioVideoControl != null && getCallId()!=null && evt.getCallId().equals(getCallId())){
			_audioVideoControl.handleIncomingCallInvalid(evt);
		}
	}
	
	/**
	 * Marks video as not showing, refreshes the toolbar and posts the paused message with the
	 * current call id.
	 */
	public void handleParticipantPaused(){
		
		setIsVideoShowing(false);
		updateToolbar(false);
		setIsVideoShowing(false);
		
		postMessage(MessageEventConstants.ImVoiceConnectionCallPaused);
	}
	
	/**
	 * Video is restarted only when the room allows it, it is not already showing and CallHandler
	 * says it can start; the start waits, on the UI thread, for a visible remote canvas.
	 */
	public void handleParticipantResumed() {
		
		/**
		 * If call is paused, video was not showing, and we have permission to start
		 * the video automatically (ie. only resume video if the local participant
		 * started it initially)
		 * 
		 */
		if(LOGGER.isLoggable(Level.FINE)){
			LOGGER.fine("participant resumed, isVideoSupported : "
					+isVideoSupportedAndAllowed()
					+", isVideoShowing : "
					+isVideoShowing()
					+", canStartVideo : "
					+CallHandler.canStartVideo(getCallId()));
		}
		if (isVideoSupportedAndAllowed()&&!isVideoShowing()&&CallHandler.canStartVideo(getCallId())) {
			DisplayLoop.getDisplay().asyncExec(new Runnable() {
				
				public void run() {
					
					if(getRemoteVideoCanvas() != null && !getRemoteVideoCanvas().isDisposed() && getRemoteVideoCanvas().isVisible()) {
						startVideo();
					}
				}
			});
		} else {
			
			DisplayLoop.getDisplay().asyncExec(new Runnable() {
				
				public void run() {
					
					if(getRemoteVideoCanvas() != null && !getRemoteVideoCanvas().isDisposed() && getRemoteVideoCanvas().isVisible()) {
						// Marks that the ended-session message was handled; startVideo clears the
						// flag again.
						if(!_videoSessionEndedMessageShown && !_videoSessionEndedMessageShown) {
							_videoSessionEndedMessageShown = true;
						}
					}
				}
			});
		}
		
		updateToolbar(false);
		
		postMessage(MessageEventConstants.ImVoiceConnectionCallResumed);
	}
	
	/**
	 * Passed to the shelf only for the current call id.
	 */
	public void handleCallTerminated(CallEvent evt){
		if(_audioVideoControl != null && getCallId()!=null && evt.getCallId().equals(getCallId())){
			_audioVideoControl.handleCallTerminated(evt);
		}
	}
	
	/**
	 * Guarded by synchronizing on the list itself when adding and when detaching in stopCall.
	 */
	private ArrayList<AVController.ParticipantPropertyChangeListener> _participantPropertyChangeListeners= new ArrayList<AVController.ParticipantPropertyChangeListener>();
	
	/**
	 * Register the AV control shelf with this controller.
	 * @param avcl
	 */
	
	public void registerAVControl(AVControlShelf avcl){
		
		if(LOGGER.isLoggable(Level.FINEST)){
			LOGGER.finest("registering AVControlShelf : "+avcl);
		}
		this._audioVideoControl = avcl;
		if (shouldCreateTrayItem) {
			shouldCreateTrayItem= false;
			_callTrayItem= new CallSystemTray(new Shell(Display.getCurrent()),_audioVideoControl,getCall());
		}
		addCloseMeetingListener();
		
		updateToolbar(false);
	}
	
	
	/**
	 * Update the toolbar of the registered AV control shelf, if any.
	 */
	public void updateToolbar(boolean refreshListeners) {		
		if(_audioVideoControl == null)
			return;
		
		_audioVideoControl.updateToolbar(refreshListeners);
		
	}
	
	/**
	 * Update the UI after a change in the conferencing configuration.
	 */
	public void updateConferenceInfo(){
			
		setSupportedTechnologies();
		if(!isRoomOwner()){
			LOGGER.fine("call start monitoring from updateConferenceInfo()");
			startMonitoring();
		}
		updateToolbar(false);
		
		/**
		 * Deferred update
		 */
		updateInfoAfterDelay(2000);		
	}
	
	/**
	 * Runs off the UI thread after the given delay, in milliseconds, as a system job.
	 */
	private void updateInfoAfterDelay(long delay) {
		Job job= new Job("update info job") { 
			protected IStatus run(IProgressMonitor monitor) {
				if (LOGGER.isLoggable(Level.FINE)) {
					LOGGER.finer("running update info with delay job, set supported technologies and update the toolbar");
				}
				setSupportedTechnologies();
				LOGGER.fine("before start monitoring from updateInfoAfterDelay job...");
				if(!isRoomOwner()){
					LOGGER.fine("start monitoring from updateInfoAfterDelay job...");
					startMonitoring();
				}else{
					LOGGER.fine("joinPlace from updateInfoAfterDelay job...");
					joinPlace();
				}
				
				updateToolbar(false);
				return Status.OK_STATUS;
			}
		};
        job.setSystem(true);
        job.schedule(delay);
	}
	
	/**
	 * Acts only after a service-loss event and with no current call. A job 100 ms later checks
	 * again that the local user is the chair, waits for calling to become possible, leaves the old
	 * place, sleeps 2 s, resets the state to disconnected and joins the place again. When calling
	 * never becomes possible, or anything throws, a server-unreachable dialog is shown.
	 */
	private void leaveRejoinForOwner(){
		if(isLogoutEventOccurred&&getCall() == null){
			Job job = new Job("leave rejoin job") {
				private int waitSeconds = 0;
				@Override
				protected IStatus run(IProgressMonitor monitor) {
					try{
						if(getLocalParticipant().isChair() && isLogoutEventOccurred && getCall() == null){
							isLogoutEventOccurred = false;  
							if(waitForCallingEnabled()){
								if(getCallId() != null){
									leavePlace(getCallId());
								}
								Thread.currentThread();
								Thread.sleep(2000);
								changeCallState(CallState.disconnected);
								setSupportedTechnologies();
								joinPlace();
							}else{
								openReopenRoomDialog();
							}
						}
						updateToolbar(false);
					}catch(Exception e){
						e.printStackTrace();
						updateToolbar(false);
						openReopenRoomDialog();
					}
					return Status.OK_STATUS;
				}
				
				private void openReopenRoomDialog() {
					Display.getDefault().asyncExec(new Runnable() {
						
						@Override
						public void run() {
							new OneUITelephonyCommonDialog(null, com.ibm.rtc.meetings.ui.strings.Messages.serverUnreachableDlgTitle, new String[]{com.ibm.rtc.meetings.ui.strings.Messages.serverUnreachableDlgMsg}).open();
							
						}
					});
				}
				
				// Polls once a second and recomputes the technologies each time. The counter
				// starts at 0 and false comes back once it passes 30, so the wait gives up after
				// 31 sleeps of about one second.
				private boolean waitForCallingEnabled() throws InterruptedException{
					if(isCallingEnabled()){
						return true;
					}else{
						if(waitSeconds > 30){
							return false;
						}
						Thread.currentThread();
						Thread.sleep(1000);
						waitSeconds++;
						setSupportedTechnologies();
						return waitForCallingEnabled();
					}
				}
			};
			job.setSystem(true);
			job.schedule(100);
		}
	}
	
	/**
	 * The flag is set before startCall so the video start logic can see it.
	 */
	public void startVideoCall() {
		autoStartVideo= true;
		startCall();
	}
	
	/**
	 * Returns without effect when the meeting state has video off (checked only with a session) or
	 * there is no active call. Otherwise it shows the video UI, sets the showing flag, updates the
	 * picture-in-picture, and starts the call's video in a background job. Last, the local canvas
	 * is hidden and sent to the bottom of its siblings.
	 */
	public void startVideo(){

		if(LOGGER.isLoggable(Level.FINE)){
			LOGGER.fine("AVController.startVideo entered");
		}

		if(this.getSession()!= null &&!getMeetingState().isVideoSet()){
			return;
		}
		
		Call call= getCall();
		
		if (call == null || ! call.isActive()) {
			return;
		}
		
		_audioVideoControl.startVideoUI();
		resizeView();
		
		_isVideoShowing= true;
		updatePIP();
		
		/**
		 * Do this in a worker thread so that we don't block the UI thread while
		 * establishing the video session.
		 */
		startVideo(call);
		
		_videoSessionEndedMessageShown= false;
		
		updateToolbar(false);
		
		getLocalVideoCanvas().setVisible(false);
		getLocalVideoCanvas().moveBelow(null);
	}
	
	/**
	 * First runs 100 ms after scheduling. When the call can start video and the shelf's shell is
	 * alive, it waits for a remote canvas, retrying every 200 ms, and updates that canvas's shell
	 * synchronously on the UI thread before asking the call to start video on both canvases. If
	 * the call cannot start video or the shell is gone, it stops without retrying.
	 */
	private void startVideo(final Call call) {
		
		// Create a newly scheduled job to redraw the remote video canvas before the video is started
		Job job = new Job("start video job") {

			@Override
			protected IStatus run(IProgressMonitor monitor) {
				boolean rescheduleStartVideoJob = true;
				if (call.canStartVideo()&& _audioVideoControl.getViewSite().getShell() != null && !_audioVideoControl.getViewSite().getShell().isDisposed()) {
					final Canvas remoteVideoCanvas= _audioVideoControl.getRemoteVideoCanvas();
					final Canvas localVideoCanvas= _audioVideoControl.getLocalVideoCanvas();
					if (remoteVideoCanvas != null) {
						LOGGER.log(Level.FINE,"starting video - start video job from callReady");
						remoteVideoCanvas.getDisplay().syncExec(new Runnable() {
							public void run() {
								LOGGER.log(Level.FINE, "starting video - update remote video canvas");
								try {
									remoteVideoCanvas.getShell().update();
								}
								catch (Exception e)
								{
									LOGGER.log(Level.SEVERE, "Error updating remote video canvas", e);
								}
								LOGGER.log(Level.FINE,"starting video - updated remote video canvas");
							}
						});
						LOGGER.log(Level.FINE,"starting video - remote video canvas has been updated so request that video is started");
						try {
							call.startVideo(remoteVideoCanvas, localVideoCanvas);
						} catch (TelephonyServiceException e) {
							LOGGER.log(Level.SEVERE, "Error starting video",e);
						}
						rescheduleStartVideoJob = false;
					}
				} else {
					rescheduleStartVideoJob = false;
				}
				if(rescheduleStartVideoJob) {
					/* reschedule the start video job until the remote video canvas is available */
					this.schedule(200);
				}
				return Status.OK_STATUS;
			}
			
		};
		job.setSystem(true);
		job.schedule(100);
	}
	
	public void setIsVideoShowing(boolean isShowing){
		_isVideoShowing= isShowing;
	}
	
	public boolean isVideoShowing(){
		return _isVideoShowing;
	}
	
	/**
	 * Any exception while reading the caller counts as not muted.
	 */
	public boolean isMyVideoMuted() {
		
		
		try {
			ParticipantInternal lcp= getLocalCallParticipant();
			
			if (lcp != null && lcp.isVideoMuted()) {
				return true;
			}
			else
				return false;
		}
		catch (Exception e) {
			return false;
		}
	}
	
	public boolean isMyVideoShowing() {
		// True only while the local canvas exists and is visible.
		if ((getLocalVideoCanvas() != null) && getLocalVideoCanvas().isVisible()) {
			return true;
		}
		return false;
	}
	// hide Show PIP
	private boolean isLocalVideoShown=true;
	/**
	 * Toggles the local preview through the call; if the call throws, the flag keeps its old
	 * value.
	 */
	public void hideShowPIP(){
		if (isLocalVideoCanvasAvailable()) {
			try {
			if(isLocalVideoShown){
			
				getCall().stopLocalVideo();
				
				isLocalVideoShown=false;
				
			}else{
				getCall().startLocalVideo(null);
				isLocalVideoShown=true;
			}
			} catch (TelephonyServiceException e) {
				e.printStackTrace();
			}
		}	
	}
	
	/**
	 * While video shows, the local canvas is hidden when the user's own video is muted. On Mac a
	 * hidden canvas is widened by one pixel and set back, which makes SWT send resize events for
	 * it.
	 */
	public void updatePIP(){
		if(_isVideoShowing && getLocalVideoCanvas() != null){
			if(isMyVideoMuted()){
				getLocalVideoCanvas().setVisible(false);
			}
			if(!getLocalVideoCanvas().isVisible() && OSUtils.isMac()){
				Point size = getLocalVideoCanvas().getSize();
				getLocalVideoCanvas().setSize(size.x+1, size.y);
				getLocalVideoCanvas().setSize(size.x, size.y);
			}
		}
	}
	
	/**
	 * Closes the local user's adjust-sound dialog first, then asks the session to undock the video
	 * view unless it is already undocked.
	 */
	public void undock(){
		preDockingCheck();
		if(!isUndocked()){
			getSession().getNotificationCenter().notify(this, NotificationKeys.UNDOCK_VIEW_REQUEST, "com.ibm.rtc.spaces.video.view");
		}
	}
	
	/**
	 * Same order as undock: close the sound dialog, then request docking only when currently
	 * undocked.
	 */
	public void redock(){
		preDockingCheck();
		if(isUndocked()){
			getSession().getNotificationCenter().notify(this, NotificationKeys.DOCK_VIEW_REQUEST, "com.ibm.rtc.spaces.video.view");
		}
	}
	
	public boolean isUndockedDueToFullScreen() {
		return isUndockedDueToFullScreen;
	}

	public void setUndockedDueToFullScreen(boolean isUndockedDueToFullScreen) {
		this.isUndockedDueToFullScreen = isUndockedDueToFullScreen;
	}



	/**
	 * Disposes the adjust-sound dialog's shell if one is open for the local caller.
	 */
	private void preDockingCheck() {
		ParticipantInternal lcp= getLocalCallParticipant();
		if (lcp != null) {
			AdjustSndDialog adjSndDialog= getAdjustSndDialogForParticipant(lcp.getId());
			if ((adjSndDialog != null) &&
			    (adjSndDialog.getShell() != null) &&
			    !adjSndDialog.getShell().isDisposed())
			{
				adjSndDialog.getShell().dispose();
			}
		}
	}

	/**
	 * Changed only by toggleUndocked, which runs on each successful dock or undock of the video
	 * view.
	 */
	private boolean isUndocked= false;

	public boolean isUndocked() {
		return isUndocked;
	}

	/**
	 * When full screen starts from the docked view, that is recorded so the docking listener can
	 * clear it later.
	 */
	public void goFullScreen(){
		/* keep track of the docked state of the view when full screen is entered */
		if (!isUndocked()) {
			setUndockedDueToFullScreen(true);
		}
		_audioVideoControl.goFullScreen();
	}
	
	public void closeFullScreen(){
		_audioVideoControl.closeFullScreen();
	}
	
	public boolean isFullScreen(){
		if(_audioVideoControl!= null && _audioVideoControl.isFullScreen()){
			return true;
		}
		return false;
	}
		
	/**
	 * Records the message and the current time for canDisplayError.
	 */
	public void setErrorDisplayedTime(String message) {
		_lastDisplayedTime = Calendar.getInstance().getTimeInMillis();
		_lastDisplayedMessage = message;
	}

	public boolean canDisplayError(String message){

		/**
		 * Here we are stopping the same message from being displayed on the UI within 2 seconds. This will 
		 * most likely be set on an error. Throttling the pop up of message so that user doesn't get bombarded
		 * by a lot of change events.
		 * 
		 */
		if(_lastDisplayedMessage!=null && _lastDisplayedMessage.equals(message) && Calendar.getInstance().getTimeInMillis()-_lastDisplayedTime<2000){
			return false;
		}
		
		return true;
	}
	/**
	 * Check with the control that the local video feed is in a good state
	 * @return
	 */
	public boolean isLocalVideoCanvasAvailable() {
		// False when no shelf is registered.
		if (_audioVideoControl != null && _audioVideoControl.isLocalVideoCanvasAvailable()) {
			return true;
		}
		return false;
	}
	
	// Convenience methods on the controller for more frequently used methods to the local participant
	public String getLocalParticipantCommunityId() {
		// Returns null until the local participant has a live name.
		String communityId= null;
		
		if ((getLocalParticipant() != null) && (getLocalParticipant().getLiveName() != null)) {
			communityId= getLocalParticipant().getLiveName().getCommunityId();
		}
		
		return communityId;
	}
	
	/**
	 * Fails when the IM service is down. For the internal provider the user must be allowed voice
	 * chat, and a moderator also needs multipoint calls or meeting calls allowed. For an external
	 * provider a moderator needs SIP or tel URI support plus third-party providers allowed, and
	 * the provider must be installed or have stored call-in info. A settings lookup error also
	 * counts as unavailable.
	 */
	public boolean isMediaServerAvailable() {
		String communityId= getLocalParticipantCommunityId();
		
		if (!CommunityAdapter.isImServiceAvailable()) {
			LOGGER.fine("Service Unavailable : CommunityAdapter.isImServiceAvailable() returned false");
			return false;
		}
			
		String providerId= getConferencingId();
		
		
		if(ServiceProviderUtil.isInternalConferencingProvider(providerId)){
			
			if(!CommunityAdapter.isAllowVoiceChat(communityId)){
				if (LOGGER.isLoggable(Level.FINE)) {
					LOGGER.fine(MessageFormat.format("Participant {0} does not have access to internal conferencing in community {1}, media service not avaialble", getLocalParticipant(), communityId));
				}
				return false;
			}
			
			if(isModerator() && (!CommunityAdapter.isAllowMultipointCalls(communityId) && ! CommunityAdapter.isAllowMeetingsCallsinSC( communityId))){
				if (LOGGER.isLoggable(Level.FINE)) {
					LOGGER.fine(MessageFormat.format("Moderator {0} does not have access to multi-point calls in community {1}, media service not avaialble", getLocalParticipant(), communityId));
				}
				return false;
			}
			
		}else{
			
			if(isModerator() && (! isSipOrTelephonyAllowedOnProvider(providerId, communityId))){
				if (LOGGER.isLoggable(Level.FINE)) {
					LOGGER.fine(MessageFormat.format("Moderator {0} does not have access to telephony or sip in community {1} through external provider, media service not avaialble", getLocalParticipant(), communityId));
				}
				return false;
			}
			ProviderFactory pf = ProviderFactory.getInstance();
			// make sure the service provider is installed, otherwise look for stored call-in info
			if(pf.createServiceProviderManager().getProvider(providerId, communityId)==null){
				try {
					if(pf.getMeetingConferenceSettingsManager().getCallInInfoById(providerId)==null){						
						if (LOGGER.isLoggable(Level.FINE)) {
							LOGGER.fine(MessageFormat.format("Service provider {0} is not avaialble in community {1}, media service not avaialble", providerId, communityId));
						}
						return false;
					}
				} catch(TelephonyServiceException tse) {
					LOGGER.log(Level.WARNING, MessageFormat.format("Error getting service provider {0} is not avaialble in community {1}, media service not avaialble", providerId, communityId), tse);
					return false;
				}
			}	
		}
		
		return true;
	}
	
	/**
	 * True only for a known provider that supports SIP or tel URIs in a community that allows
	 * third-party providers.
	 */
	private boolean isSipOrTelephonyAllowedOnProvider(String providerId, String communityId) {
		
		ServiceProvider provider= ServiceProviderUtil.getProvider(providerId, communityId);
		
		if(provider != null){
			if((provider.isSipUriSupported() || provider.isTelUriSupported()) && CommunityAdapter.isAllowThirdPartyProvider(communityId)){
				return true;
			}
			return false;
		}else{
			return false;
		}
	}
	
	
	/**
	 * Get the participant limit based on whether it is video or audio only.
	 * 
	 * @return limit
	 */
	public int getParticipantLimit() {
		int participantLimit= Integer.MAX_VALUE;
		String confData= getConferencingData();
		
		if (confData == null || confData.length()==0) {
			return participantLimit;
		}
		
		String providerId= JSONUtil.getProviderId(confData);
		ServiceProvider provider= ServiceProviderUtil.getProvider(providerId, getLocalParticipantCommunityId());
		
		if (provider != null) {
			Session session= getSession();
			
			if ((session != null) && session.isRoomVideoAllowed()) {
				participantLimit= provider.getMaximumVideoParticipants();
			} else {
				participantLimit= provider.getMaximumAudioParticipants();
			}
		}

		return participantLimit;
	}
	
	/**
	 * Get the number of participants currently in the call.
	 * 
	 * @return count
	 */
	public int getParticipantCount() {
		// Counts only connected callers, through TelephonyUtil; 0 without a call.
		Call call= getCall();
		
		if (call != null) {
			return TelephonyUtil.getConnectedParticipants(call.getId()).length;
		}
		
		return 0;
	}
	
	/**
	 * Determine if the limit on the number of participants in the call has been reached
	 * 
	 * @return true if so, else false
	 */
	public boolean isParticipantLimitReached() {
		// Example: a limit of 10 with 10 connected callers counts as reached.
		int limit= getParticipantLimit();
		int count= getParticipantCount();

		if (count >= limit) {
			return true;
		}
		
		return false;
	}
	
	public Canvas getRemoteVideoCanvas(){
		// Reads the canvas from the shelf, so a shelf has to be registered.
		return _audioVideoControl.getRemoteVideoCanvas();
	}
	
	public Canvas getLocalVideoCanvas(){
		return _audioVideoControl.getLocalVideoCanvas();
	}

	@Override
	public void start() {
		
		super.start();
		
	}
	
	private void playDisconnectSound() {
		// Sound plays only with sound alerts enabled and a hang-up not yet played; the flag is set
		// either way.
		if(Preferences.isEnableSoundAlerts() && !_disconnectSoundPlayed) {
			TelephonyUIPlugin.getDefault().playSoundPath(Preferences.getSoundHangUp());
		}
		_disconnectSoundPlayed= true;
	}

	public void setEndpointKeyToUse(String endpointKey) {
		_endpointKey= endpointKey;
	}
	
	public String getEndpointKeyToUse() {
		
		// A proxy computer key is swapped for the real AV computer endpoint's key when that
		// endpoint exists; any other key, null included, is returned unchanged.
		if (EndpointManagerInternal.isProxyComputerEndpointKey(_endpointKey)) {
			/**
			 * Treat the proxy endpoint as the computer endpoint.
			 */
			EndpointDescriptor endpoint= EndpointManagerInternal.getAvComputerEndpoint(getLocalParticipantCommunityId());
			if (endpoint != null) {
				return endpoint.getKey();
			}
		}
		
		return _endpointKey;
	}
	
	
	/**
	 * Get the manually entered phone number used for the current call.
	 * 
	 * @return phone number
	 */
	public String getManualPhoneNumber() {
		return _manualPhoneNumber;
	}
	
	public void setManualPhoneNumber(String phoneNumber) {
		_manualPhoneNumber= phoneNumber;
	}

	public void setStartedFromCallWindow(String callId) {
		_startedFromCallId= callId;
	}
	
	/**
	 * Whether or not the start call of the current call was called from the call window.
	 * 
	 * @return true if so, else false
	 */
	public boolean isStartedFromCallWindow() {
		if(_startedFromCallId!=null){
			return true;
		}
		return false;
	}
	
	/**
	 * Launch the sound settings dialog and add the launched dialog to the list of sound dialogs opened by this controller
	 * @return
	 */
	public AdjustSndDialog launchSoundSettingsDialog(){
		// Needs the local user on the call. An open dialog only gets focus and the method returns
		// null. Otherwise a dialog is opened on a new parent Shell with the call type of
		// CallHandler's active call, stored under the caller id and returned.
		ParticipantInternal lcp= getLocalCallParticipant();
		if (lcp != null) {
			AdjustSndDialog adjSndDialog= getAdjustSndDialogForParticipant(lcp.getId());
			
			String callType = null;
			if(CallHandler.getActiveCall() != null){
				Call call = CallHandler.getActiveCall();
				String callId = call.getId();
				if(callId !=null){
					callType = CallHandler.getCallType(callId, AVCallHandlerEx.getInstance());
				}
			}
			
			if ((adjSndDialog == null) ||
			    (adjSndDialog.getShell () == null) ||
			    adjSndDialog.getShell().isDisposed())
			{
			    final Shell sndParent= new Shell();
			    adjSndDialog= new AdjustSndDialog(sndParent, null, callType);
				adjSndDialog.open();
				// If the dialog is already gone once open returns, its parent is disposed at once;
				// otherwise the parent is disposed when the dialog's shell is.
				if (adjSndDialog.getShell() == null || adjSndDialog.getShell().isDisposed()) {
					sndParent.dispose();
				} else {
					adjSndDialog.getShell().addDisposeListener(new DisposeListener() {
						public void widgetDisposed(DisposeEvent e) {
							sndParent.dispose();
						}
					});
				}
				setAdjustSndDialogForParticipant(lcp.getId(), adjSndDialog);
				return adjSndDialog;
			} else {
				 adjSndDialog.getShell().setFocus();
			}
		}
		return null;
	}

	/**
	 * Return the adjust sound dialog for the given participant
	 * @param sid participant ID
	 * @return Adjust sound dialog for participant sid, else null
	 */
	public AdjustSndDialog getAdjustSndDialogForParticipant(String sid) {
		// Returns null for a null id or before any dialog has been stored.
		if ((sid != null) && (_participantsSoundAdjDialogs != null)) {
			return _participantsSoundAdjDialogs.get(sid);
		}
		return null;
	}
	
	/**
	 * Set the adjust sound dialog for the given participant
	 * @param sid participant ID
	 * @param dlg Adjust sound dialog
	 */
	public void setAdjustSndDialogForParticipant(String sid, AdjustSndDialog dlg) {
		// Null ids or dialogs are ignored; the table is created on the first valid store.
		if ((sid != null) && (dlg != null)) {
			if (_participantsSoundAdjDialogs == null) {
				_participantsSoundAdjDialogs= new Hashtable<String, AdjustSndDialog>();
			}
			_participantsSoundAdjDialogs.put(sid, dlg);
		}
	}
	
	/**
	 * Launch the AV Hardware settings dialog and add the launched dialog to the list of AV dialogs opened by this controller
	 * @return
	 */
	public AVHardwareSettingsDialog launchAVHardwareSettingsDialog(){
		// Same pattern as the sound dialog: reuse an open one by focusing it and returning null,
		// otherwise open a new one on its own parent Shell and store it per caller id.
		ParticipantInternal lcp= getLocalCallParticipant();
		if (lcp != null) {
			AVHardwareSettingsDialog avHWDialog= getAVHardwareSettingsDialogForParticipant(lcp.getId());
			
			if ((avHWDialog == null) ||
			    (avHWDialog.getShell () == null) ||
			    avHWDialog.getShell().isDisposed())
			{
			    final Shell hwParent= new Shell();
			    avHWDialog = new AVHardwareSettingsDialog(hwParent, null);
				avHWDialog.open();
				if (avHWDialog.getShell() == null || avHWDialog.getShell().isDisposed()) {
					hwParent.dispose();
				} else {
					avHWDialog.getShell().addDisposeListener(new DisposeListener() {
						public void widgetDisposed(DisposeEvent e) {
							hwParent.dispose();
						}
					});
				}
				setAVHardwareSettingsDialogForParticipant(lcp.getId(), avHWDialog);
				return avHWDialog;
			} else {
				 avHWDialog.getShell().setFocus();
			}
		}
		return null;
	}
	
	/**
	 * Return the AVHardware dialog for the given participant
	 * @param sid participant ID
	 * @return AVHardwareSettings dialog for participant sid, else null
	 */
	public AVHardwareSettingsDialog getAVHardwareSettingsDialogForParticipant(String sid) {
		if ((sid != null) && (_participantsAVHardwareDialogs != null)) {
			return _participantsAVHardwareDialogs.get(sid);
		}
		return null;
	}
	
	/**
	 * Set the AV hardware settings dialog for the given participant
	 * @param sid participant ID
	 * @param dlg AV hardware settings dialog
	 */
	public void setAVHardwareSettingsDialogForParticipant(String sid, AVHardwareSettingsDialog dlg) {
		if ((sid != null) && (dlg != null)) {
			if (_participantsAVHardwareDialogs == null) {
				_participantsAVHardwareDialogs= new Hashtable<String, AVHardwareSettingsDialog>();
			}
			_participantsAVHardwareDialogs.put(sid, dlg);
		}
	}

	/**
	 * Without a shell the given pad comes back unchanged. An open pad is toggled at the cursor.
	 * Otherwise a new pad is built synchronously on the display thread, stored under the call id,
	 * laid out and toggled; the map only carries it out of the Runnable, and removing it here
	 * returns that pad.
	 */
	public DialPad launchDialPad(Shell _mainShell, String callId, DialPad pad) {
		DialPad dialpad = pad;

		if (_mainShell == null)
		{
			return dialpad; // We need a shell to host the dialpad 
		}

		final String fCallId = callId;
		final Shell dialpadParent = _mainShell;
		// The cursor is read before any dialog work so the pad opens where the user clicked.
		final Point cursor = Display.getDefault().getCursorLocation();
		
		if(pad != null && pad.getShell() != null && !pad.getShell().isDisposed()) {
			/*
			 * If the pad is already open, toggle it.
			 */			
			pad.toggle(cursor.x, cursor.y);
			dialpad = pad;
			return dialpad;
		}
		
		// Launch on the display thread since this involves creating a dialog
		DisplayLoop.getDisplay().syncExec(new Runnable() {
			public void run() {
				synchronized (AVController.this.getStoredDialpads())
				{
					DialPad p = new DialPad(dialpadParent, fCallId);
					AVController.this.getStoredDialpads().put(fCallId, p);
					p.layout();
					p.toggle(cursor.x, cursor.y);
				}
			}
		});
		
		// Return whatever dialpad is currently stored for this call id
		dialpad = getStoredDialpads().remove(callId);

		return dialpad;
	}

	private Map<String, DialPad> _storedDialpads = new HashMap<String, DialPad>();
	
	/**
	 * dispose nulls the map, so it is recreated on demand.
	 */
	private Map<String, DialPad> getStoredDialpads() {
		if (_storedDialpads == null)
		{
			_storedDialpads = new HashMap<String, DialPad>();
		}
		return _storedDialpads;
	}

	/**
	 * Helper method to generate the CallOptions object for a Call. 
	 * @param participant
	 * @param serviceProviderId
	 * @return
	 */
	public static CallOptions getCallOptions(IncomingCallEvent evt,String serviceProviderId, String addressUri, String communityId,
			String placeId, String participantId,boolean enableVideoOnStart, boolean autoMute, boolean muteLock){
		Properties props =null;
		Object callOptObj =null;
		if(evt!=null){
			callOptObj=evt.getProviderData();
		}
		if (callOptObj!=null&&callOptObj instanceof CallOptions) {
			CallOptions callOpts =	(CallOptions)callOptObj;
			if(callOpts!=null){
				props =callOpts.getProperties();
			}

		}
		if(props == null){
			props= new Properties();
		}
		if (serviceProviderId != null && (!props.containsKey("ServiceProviderId"))) {
				props.setProperty("ServiceProviderId", serviceProviderId);
		}
		
		props.setProperty("placeId",placeId);
		props.put("MeetingRoomId", placeId);
		props.put("participantId", participantId);
		props.put("AutoMute",Boolean.toString(autoMute));
		props.put("MuteLock",Boolean.toString(muteLock));
		if(communityId!=null){
			props.setProperty("communityId", communityId);
		}
		
		if (addressUri != null) {
			props.setProperty("addressUri", addressUri);
		}
		if(evt!=null){
			props.put("incomingCallEvent",evt);
		}

		CallOptions callOptions= CallFactory.getInstance().createCallOptions();
		callOptions.setProperties(props);
		callOptions.setVideoCall(enableVideoOnStart);
		
		return callOptions;
	}

	
	/**
	 * Resolve a meeting participant to its underlying system activity Person.
	 * 
	 * @param meetingParticipant
	 * @return system activity person
	 */
	public Person getPersonForMeetingParticipant(Participant meetingParticipant) {
		// Uses the participant's own person object, then a directory lookup by live name contact
		// and community, then one by name and directory community.
		Person person= meetingParticipant.getSametimePersonObject();
		
		if (person == null) {
			if (meetingParticipant.getLiveName() != null) {
				person= (Person)PeopleUtil.findPerson(meetingParticipant.getLiveName().getContactId(),
						meetingParticipant.getLiveName().getCommunityId());
			} else {
				person= (Person)PeopleUtil.findPerson(meetingParticipant.getName(),
						meetingParticipant.getSametimeCommunityId());
			}
		}
		
		return person;
	}
	
    /**
     * Success is ignored; an error code and message are handed to handleRequestError.
     */
    class Rtc4webRequestHandler implements RequestHandler {

		public void success() {
		}

		public void error(int code, String message) {
			AVController.this.handleRequestError(code, message);
		}
    	
    }
    
    private void handleRequestError(int errorCode, String error) {

    }
    
	/**
	 * Each operation on the conference-info channel that carries the update key runs a full
	 * updateConferenceInfo, so several such operations in one update run it several times.
	 */
	private void processChannelUpdates(Update update) {
		for (OperationMemento om : (List<OperationMemento>)(List)update.getOperationsForContainer(AVMEETINGS_CONFINFO_CHANNEL)) {

			if (om.getValueAsJson().containsKey(AVMEETINGS_CONFINFO_KEY)) {
				updateConferenceInfo();
			}
		}
		
		/**
		 * For internal conferencing, do not stop and restart calls when the room information changes
		 * unless the user is a guest, in which case the user may have just been given permission to access 
		 * the internal conference resources.
		 */
		for (Object omx : update.getOperationsForContainer("meetings.channel.roomInformation")) {
			// Each room-information operation leads to one updateConferenceInfo unless a connected
			// non-moderator is on the call.
			Call call= getCall();
			if ((call != null) && call.isConnected() && !isModerator()) {
				// do nothing, internal resources should not have changed
			} else {
				updateConferenceInfo();
			}
		}
	}
    /**
     * Post a message event to notify and update the state of an incoming call.
     * @param msgCode
     */
    protected void postMessage(MessageEventCode msgCode) {
        // Posts the message code with the current call id as "callID"; failures are logged at FINE
        // only.
        try {
            MessageEvent event= new MessageEvent(msgCode);
            event.setProperty("callID", getCallId());
            MessageProcessor.getInstance().postMessageEvent(event);
        } catch (Exception e) {
            String errorMessage= NLS.bind("Unable to post message {0} in response to property change.", msgCode); //$NON-NLS-1$ 
            LOGGER.log(Level.FINE, errorMessage, e);
        }
    }
    
    /**
     * Wraps the info as {AVMEETINGS_CONFINFO_KEY: info} on the conference-info channel;
     * processChannelUpdates on the receiving side reacts to that key.
     */
    public void sendConferenceInfoUpdatedMessage(String sendInfoJSON)
    {
    	JSONObject jsonObject= new JSONObject();
    	try {
			jsonObject.put(AVMEETINGS_CONFINFO_KEY, sendInfoJSON);
			sendMessage(AVMEETINGS_CONFINFO_CHANNEL, jsonObject.serialize(), requestHandler);
		} catch (IOException e) {
			LOGGER.log(Level.SEVERE,e.getMessage(), e);
		}
    }
    
	// keep and remove from the registry as the UI forms and disposes
	private static HashMap<Object, AVController> _avControllerStorageMap = new HashMap<Object, AVController>();
    
	/**
	 * Keeps the remote canvas at least VIDEO_DEFAULT_WIDTH wide with a height matching the
	 * stream's aspect, then sizes it to the composite minus borders and lays the composite out.
	 * Example for 640x480 video: the minimum height hint is 218 * 480 / 640 = 163.
	 */
	public void maintainVideoAspectRatio(Composite composite){
		
		// Skips work for a missing, disposed or hidden composite, or when there is no remote
		// canvas.
		if (composite== null || composite.isDisposed() || !composite.isVisible() || getRemoteVideoCanvas()==null) {
			return;
		}
		
		VideoResolution videoRes= TelephonyUtil.getVideoResolution(getCallId());
		
		// Get the bounds of view
		Rectangle rect= composite.getBounds();
		
		int rwidth = 0;
		int rheight = 0;
		
		if(((GridData)(getRemoteVideoCanvas().getLayoutData())).widthHint < VIDEO_DEFAULT_WIDTH || ((GridData)(getRemoteVideoCanvas().getLayoutData())).heightHint < VIDEO_DEFAULT_HEIGHT){
			((GridData)(getRemoteVideoCanvas().getLayoutData())).widthHint = VIDEO_DEFAULT_WIDTH;
			((GridData)(getRemoteVideoCanvas().getLayoutData())).heightHint= VIDEO_DEFAULT_WIDTH * videoRes.getHeight()/videoRes.getWidth();
		}
	
		// Let's adjust the cavansheight here based on the aspect ration of the video
		rwidth = rect.width - _videoHBorder*2;
		rheight= rect.height - _videoVBorder*2;
		
		int twidth = ((GridData)(getRemoteVideoCanvas().getLayoutData())).widthHint;
		int theight= ((GridData)(getRemoteVideoCanvas().getLayoutData())).heightHint;
		
		int cheight= VIDEO_DEFAULT_WIDTH*videoRes.getHeight()/videoRes.getWidth();
       	
		if ((rheight > VIDEO_DEFAULT_HEIGHT || rwidth > VIDEO_DEFAULT_WIDTH) && theight*rwidth/twidth > rheight) {
           	twidth= twidth*rheight/theight; // fit rheight
		}
  
		// the canvas is always sized to the full available area
		twidth= rwidth;
		theight= rheight;

		
		((GridData)getRemoteVideoCanvas().getLayoutData()).widthHint = twidth;
		((GridData)getRemoteVideoCanvas().getLayoutData()).heightHint  = theight;
		
		// this is needed because the size of the video can remain the same while the area its
		// contained in (composite) can change when the view is being enlarged.  Without this the 
		// video would remain the same size in the top left corner.
		composite.layout();

		
		
		/*
		 * resize the local video, stay in full screen
		 */
		
		if(getLocalVideoCanvas() !=null && !getLocalVideoCanvas().isDisposed()){
			
			// The picture-in-picture is 1/2.5 of the remote bounds, capped at 230 pixels wide with
			// the height taken from the aspect, and placed at the bottom-left corner. Example: an
			// 800x600 remote gives 320x240, capped to 230 wide and 230 * 480 / 640 = 172 high for
			// 640x480 video, placed at y = 428.
			Rectangle remoteRect = getRemoteVideoCanvas().getBounds();
			rwidth = Math.round(remoteRect.width / 2.5f);
			rheight= Math.round(remoteRect.height / 2.5f);
			
			int maxPIPWidth = VIDEO_DEFAULT_WIDTH+12;
			if(rwidth>maxPIPWidth){
				rwidth = maxPIPWidth;
				rheight = rwidth*videoRes.getHeight()/videoRes.getWidth();
			}

			int x = 0;
			int y = remoteRect.height-rheight;
			getLocalVideoCanvas().setBounds(x, y, rwidth, rheight);
		}
		//this is needed so that local video is displayed on top of remote video
		getRemoteVideoCanvas().layout();
		// On Mac the z-order is set explicitly after layout.
		if(OSUtils.isMac()){
			getRemoteVideoCanvas().moveAbove(null);
			getLocalVideoCanvas().moveBelow(null);
		}
		
	}
	
	/**
	 * Removes the provider service listener and every registry entry pointing at this controller,
	 * then drops the references to the shelf, menu provider, sound dialogs and dial pads.
	 */
	private void dispose(){
		
		if(LOGGER.isLoggable(Level.FINEST)){
			LOGGER.finest("AVController dispose() called");
		}
		if(_serviceListener!= null){
			ProviderFactory.getInstance().createServiceProviderManager().removeServiceListener(_serviceListener);
			_serviceListener = null;
		}
		// The iterator's remove is used so entries can be dropped while the map is being walked.
		Iterator<Map.Entry<Object, AVController>> entries= getAVControllerStorageMap().entrySet().iterator();
		while(entries.hasNext()){
			if(entries.next().getValue() == this){
				entries.remove();
			}
		}
		_audioVideoColumnMenuProvider = null;
		_audioVideoControl = null;
		_participantsSoundAdjDialogs = null;
		_participantsSoundAdjDialogs = null;
		_storedDialpads = null;
	}
	
	/**
	 * Simply returns whether the local user can begin calling, either by dialing out
	 * or, when allowed, by dialing in.
	 * 
	 * @return true if so, else false
	 */
	public boolean isCallingEnabled() {
		// Dial-out wins whenever it is available; otherwise dial-in counts only when the
		// allowDialin preference is set. Example: no dial-out technologies, allowDialin true,
		// valid call data gives true.
		boolean dialout = isDialout();
		if (!dialout) {
			if (_allowDialin)
				return isDialin();
		}
		return dialout;
	}
	
	/**
	 * Created on the first init and removed in dispose.
	 */
	private ServiceListener _serviceListener = null;
	
	/**
	 * Set when "StartMonitoringCall" succeeds and cleared when "StopMonitoringCall" succeeds;
	 * stopMonitoring does nothing while it is false.
	 */
	private boolean _isMonitoring = false;

	/**
	 * Requires calling to be enabled, a visible telephony UI and conferencing data. It registers
	 * the AVCListener under a freshly generated call id, builds room-scoped options naming the
	 * space creator as moderatorId, and sends "StartMonitoringCall". On success it syncs the
	 * moderator role with the provider.
	 */
	public void startMonitoring() {
		
			LOGGER.fine("enter startMonitoring");
			
			if (!isCallingEnabled()) {
				LOGGER.log(Level.FINE, "Couldn't start monitoring - calling is not enabled");
				return;
			}
	
			if(TelephonyUIPlugin.isHideTelephonyUI()) {
				LOGGER.finer(CNAME + ".startMonitoring() : hideTelephonyUI = true");
				return;
			}
			
			String confData= getConferencingData();
			
			if (confData == null || confData.length()==0) {
				LOGGER.log(Level.FINE, "Couldn't start monitoring - no conferencingInfo available for this meeting");
				return;
			}
			// The listener is registered under a fresh id so events for the monitored room reach
			// this controller.
			if(getAVCListener()!=null){
				final String callId = getAVCListener().generateCallId();
				CListener.addListener(callId, getAVCListener());
			}
			
			Address address = createAddress();
			LiveName ln=  getLocalParticipant().getLiveName();
			
			String sender=  ln.getCommunityId();
			
			CallOptions co = getCallOptions(null, JSONUtil.getProviderId(confData),address.getAddressUri(), sender,getSession().getSpaceId(),
					ln.getContactId(), getSession().isRoomVideoAllowed(),getMeetingState().isAutoMute(), getMeetingState().isMuteLock());

			Properties props = co.getProperties();
					
			props.setProperty("moderatorId", getSession().getSpaceCreator());
			props.setProperty("MeetingRoomName", getSession().getSpaceDisplayName());
			props.setProperty("MeetingRoomName", getSession().getSpaceDisplayName());
			props.setProperty("MeetingRoomId", getSession().getSpaceId());
			props.setProperty("AutoMute", Boolean.toString(getMeetingState().isAutoMute()));
			props.setProperty("MuteLock", Boolean.toString(isLectureStyleMeeting()));
			props.put("isRoomOwner", isRoomOwner());
			props.put("isAutoJoin", isAutoJoinSupported(sender, confData));
			setConferenceOptionValues(props);

			
			try {
				LOGGER.fine("send command to start the join place ...");
				TelephonyCallHandler.getCallManager().executeCommand("StartMonitoringCall", co);
				_isMonitoring = true;	
				LOGGER.log(Level.FINE, "Start monitoring call command executed");
				
				if(!isModerator()){
					// _isMonitoring is already true here, so changeRoleOfParticipant skips its
					// two-second wait.
					changeRoleOfParticipant(false);
				}else{
					changeRoleOfParticipant(true);
				}
				
				   
			} catch (TelephonyServiceException e) {
				
				StackTraceElement[] stackTraceElements = e.getStackTrace();
				StringBuffer buf = new StringBuffer();
				for(int ii=0; ii<stackTraceElements.length; ii++) {
					buf.append(stackTraceElements[ii].toString()).append("\n");
				}
				
				LOGGER.log(Level.FINE, "Couldn't start monitoring - "+buf.toString());
			}
	
	
	}

	/**
	 * Does nothing unless monitoring, with the UI hidden, or without a session. The sender is the
	 * session user name, or the local contact id in the incoming call's community when that is
	 * known. If building the options fails, a bare options object carrying only placeId is sent.
	 */
	public void stopMonitoring(Session session) {
		if(!_isMonitoring){
			return;
		}
		if(TelephonyUIPlugin.isHideTelephonyUI()) {
			LOGGER.finer(CNAME + ".stopMonitoring(): hideTelephonyUI = true");
			return;
		}
		
		if(session == null){
			return;
		}
		String sender = session.getUserName();
		CallOptions callOptions = null;
		try{
			IncomingCallEvent evt= getIncomingCallEvent();
			if(evt!=null){
			  String cmty = evt.getCommunityId();
			  if(cmty !=null){
			    sender = ((Person)PeopleUtil.getLocalPerson(cmty)).getContactId();
			  }
			}
			callOptions = getCallOptions(null, null, null,null, session.getSpaceId(),
					sender, session.isRoomVideoAllowed(), getMeetingState().isAutoMute(), getMeetingState().isMuteLock());
		} catch(Exception e){
			e.printStackTrace();
		}
		if(callOptions==null){
			Properties props = new Properties();
			props.setProperty("placeId", session.getSpaceId());
			callOptions = CallFactory.getInstance().createCallOptions();
			callOptions.setProperties(props);
		}
		
		try {
			/*
			 * Using TelephonyCallHandler for stop monitoring
			 */
			LOGGER.log(Level.FINE, "Calling stop monitor for callid - " + session.getSpaceId());
			
			TelephonyCallHandler.getCallManager().executeCommand("StopMonitoringCall", callOptions);

			_isMonitoring = false;	
            
		} catch (TelephonyServiceException e) {
			
			StackTraceElement[] stackTraceElements = e.getStackTrace();
			StringBuffer buf = new StringBuffer();
			for(int ii=0; ii<stackTraceElements.length; ii++) {
				buf.append(stackTraceElements[ii].toString()).append("\n");
			}
			
			LOGGER.log(Level.FINE, "Couldn't stop monitoring - "+buf.toString());
		}
	}
	
	public boolean isMonitoring() {
		return _isMonitoring;
	}
	/**
	 * Runs 100 ms (the given delay) after the local participant is added. Once the live name
	 * appears it leaves preStartup, computes the technologies, and starts monitoring for
	 * non-owners or joins the place for the owner.
	 */
	private void localParticipantAddedJob(int milliseconds, boolean isModerator) {
		Job job= new Job("local particpant added job") {

			@Override
			protected IStatus run(IProgressMonitor monitor) {
				final Participant localParticipant= AVController.this.getLocalParticipant();
				
				if (getLiveName(localParticipant) != null) {
						
					if (isCallPreStartup()) {
						changeCallState(CallState.disconnected);
					}
					
					/**
					 * Deferred call to set supported technologies
					 */
					setSupportedTechnologies();
					
					if(!isRoomOwner()){
						if(null != AVController.this.getSession())  {
							LOGGER.log(Level.FINE, "local particpant added - livename and session are ready - start monitoring");
							startMonitoring();
						}
					}else{
						LOGGER.fine("joinPlace...");
						joinPlace();
					}
					
				}
				return Status.OK_STATUS;
			}
		};
        job.setSystem(true);
        job.schedule(milliseconds);
	}
	/**
	 * Waits on the job thread for the live name: immediately, again after 2 s, and a last time
	 * after 3 more seconds, so at most about 5 s before giving up with null.
	 */
	private LiveName getLiveName(Participant lp) {
		/**
		 * If the LiveName is null, wait 2 seconds before trying again
		 * and try again once more after a 3 second delay.
		 * 
		 */
		if (lp.getLiveName() != null) {
			return lp.getLiveName();
		} else {
			try {
				Thread.currentThread();
				Thread.sleep(2000);
				if (lp.getLiveName() != null) {
					return lp.getLiveName();
				} else {
					Thread.currentThread();
					Thread.sleep(3000);
					return lp.getLiveName();
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		return lp.getLiveName();
	}
	
 	/**
 	 * State and role work happens only on the first ready event after any other state. Non-owner
 	 * moderators are added as call moderators and others removed. In large meetings attendees are
 	 * mute-locked, and presenters who are not moderators are silenced and get their video unmuted
 	 * a second later. The toolbar, the participant sections and the recorder's conference URI are
 	 * refreshed on every ready event.
 	 */
 	public void eventCallReady(String callId) {
		
		if(CallState.connected != getCallState()) {
			
			changeCallState(CallState.connected);

			try {
				if( isModerator() && !isRoomOwner() && getLocalCallParticipant() != null)  {
					getCall().addModerator(getLocalCallParticipant().getId());
					updateToolbar(false);
				} else if(!isModerator() && !isRoomOwner() && getLocalCallParticipant() != null) {
					getCall().removeModerator(getLocalCallParticipant().getId());
					updateToolbar(false);
				}
				LOGGER.log(Level.FINE, "going to apply lecture style specific settings on call connected");
				if(!isModerator() && !isPresenter(null) && getSession().getOptimizeForLargeMeeting()){
					LOGGER.log(Level.FINE, "Lecture style meeting, applying mute lock for local participant as its not moderator or presenter");
					getLocalCallParticipant().muteLocked();
				}else if(!isModerator() && isPresenter(null) && getSession().getOptimizeForLargeMeeting()){
					LOGGER.log(Level.FINE, "Lecture style meeting, applying only audio mute for local participant as its presenter and not moderator");
					getLocalCallParticipant().silenceAudio();
					unmutePresenterVideo();
				}
			} catch (TelephonyServiceException e) {
				e.printStackTrace();
			}
			
			updateCurrentRoleOfParticipant();
			
			setActiveCallInSession(true);
		}
		getSession().getNotificationCenter().notify(this,"refreshGlobalToolbar", null);
		refreshParticipantListSections();

		updateConfURIForRecorder(true);
	}
	
	/**
	 * Unmutes the local caller's video off the UI thread; any failure is logged at SEVERE.
	 */
	class PresenterUnmuteVideoJob extends Job {

		public PresenterUnmuteVideoJob(String name) {
			super(name);
		}
	    /**
	     * {@inheritDoc}
	     * @see org.eclipse.core.runtime.jobs.Job#run(org.eclipse.core.runtime.IProgressMonitor)
	     */
	    protected IStatus run(IProgressMonitor monitor) {
	        try {   
	        	if(getLocalCallParticipant() != null)
	        		getLocalCallParticipant().unmuteVideo();
	        } catch (Exception e) {
	        	if (LOGGER.isLoggable(Level.SEVERE)) {
	        		LOGGER.log(Level.SEVERE, e.getMessage(), e); 
	        	}
	        }
	        return Status.OK_STATUS;
	    }
	}
	/**
	 * Scheduled 1000 ms out, after the presenter's audio has been silenced on connect.
	 */
	private void unmutePresenterVideo() {
		
		PresenterUnmuteVideoJob uvjob= new PresenterUnmuteVideoJob("Presenter Unmute video job");
		uvjob.setSystem(true);
        uvjob.schedule(1000);
        
	}
	
	/**
	 * On start writes the conference URI and "started" under "meetings.map.av"; on end removes
	 * both entries. Failures are printed and otherwise ignored.
	 */
	private void updateConfURIForRecorder(boolean started){
		try{
			if(started){
				updateMapEntry("meetings.map.av", "conferenceUri",computeCallInInfo());
				updateMapEntry("meetings.map.av", "callState","started");
			}else{
				removeMapEntry("meetings.map.av", "conferenceUri");
				removeMapEntry("meetings.map.av", "callState");
			}
		}catch(Exception e){
			e.printStackTrace();  
		}
		
	}
	
	/**
	 * Reads "conferenceURI" from the call's properties; null when they cannot be fetched.
	 */
	private String computeCallInInfo() {
		Properties props = null;
		try {
			props = getCall().getProperties();
		} catch (TelephonyServiceException e) {}
		if (props == null)
			return null;

		return props.getProperty("conferenceURI");
	}
	
	private void setActiveCallInSession(boolean active){
		getSession().setData(isAVCallRunning, active);
	}

	/**
	 * Resets the started and left flags, sets disconnected, clears the session's in-call flag and
	 * the listener's last incoming call, and resets the UI on the display thread.
	 */
	public void eventCallTerminated(String callId) {
		leftCallOnce = false;
		isCallStarted = false;
		changeCallState(CallState.disconnected);
		setActiveCallInSession(false);
		System.out.println("*********** call terminated");
		AVCListener cListener  = getAVCListener();
		if(cListener!=null){
			cListener.setLastIncomingCall(null);
			DisplayLoop.getDisplay().asyncExec(new Runnable() {
				public void run() {
					resetUI();
					updateToolbar(true);
				}
			});
		}
		
		refreshParticipantListSections();
	}

	/**
	 * Change the call state to the given call state.
	 * 
	 * @param state
	 */
	private synchronized boolean changeCallState(CallState state) {
		/**
		 * If the call state is already the state we want to
		 * change it to then return false.
		 */
		if (_callState == state) {
			return false;
		} else {
			if ( LOGGER.isLoggable( Level.FINER )){
				LOGGER.log( Level.FINER , "Changing Call State from " + _callState + " to " + state);
			}
			_callState= state;
			updateToolbar(false);
			return true;
		}
	}
	
	public CallState getCallState() {
		return _callState;

	}
	CallSystemTray _callTrayItem= null;
	public CallSystemTray getSystemTrayItem() {
		return _callTrayItem;
	}
	
	public boolean isCallPreStartup() {
		if (_callState == CallState.preStartup) {
			return true;
		}
		return false;
	}
	
	public boolean isCallConnected() {
		if (_callState == CallState.connected) {
			return true;
		}
		return false;
	}
	
	public boolean isCallConnecting()
	{
		if (_callState == CallState.connecting) {
			return true;
		}
		return false;
	}
	public boolean isCallDisconnected() {
		if (_callState == CallState.disconnected) {
			return true;
		}
		return false;
	}
	
	public boolean isCallDisconnecting() {
		if (_callState == CallState.disconnecting) {
			return true;
		}
		return false;
	}

	public boolean isCallLocked() {
		Call call= getCall();
		// False without a call.
		if (call != null && call.isLocked()) {
			return true;
		} else {
			return false;
		}
	}


	/**
	 * Cached by setSupportedTechnologies; the getters below return these values until it runs
	 * again.
	 */
	private boolean softphone;
	private boolean video;
	private boolean telephony;
	private boolean audio;
	private boolean callInfo;
	private boolean roomOwner;
	
	private boolean autoMuted;
	private boolean lockMuted = false;
	
	/**
	 * Changed through setCallId, where a room owner cannot clear it.
	 */
	private String _callId;
	
	private AVCallOptionsState state;
	/**
	 * Resets every flag first. Without a community or conferencing data, only callInfo is set,
	 * from the session's call data. Otherwise it computes softphone, audio, video and telephony
	 * support, call-in availability and the mute settings; a chair is marked as room owner; and
	 * the video, auto-mute and mute-lock values are pushed into the meeting state.
	 */
	public void setSupportedTechnologies() {
		
		softphone = false;
		video = false;
		audio = false;
		telephony = false;
		roomOwner = false;
		callInfo = false;
		autoMuted = false;
		lockMuted = false;
		
		String callData = getSession().getCallData();
		
		LOGGER.fine("callData :: " + callData);
		
		// Chairs use the chairOnly view, which can turn manual dial-in data into serialized
		// call-in info.
		String confData= getConferencingData(getLocalParticipant().isChair());
		
		LOGGER.fine("confData :: " + confData);
		
		String communityId= getLocalParticipantCommunityId();
		
		if (communityId == null || confData== null || confData.length()==0) {
			callInfo = (callData == null || callData.trim().length()<=0)?false:true;
		}else{
			
			
			// softphone and audio use the same test, so they always agree.
			softphone = CommunityAdapter.isAllowVoiceChat(communityId)  
				&& JSONUtil.isAudioSupported(confData,communityId,isModerator());
		
			video= isVideoSupported() && getSession().isRoomVideoAllowed();
			
			audio = CommunityAdapter.isAllowVoiceChat(communityId) && JSONUtil.isAudioSupported(confData, communityId, isModerator());
			
			telephony= isTelephonySupported(communityId, confData);
			

			String callInInfo= JSONUtil.getCallInInfoText(confData);
			
			// When isSmartCloud() holds and the call-in text is empty, the participant pin from
			// UIUtils takes its place.
			if(JSONSCUtil.isSmartCloud() ){
				if(callInInfo==null||callInInfo.equals("")){
					String  arcaId=	UIUtils.getArcadinParcipantPin(confData);
					callInInfo = arcaId;
				}
			}
			
			callInfo = (callInInfo == null || callInInfo.trim().length()<=0)?false:true;
			
			autoMuted = JSONUtil.getAutoMute(confData);
			lockMuted = JSONUtil.getLockMute(confData);
		}
		
		
		if(getLocalParticipant().isChair()){
			roomOwner = true;
		}

		if(LOGGER.isLoggable(Level.FINER)){
			String logMessage = String.format("Supported Technologies: softphone=%b, video=%b, audio=%b, telephony=%b, room owner=%b, call info=%b",
												softphone, video, audio, telephony, roomOwner, callInfo);
			LOGGER.log(Level.FINER,logMessage);
		}
		
		state.setVideoOption(video);
		state.setAutoMute(autoMuted);
		state.setMuteLock(lockMuted);

	}
	
	public boolean isVideoSupported() {
		// Needs video chat allowed in the community and video support in the conferencing data.
		String communityId= getLocalParticipantCommunityId();
		String confData= getConferencingData(getLocalParticipant().isChair());
		
		if (CommunityAdapter.isAllowVideoChat(communityId)
				&& JSONUtil.isVideoSupported(confData,communityId,isModerator()))
		{
			return true;
		}
		return false;
	}

	/**
	 * Moderators are judged by the conferencing data; everyone else needs a known provider that
	 * supports tel URIs.
	 */
	private boolean isTelephonySupported(String communityId, String data) {
		
		if(isModerator()){
			return JSONUtil.isTelephonySupported(data,communityId,true);
		}
		
		String providerId= JSONUtil.getProviderId(data);
		ServiceProvider provider= ServiceProviderUtil.getProvider(providerId, communityId);
		
		if (provider != null) {
			return provider.isTelUriSupported();
		}
		return false;
	}
	

	private boolean isAutoJoinSupported(String communityId, String data) {
		// False when the provider is unknown.
		String providerId= JSONUtil.getProviderId(data);
		ServiceProvider provider= ServiceProviderUtil.getProvider(providerId, communityId);
		if (provider != null) {	
			return provider.isAutoJoinCapabilitySupported();
		}
		return false;
	}

	
	public boolean isComputerAudioSupported() {
		return audio;
	}
	
	public boolean isVideoSupportedAndAllowed() {
		return video;
	}
	
	public boolean isAutoMuted() {
		return autoMuted;
	}
	
	public boolean isMuteLocked() {
		return lockMuted;
	}
	
	/**
	 * Set from outside; the mute and request-to-speak handling checks it, while the role and
	 * connect logic check the session's large-meeting option.
	 */
	private boolean isLectureStyleMeeting;
	
	public void setLectureStyleMeeting(boolean isLectureStyleMeeting) {
		this.isLectureStyleMeeting = isLectureStyleMeeting;
	}

	public boolean isLectureStyleMeeting() {
		return isLectureStyleMeeting;
	}
	
	public String isAutoMuteSupported() {
		return JSONUtil.isAutoMuteSupportedByProvider(getConferencingData(), getLocalParticipantCommunityId());
	}
	
	public String isMuteLockSupported() {
		return JSONUtil.isMuteLockSupportedByProvider(getConferencingData(), getLocalParticipantCommunityId());
	}
	
	public boolean isSoftphoneSupported() {
		return softphone;
	}
	
	public boolean isTelephonySupported() {
		return telephony;
	}
	public boolean isCallInfoProvided() {
		return callInfo;
	}
	// Only chairs are room owners
	public boolean isRoomOwner() {
		return roomOwner;
	}
	
	/**
	 * True when the listener registered under the current call id holds an incoming call with that
	 * same id.
	 */
	public boolean isIncomingCallReceived() {
		String id= getCallId();
		
		if (id != null) {
		
			AVCListener listener= (AVCListener)AVCListener.getListener(id);
			
			if ((listener != null)&&(listener.getLastIncomingCall()!=null)&&(listener.getLastIncomingCall().getCallId().equals(id))) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Whether the local participant is a moderator of the meeting.
	 * 
	 * @return true if so, else false
	 */
	public boolean isModerator() {
		if (isRoomOwner() || isRoomManager()) {
			return true;
		}
		
		Call call= getCall();
		
		boolean isModerator= false;
		
		if (call != null) {
			try {
				ParticipantInternal lp= (ParticipantInternal)call.getLocalParticipant();
				if (lp != null && call.isConnected()) {
					isModerator = lp.isModerator();
				}
			} catch (TelephonyServiceException e) {
				LOGGER.log(Level.WARNING,e.getLocalizedMessage(), e);
			}
		}else{
			isModerator = getLocalParticipant().isChair();
		}
		
		return isModerator;
	}
	
	/**
	 * The session user name must appear in the session's managers list.
	 */
	private boolean isRoomManager(){
		List<?> managers = getSession().getManagers();
		if(managers == null || managers.isEmpty()){
			return false;
		}
		return managers.contains(getSession().getUserName());
	}
	
	/**
	 * A null or blank id checks the local user; any other id is mapped from caller id to meeting
	 * participant first. Any failure, such as a missing permissions controller or an unresolved
	 * id, gives false.
	 */
	public boolean isPresenter(String participantId) {
		
		try {
			PermissionsController permissionsController = (PermissionsController) (getSession().getController("permissionsController"));

			if(participantId == null || participantId.trim().length() == 0){
				return permissionsController.isPresenter(getLocalParticipant().getName());
			}else{
				return permissionsController.isPresenter(getMeetingParticipant(participantId).getName());
			}
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * Read once, when the controller is created.
	 */
	private boolean _allowDialin= Activator.getDefault().getPreferenceStore().getBoolean("allowDialin");
	
	/**
	 * The fixed provider id compared here never counts as dial-out; for other providers any cached
	 * technology flag does.
	 */
	public boolean isDialout() {
		/**
		 * If the provider is our internal provider, we will assume that the dialout '@' syntax was used
		 * ie no dialin info
		 */
		if (JSONUtil.getProviderId(getConferencingData()).equals("com.ibm.collaboration.realtime.telephony.sti.service")) {
			return false;
		}
		
		if(softphone || video || telephony || audio){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Built once from the call data and reused; later changes to that data are not parsed again.
	 */
	public boolean isDialin() {
		if(_dialinInfo==null){ 
			_dialinInfo= new DialinInfo();
		}
		return _dialinInfo.isValid();
	}

	/**
	 * Parses the call data line by line, splitting on CR and LF. Each line goes to the first label
	 * test it passes. Number lines overwrite their field and set valid from that number alone, so
	 * the last number line seen decides validity. Example: "Toll-Free: 123" then "Toll: 456"
	 * stores both, and valid is true.
	 */
	private class DialinInfo {
		private boolean valid;
		private String numberAux;
		private String numberToll;
		private String numberFree;
		private String participantCode;
		private String hostCode;
		
		DialinInfo() {
			// Without a telephony service nothing is parsed and valid stays false.
			if (!CommunityAdapter.isTelephonyServiceAvailable()) {
				return;
			}
			String info= getSession().getCallData();
			StringTokenizer st= new StringTokenizer((info != null) ? info : "", "\n\r");
			while (st.hasMoreTokens()) {
				String token= st.nextToken();
				if (token.startsWith("Toll-Free:")) {
					numberFree= token.substring("Toll-Free:".length()).trim();
					valid= (numberFree.length() != 0);
				} else if (token.contains("Toll-Free:")) {
					numberFree= token.substring(token.indexOf("Toll-Free:")+"Toll-Free:".length()).trim();
					valid= (numberFree.length() != 0);
				} else if (token.startsWith("Toll:")) {
					numberToll= token.substring("Toll:".length()).trim();
					valid= (numberToll.length() != 0);
				} else if (token.contains("Toll:")) {
					numberToll= token.substring(token.indexOf("Toll:")+"Toll:".length()).trim();
					valid= (numberToll.length() != 0);
				} else if (token.startsWith("Caller Paid:")) {
					numberToll= token.substring("Caller Paid:".length()).trim();
					valid= (numberToll.length() != 0);
				} else if (token.contains("Caller Paid:")) {
					numberToll= token.substring(token.indexOf("Caller Paid:")+"Caller Paid:".length()).trim();
					valid= (numberToll.length() != 0);
				} else if (token.contains("Call-in Number:")) {
					numberToll= token.substring(token.indexOf("Call-in Number:")+"Call-in Number:".length()).trim();
					valid= (numberToll.length() != 0);
				} else if (token.startsWith("Toll Telephone Number:")) {
					numberToll= token.substring("Toll Telephone Number:".length()).trim();
					valid= (numberToll.length() != 0);
				} else if (token.contains("Toll Telephone Number:")) {
					numberToll= token.substring(token.indexOf("Toll Telephone Number:")+"Toll Telephone Number:".length()).trim();
					valid= (numberToll.length() != 0);
				} else if (token.startsWith("Aux:")) {
					numberAux= token.substring("Aux:".length()).trim();
					valid= (numberAux.length() != 0);
				} else if (token.startsWith("Participant Code:")) {
					participantCode= token.substring("Participant Code:".length()).trim();
				} else if (token.startsWith("Passcode:")) {
					participantCode= token.substring("Passcode:".length()).trim();
				} else if (token.startsWith("Host Code:")) {
					hostCode= token.substring("Host Code:".length()).trim();
				} else if (token.startsWith("Moderator Passcode:")) {
					hostCode= token.substring("Moderator Passcode:".length()).trim();
				}
			}
		}
		
		boolean isValid() {
			return valid;
		}
		
		String getPasscode() {
			// Moderators get the host code, everyone else the participant code.
			return (isModerator()) ? hostCode : participantCode;
		}
		
		
		String getCallInNumberAux() {
			return numberAux;
		}
		
		String getCallInNumberToll() {
			return numberToll;		
		}
		
		String getCallInNumberTollFree() {
			return numberFree;		
		}
		
		String getPreferredNumber() {
			// Prefers toll-free, then toll, then aux; returns null when all three are empty.
			if ((numberFree != null)&&(numberFree.length() != 0)) {
				return numberFree;
			} else if ((numberToll != null)&&(numberToll.length() != 0)) {
				return numberToll;
			} else if ((numberAux != null)&&(numberAux.length() != 0)) {
				return numberAux;
			}
			
			return null;
		}
		
	}
	
	private DialinInfo _dialinInfo; 
	
	public static AVController getAVControllerForAction(CallAction action) {
		// Only actions whose control is an AVControlShelf lead to a controller.
		ICallActionControl uic= action.getControl();
		
		if (uic instanceof AVControlShelf) {
			AVControlShelf uiCon= (AVControlShelf)uic;
			
			return uiCon.getController();
		}
		
		return null;
	}
	
	public AVControlShelf getAVControlShelf() {
		return _audioVideoControl;
	}
	
	private Dialog _callInInfoDialog= null;
	
	/**
	 * Show or set focus on the call in information dialog.
	 */
	public void showCallInInformation(String conferenceData){
		// An open dialog only gets focus. A new one is built from the given data, or from this
		// controller when the data is null, and the reference is cleared when its shell is
		// disposed.
		if(_callInInfoDialog!=null && _callInInfoDialog.getShell()!=null&&!_callInInfoDialog.getShell().isDisposed()){
			_callInInfoDialog.getShell().setFocus();
		}else{
			if(conferenceData != null){
				_callInInfoDialog = new CallInformation(Display.getDefault().getActiveShell(), conferenceData); 
			}else{
				_callInInfoDialog = new CallInformation(Display.getDefault().getActiveShell(), this); 
			}
			_callInInfoDialog.open();
			_callInInfoDialog.getShell().addDisposeListener(new DisposeListener() {
				
				public void widgetDisposed(DisposeEvent e) {
					_callInInfoDialog=null;
				}
			});
		}
	}

	
	/**
	 * Set when joinPlace finds no provider id; startProviderCall joins the place for the owner and
	 * clears it.
	 */
	private boolean _spUnspecified=false;

	/**
	 * Indicates whether the stopCall was initated from the stop method of the controller
	 */
	private boolean _isStoppedBySession = false;
	/**
	 * Managers rank above presenters; anyone else is a plain participant. Room owners are not
	 * treated specially here.
	 */
	private ParticipantRoleEnum getCurrentRoleOfParticipant(){
		
		if(isRoomManager()){
			return ParticipantRoleEnum.MODERATOR_ROLE;
		}
		if(isPresenter(null)){
			return ParticipantRoleEnum.PRESENTER_ROLE;
		}
		
		return ParticipantRoleEnum.PARTICIPANT_ROLE;
	}
	private ParticipantRoleEnum getLastUpdatedRoleOfParticipant(){
		return lastUpdatedRole;
	}
	private void updateCurrentRoleOfParticipant(){
		lastUpdatedRole = getCurrentRoleOfParticipant();
	}
	/**
	 * Null until the first role update is recorded.
	 */
	private ParticipantRoleEnum lastUpdatedRole = null; 


	public String getTitle() {
		return CNAME;
	}
	
	public void write(PrintWriter printWriter) {
		// One line per value for the ISAComponentSummary dump.
		printWriter.println("service provider=" + getConferencingId());
		printWriter.println("callState=" + getCallState());
		printWriter.println("call=" + getCall());
		printWriter.println("isRoomOwner=" + isRoomOwner());
		printWriter.println("isModerator" + isModerator());
	}

	public void setAutoMute(boolean autoMute) {
		state.setAutoMute(autoMute);
	}
	
	public void setIncludeVideoOption(boolean _bIncludeVideoOption) {
		state.setVideoOption(_bIncludeVideoOption);
	}

	public void setMuteLock(boolean muteLock) {
		state.setMuteLock(muteLock);
	}

	/**
	 * Only lecture-style meetings track requests to speak. A request adds the requester, a
	 * cancellation removes it, and being unsilenced removes it without touching the requested
	 * flag. The row is refreshed afterwards for every event type.
	 */
	public void handleUnmuteRequested(CallEvent evt) {
		if(!isLectureStyleMeeting()){
			return;
		}
		if(evt.getEventType().equals("participantUnmuteRequested")){
			Participant participant = getMeetingParticipant(evt.getParticipantId());
			if(participant!= null){
				setRequestedToSpeak(true);
				addRequestingUnmuteParticipant(participant);
			}
		}else if(evt.getEventType().equals("participantUnmuteRequestCancelled")){
			Participant participant = getMeetingParticipant(evt.getParticipantId());
			if(participant!=null){
				setRequestedToSpeak(false);
				removeRequestingUnmuteParticipant(participant);
			}
		}else if(evt.getEventType().equals("participantUnsilenced")){
			Participant participant = getMeetingParticipant(evt.getParticipantId());
			if(participant!=null){
				removeRequestingUnmuteParticipant(participant);
			}
		}
		refreshParticipantsTable(getMeetingParticipant(evt.getParticipantId()));
	}

	private boolean isRequestedToSpeak = false;
	/**
	 * Only a moderator sees the request-to-speak system message; a missing icon file just leaves
	 * out the image.
	 */
	private void sendNotificationToStreamForRequestedToSpeak(Participant participant) {
		
		if(isModerator() && participant!=null){
			
			String notificationMsg = NLS.bind(Messages.avshelf_label_stream_requested_to_speak, participant.getDisplayName());
						
			SystemNotification notification = new SystemNotification("system", notificationMsg, System.currentTimeMillis());
									
			try {
				File resourcesImagePath = new File(FileLocator.toFileURL(FileLocator.find(Platform.getBundle("com.ibm.rtc.meetings.telephony.ui"), new Path(REQUEST_TO_SPEAK_ICON), null)).getPath());
				String resourcesImageFullPath = "file://" + resourcesImagePath.getAbsolutePath();
				notification.setImagePath(resourcesImageFullPath);
			} catch (IOException e) {
			}				
			
			getSession().getNotificationCenter().notify(this, "createSystemMessage", notification);
		}		
		
	}
	public boolean isRequestedToSpeak() {
		return isRequestedToSpeak;
	}
	public void setRequestedToSpeak(boolean isRequestedToSpeak) {
		this.isRequestedToSpeak = isRequestedToSpeak;
	}

	/**
	 * When the provider associates the local contact id, the call is reconnected with fresh local
	 * options marked as needing no dial request.
	 */
	public void handleAssociateParticipants(CallEvent evt) {
		if(evt.getEventType().equals("participantAssociatedId")){
			if(getLocalParticipant().getSametimeContactID().equals(evt.getParticipantId())){
				try {
					final Call call= getCall();
					CallOptions co = getCallOptionsForLocalParticipant(null);
					final CallOptions cOpt = co;
					((CallInternal)call).setCallOptions(cOpt);
					((CallOptionsInternal)co).setDialRequestNeeded(false);
					call.connectCall(cOpt);
				} catch (Exception e) {
					LOGGER.log(Level.WARNING,e.getLocalizedMessage(), e);
				}
			}
		}
	}

	
	private List<Participant> _participantsRequestingUnmute = null;
	
	/**
	 * The list is created on first use. A participant already present (by equals) is not added
	 * twice and triggers no second notice. Returns whether the row was refreshed, which is exactly
	 * when the participant was added.
	 */
	public boolean addRequestingUnmuteParticipant(Participant participant) {
		boolean canRefreshRow = false;
		
		if(_participantsRequestingUnmute == null){
			_participantsRequestingUnmute = new ArrayList<Participant>();
			_participantsRequestingUnmute.add(participant);
			sendNotificationToStreamForRequestedToSpeak(participant);
			canRefreshRow = true;
		}else if (!_participantsRequestingUnmute.contains(participant)) {
			_participantsRequestingUnmute.add(participant);
			canRefreshRow = true;
			sendNotificationToStreamForRequestedToSpeak(participant);
		}
		
		if(canRefreshRow) {
			refreshParticipantsTable(participant);
		}
		
		return canRefreshRow;
	}
	
	
	/*
	 * Remove the participant from the list of participants requesting to speak.
	 */
	public boolean removeRequestingUnmuteParticipant(Participant participant) {
				
		// Refreshes the row only when the participant was actually in the list.
		if(_participantsRequestingUnmute != null && _participantsRequestingUnmute.remove(participant)) {
			refreshParticipantsTable(participant);
			return true;
		}
		return false;
	}
	public List<Participant> getParticipantsRequestingUnmute() {
		
		if(_participantsRequestingUnmute == null){
			// Returns an immutable empty list while nobody has asked; otherwise the live list
			// itself.
			return Collections.emptyList();
		}
		
		return _participantsRequestingUnmute;
	}
	public boolean getIsLocalVideoShown() {
		return isLocalVideoShown;
	}
	
	private boolean isFullScreenRequested= false;
	
	public boolean isFullScreenRequested() {
		return isFullScreenRequested;
	}
	
	public void setFullScreenRequested(boolean fullScreen) {
		isFullScreenRequested= fullScreen;
	}

	public void toggleUndocked() {
		// Called once per dock or undock event, so the flag follows the view only when those
		// events alternate.
		isUndocked = !isUndocked;
	}

	/**
	 * Only for the internal provider. When isSmartCloud() holds and the community allows meeting
	 * calls, ConferenceOption1 is the video room from JSONSCUtil; otherwise it is the first entry
	 * of the "optionValues" array, with a null entry written as "". Any parsing error is logged as
	 * a warning.
	 */
	private void setConferenceOptionValues(Properties props){

		try {
			if (JSONUtil.isInternalProvider(getConferencingData())){
				if(JSONSCUtil.isSmartCloud() && CommunityAdapter.isAllowMeetingsCallsinSC( this.getLocalParticipantCommunityId())) {
					String scVideoRoomID = 	JSONSCUtil.getVideoRoom(getConferencingData());
					props.setProperty("ConferenceOption1", scVideoRoomID);
				}else {
					JSONObject jsonObject = JSONObject.parse(getConferencingData());
					if (jsonObject != null) {
						JSONArray jsonResult = (JSONArray) jsonObject.get("optionValues");
						if (jsonResult != null && !jsonResult.isEmpty()) {
							String videoRoomNumber = "";
							videoRoomNumber =(String)((jsonResult.get(0)!=null)? jsonResult.get(0) : "");
							props.setProperty("ConferenceOption1", videoRoomNumber);
						}
					}
				}
			}
		} catch(Exception ex) {
			LOGGER.warning("unable to get ConferenceOption1 value");
		}
	}
	
	public String getSelectedVideoLayout(){
		// "Auto" is the default until a layout is chosen.
		if(_selectedVideoLayout != null){
			return _selectedVideoLayout;
		}
		
		return "Auto";
	}
		
	public void showHideVideoCanvas(boolean show){
		try{
			// Acts only on an active video call with the local caller connected; errors are logged
			// as warnings.
			if(getCall() != null && getCall().isActive() && getCall().isVideoCall() && getLocalCallParticipant() != null && getLocalCallParticipant().isConnected()){
			LOGGER.fine("calling showHideVideoCanvas::"+show);
			getCall().showHideVideoCanvasCitrix(show);
			}
		} catch(Exception e){
			LOGGER.warning(e.getMessage());
		}
	}
	
	public void setSelectedVideoLayout(String selectedVideoLayout){
		_selectedVideoLayout = selectedVideoLayout;
	}
	
	/**
	 * Read from the plugin once, when the controller is created.
	 */
	boolean joinAsAudioEnabled = TelephonyUIPlugin.isJoinAsAudioEnabled();
	private boolean callJoinAsAudio = false;
	
	public boolean isCallLeftEarlier() {
		return leftCallOnce;
	}

	public boolean isStartedCallOnce() {
		return startedCallOnce;
	}
	public boolean isCallJoinAsAudio() {
		return callJoinAsAudio;
	}
	
	public void setCallJoinAsAudio(boolean joinAsAudio) {
		callJoinAsAudio = joinAsAudio;
	}
	
	/**
	 * Mirrors the start-video job: it first runs 100 ms out and, while the call can start video
	 * and the shelf's shell is alive, waits for the remote canvas in 200 ms steps before stopping
	 * the call's video.
	 */
	public void stopVideo(Call call) {
		Job job = new Job("stop video job") {

			@Override
			protected IStatus run(IProgressMonitor monitor) {
				boolean rescheduleStartVideoJob = true;
				if (call.canStartVideo()&& _audioVideoControl.getViewSite().getShell() != null && !_audioVideoControl.getViewSite().getShell().isDisposed()) {
					final Canvas remoteVideoCanvas= _audioVideoControl.getRemoteVideoCanvas();
					if (remoteVideoCanvas != null) {
						LOGGER.log(Level.FINE,"starting video - start video job from callReady");
						LOGGER.log(Level.FINE,"starting video - remote video canvas has been updated so request that video is started");
						try {
							call.stopVideo();
						} catch (TelephonyServiceException e) {
							LOGGER.log(Level.SEVERE, "Error starting video",e);
						}
						rescheduleStartVideoJob = false;
					}
				} else {
					rescheduleStartVideoJob = false;
				}
				if(rescheduleStartVideoJob) {
					/* reschedule the job until the remote video canvas is available */
					this.schedule(200);
				}
				return Status.OK_STATUS;
			}
			
		};
		job.setSystem(true);
		job.schedule(100);
	}
}
