/*
 * Starts an instant share session hosted on an alternate server, while invitations go out through
 * the invitees' community server. The constructor opens a progress dialog and checks that all
 * invitees share the first invitee's community. It then joins an N-way meeting there and logs in
 * to the server named by the alternateMeetingServer preference. When the community meeting's
 * session exists, it gets an InstantShareTool carrying the alternate server name and meeting id,
 * and the invitees are invited. When the alternate meeting's session exists, an InstantShareHost
 * starts sharing in it, and both meetings use the same meeting id.
 */
package com.ibm.collaboration.realtime.instantshare.pages;

import com.ibm.collaboration.realtime.PresentityKey;
import com.ibm.collaboration.realtime.RtcSession;
import com.ibm.collaboration.realtime.im.community.CommunityServiceInternal;
import com.ibm.collaboration.realtime.instantshare.InstantSharePlugin;
import com.ibm.collaboration.realtime.instantshare.events.AppshareSessionEventsAdapter;
import com.ibm.collaboration.realtime.instantshare.strings.Messages;
import com.ibm.collaboration.realtime.meeting.CollaborationTool;
import com.ibm.collaboration.realtime.meeting.MediaInfo;
import com.ibm.collaboration.realtime.meeting.Meeting;
import com.ibm.collaboration.realtime.meeting.MeetingParticipant;
import com.ibm.collaboration.realtime.meeting.MeetingService;
import com.ibm.collaboration.realtime.meeting.MyMeetingStatusEvent;
import com.ibm.collaboration.realtime.meeting.MyMeetingStatusListener;
import com.ibm.collaboration.realtime.meeting.ParticipantsEvent;
import com.ibm.collaboration.realtime.meeting.ParticipantsListener;
import com.ibm.collaboration.realtime.meeting.Tool;
import com.ibm.collaboration.realtime.meeting.ToolFactory;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.collaboration.realtime.servicehub.ServiceException;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Holds the state the inner listeners share: both meetings, the session manager, the progress
 * dialog and its shell, and the host.
 */
public class AlternateHost {
	private static final Logger _logger = Logger.getLogger("com.ibm.collaboration.realtime.instantshare");

	private String _meetingId = null;
	/**
	 * Meeting on the invitees' community server that carries the InstantShareTool and sends the
	 * invitations.
	 */
	private Meeting _originalServerMeeting = null;
	/**
	 * Meeting on the alternate server, created under the same id as _originalServerMeeting; the
	 * InstantShareHost runs in it.
	 */
	private Meeting _newMeeting = null;
	private String _commonCommunityId = null;
	private String _alternateServerName = null;
	private Person[] _inviteList = null;
	/**
	 * Presence keys of the invitees, filled by processMeetingKeys in invite-list order and later
	 * passed to inviteParticipants.
	 */
	private PresentityKey[] _keys = null;
	private int _sharingType;
	private int _sharingSubType;
	private ProgressDialog _dialog = null;
	private Shell _shell = null;
	private RtcSessionManager _manager = null;
	private InstantShareHost _appshareHost = null;
	
	/**
	 * Requires at least one invitee, because processMeetingKeys reads _inviteList[0]. The progress
	 * dialog is opened on a new shell before any meeting work starts.
	 */
	public AlternateHost(String meetingId, Person[] inviteList, int sharingType, int sharingSubType) {
		_meetingId = meetingId;
		_inviteList = inviteList;
		_sharingType = sharingType;
		_sharingSubType = sharingSubType;
		Shell activeShell = new Shell(SWT.CLOSE | SWT.MIN);
		_shell = activeShell;
		_dialog = new ProgressDialog(activeShell, meetingId);
		_dialog.create();
		_dialog.open();

		// The name read here is used both for this client's login and as the server name that
		// invitees receive in the tool's media info.
		_alternateServerName = InstantSharePlugin.getDefault().getPreferenceStore().getString("alternateMeetingServer");
		
		// When invitees span communities, no meeting is created and no login starts. The progress
		// dialog shows the failure screen.
		if (processMeetingKeys()) 
			createMeeting();
		else {
			_logger.warning("Users were invited from multiple communities.");
			_dialog.showFailedScreen(Messages.hostprogress_joinfailed_error);
		}
	}
	
	/**
	 * Leaves only meetings that are still joined, then closes the dialog and shell, stops the host
	 * and logs out of the alternate server. Each field is nulled after it is released, so a
	 * repeated call skips it.
	 */
	public void dispose() {
		if (_originalServerMeeting != null) {
			if (_originalServerMeeting.isJoined()) _originalServerMeeting.leave();
			_originalServerMeeting = null;
		}
		if (_newMeeting != null) {
			if (_newMeeting.isJoined()) _newMeeting.leave();
			_newMeeting = null;
		}
		if (_dialog != null) {
			_dialog.close();
			_dialog = null;
		}
		if (_shell != null) {
			_shell.dispose();
			_shell = null;
		}
		if (_appshareHost != null) {
			_appshareHost.dispose();
			_appshareHost = null;
		}
		if (_manager != null) {
			_manager.logout();
			_manager = null;
		}
		_inviteList = null;
		_meetingId = null;
	}
	
	/**
	 * Each invitee is compared with the first invitee's community, not with the previous
	 * invitee's: for communities A, A, B the third differs, and for A, B, A the second does, so
	 * both return false. The loop still runs to the end, so every key is filled.
	 */
	private boolean processMeetingKeys() {
		_keys = new PresentityKey[_inviteList.length];
		Person person = null;
		PersonInternal pi = null;
		boolean multiCommunity = false;
		String previousCommunity = null;
		previousCommunity = _inviteList[0].getCommunityId();
		for (int i = 0; i < _keys.length; i++) {
			person = _inviteList[i];
			// Looks the person up again through PeopleUtil to get the internal form that exposes
			// the presentity key.
			pi = PeopleUtil.getPerson(person.getContactId(), person.getCommunityId());
			if (_logger.isLoggable(Level.FINE))
				_logger.fine("Adding " + person.getDisplayName() + " to Invite List");
			_keys[i] = pi.getPresentityKey();
			if (!person.getCommunityId().equals(previousCommunity)) {
				_logger.warning("Users were invited from multiple communities, unsupported");
				multiCommunity = true;
			}
				
		}
		// Set even when the check fails; in that case the caller skips createMeeting and the value
		// goes unused.
		_commonCommunityId = previousCommunity;
		
		return !multiCommunity;
	}
	
	/**
	 * The status listener is attached before join, so its sessionCreated callback can only arrive
	 * once the listener is in place. The alternate-server login starts after the join request, and
	 * its meeting is created later in SessionHandler.loggedIn.
	 */
	private void createMeeting() {
		_logger.fine("createMeeting");
		CommunityServiceInternal commServ = null;
		try {
			commServ = (CommunityServiceInternal) ServiceHub.getService(CommunityServiceInternal.SERVICE_TYPE) ;
		} catch (ServiceException e) {
			e.printStackTrace();
		}
		// The meeting service comes from the session of the invitees' common community, so the
		// invitations go out on their own server.
		MeetingService meetingService = (MeetingService)commServ.getCommunity(_commonCommunityId).getRtcSession().getMeetingService();
		_originalServerMeeting = meetingService.createMeeting(_meetingId);
		_originalServerMeeting.addMyStatusListener(new MeetingStatusHandler(true));
		_originalServerMeeting.upgradeToNWay();
		_originalServerMeeting.join();
		// The login result comes back through SessionHandler: loggedIn continues the setup and
		// loggedOut reports failures.
		_manager = new RtcSessionManager(_alternateServerName, new SessionHandler());
		_manager.login();
	}
	
	/**
	 * Session events of the alternate server.
	 *
	 */
	private class SessionHandler implements SessionListener {
		/**
		 * Creates and joins a meeting on the alternate server under the original meeting id, which
		 * viewers read back from the tool's instantshare.meetingid entry. The status handler here
		 * is flagged false, so its sessionCreated starts the host.
		 */
		public void loggedIn(RtcSession session) {
			_logger.fine("loggedIn");
			MeetingService meetingService = (MeetingService)session.getMeetingService();
			_newMeeting = meetingService.createMeeting(_meetingId);
			_newMeeting.addMyStatusListener(new MeetingStatusHandler(false));
			_newMeeting.addParticipantsListener(new ParticipantsHandler());
			_newMeeting.upgradeToNWay();
			_newMeeting.joinMeetingById(_meetingId, new Tool[0]);
		}

		public void loggedOut(int status) {
			// Any non-zero status is shown as a failure
			if (status == -2147483129) {
				// asyncExec hands the dialog update to the SWT UI thread, where widget calls must
				// run. Only the first code gets the server-unavailable message; the second code
				// and every other non-zero status get the join-failed message.
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						_dialog.showFailedScreen(Messages.hostprogress_serverunavailable_error);
					}
				});
			} else if (status == -2147483119) {
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						_dialog.showFailedScreen(Messages.hostprogress_joinfailed_error);
					}
				});
			}
			else if (status != 0) {
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						_dialog.showFailedScreen(Messages.hostprogress_joinfailed_error);
					}
				});
			}
		}
	}
	
	/**
	 * One class serves both meetings: _isOldServer is true for the community meeting and false for
	 * the alternate one, and it picks the branch in sessionCreated.
	 */
	private class MeetingStatusHandler implements MyMeetingStatusListener {
		private boolean _isOldServer;
		
		public MeetingStatusHandler(boolean state) {
			_isOldServer = state;
		}
		
		public void sessionCreated(MyMeetingStatusEvent e) {
			_logger.fine("sessionCreated(" + _isOldServer + ")");
			if (_isOldServer) {
				_logger.fine("Adding instantsharetool, sending invitations");
				// Add instantshare tool
				MediaInfo instantShareInfo = new MediaInfo("InstantShareTool");
				// These two entries tell each viewer which server to log in to and which meeting
				// id to join there.
				instantShareInfo.put("instantshare.servername", _alternateServerName);
				instantShareInfo.put("instantshare.meetingid", _meetingId);
				CollaborationTool instantShareTool = (CollaborationTool)ToolFactory.createTool(instantShareInfo, e.getMeeting(), "Sametime");
				Tool[] tools = new Tool[1];
				tools[0] = instantShareTool;
				e.getMeeting().addTools(tools);
				// Invite users
				e.getMeeting().inviteParticipants(_keys, "");
			} else {
				final Meeting meeting = e.getMeeting();
				_logger.fine("Adding appshareHost");
				// Add appsharehost
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						// Runs on the UI thread because it updates the dialog and creates the
						// host. The host reports readiness and progress back through
						// AppshareSessionHandler.
						_dialog.incrementIndicator();
						_appshareHost = new InstantShareHost(meeting, _sharingType, _sharingSubType, new AppshareSessionHandler(), "all");
					}
				});
			}
		}

		public void joined(MyMeetingStatusEvent e) {
			_logger.fine("joined(" + _isOldServer + ")");
		}

		public void upgradedToNWay(MyMeetingStatusEvent e) {
		}

		public void left(MyMeetingStatusEvent e) {
		}

		public void joinFailed(MyMeetingStatusEvent e) {
		}
	}
	
	/**
	 * Reacts to the InstantShareHost. Readiness closes the progress dialog and shell, progress
	 * events advance the indicator, and a stop closes the meeting's dialog through DialogManager.
	 */
	private class AppshareSessionHandler extends AppshareSessionEventsAdapter {
		public void appShareReady() {
			_logger.fine("appshareReady");
			try {
				// The null checks skip the dialog and shell when they are already closed. Any
				// exception thrown while closing is only printed.
				if (_dialog != null) {
					_dialog.close();
					_dialog = null;
				}
				if (_shell != null) {
					_shell.dispose();
					_shell = null;
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	
		public void incrementIndicator() {
			_logger.fine("incrementIndicator");
			if (_dialog != null)
				_dialog.incrementIndicator();
		}
	
		public void joinFailureEvent(int status) {
			_logger.fine("joinFailureEvent");
			_dialog.showFailedScreen(Messages.hostprogress_serverunavailable_error);
		}
	
		public void hostingStopped() {
			_logger.fine("hostingStopped");
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					DialogManager.getDialogManager().closeDialog(_meetingId);
				}
			});
		}		
	}

	// Closes the dialog once no partners remain in the new meeting.
	private class ParticipantsHandler implements ParticipantsListener {
		public void participantsJoined(ParticipantsEvent e) {
		}
		
		public void participantsLeft(ParticipantsEvent e) {
			// Reads the meeting's current partner list rather than the event's leavers; a null and
			// an empty array both count as no partners left.
			MeetingParticipant[] participants = _newMeeting.getPartners();
			if (participants == null || participants.length == 0) {
		        Display.getDefault().asyncExec(new Runnable() {
		        	public void run() {
		        		DialogManager.getDialogManager().closeDialog(_meetingId);
		        	}
		        });					
			}
		}
	}
}
