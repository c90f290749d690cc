/*
 * Joins, as a viewer, an instant share session that a host runs on an alternate server. The
 * constructor finds the InstantShareTool on the original meeting, reads the server name from its
 * media info and logs in there. After login, SessionHandler joins the meeting whose id the tool
 * carries. Once that meeting's session exists, an AppshareViewer is built on the UI thread. The
 * dialog for the original meeting closes when the viewer window closes or when a participant with
 * the host's display name leaves the alternate meeting.
 */
package com.ibm.collaboration.realtime.instantshare.pages;

import com.ibm.collaboration.realtime.RtcSession;
import com.ibm.collaboration.realtime.instantshare.InstantSharePlugin;
import com.ibm.collaboration.realtime.instantshare.events.AppshareSessionEventsAdapter;
import com.ibm.collaboration.realtime.instantshare.strings.Messages;
import com.ibm.collaboration.realtime.instantshare.util.CustomMessageDialog;
import com.ibm.collaboration.realtime.meeting.Meeting;
import com.ibm.collaboration.realtime.meeting.MeetingParticipant;
import com.ibm.collaboration.realtime.meeting.MeetingService;
import com.ibm.collaboration.realtime.meeting.MyMeetingStatusEvent;
import com.ibm.collaboration.realtime.meeting.MyMeetingStatusListener;
import com.ibm.collaboration.realtime.meeting.ParticipantsEvent;
import com.ibm.collaboration.realtime.meeting.ParticipantsListener;
import com.ibm.collaboration.realtime.meeting.Tool;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Display;

/**
 * Viewer that utilizes alternate Sametime Server.
 */
public class AlternateViewer {
	private Meeting _originalServerMeeting = null;
	private Meeting _newMeeting = null;
	private AppshareViewer _appshareViewer = null;
	private MeetingParticipant _hostParticipant = null;
	RtcSessionManager _manager = null;
	/**
	 * Tool found on the original meeting; its media info supplies the alternate server name at
	 * construction and the meeting id at login.
	 */
	private Tool _instantShareTool = null;
	
	static final Logger logger = Logger.getLogger(AlternateViewer.class.getName());
	
	/**
	 * The original meeting must carry a tool named InstantShareTool. The search stops at the first
	 * match; with no match _instantShareTool stays null, and reading its media info then throws a
	 * NullPointerException.
	 */
	public AlternateViewer(Meeting originalMeeting, MeetingParticipant host) {
		_originalServerMeeting = originalMeeting;
		_hostParticipant = host;
		// Obtain instant share tool information
		Tool[] tools = originalMeeting.getTools();
		for (int i = 0; i < tools.length; i++) {
			if (tools[i].getMediaInfo().getMediaName().equals("InstantShareTool")) {
				_instantShareTool = tools[i];
				break;
			}
		}
		_manager = new RtcSessionManager((String)_instantShareTool.getMediaInfo().get("instantshare.servername"), new SessionHandler());
		_manager.login();
	}
	
	/**
	 * Disconnect
	 */
	public void dispose() {
		// Disposes the viewer, leaves both meetings and logs out. The references are nulled, so a
		// later runnable that checks _originalServerMeeting sees it as gone.
		if (_appshareViewer != null) {
			_appshareViewer.dispose();
		}
		if (_originalServerMeeting != null) {
			_originalServerMeeting.leave();
			_originalServerMeeting = null;
		}
		if (_newMeeting != null) {
			_newMeeting.leave();
			_newMeeting = null;
		}
		if (_manager != null) {
			_manager.logout();
			_manager = null;
		}
		_originalServerMeeting = null;
		_newMeeting = null;
		_appshareViewer = null;
	}
	
	/**
	 * Event listener of the alternate Sametime Server that we connect to
	 *
	 */
	private class SessionHandler implements SessionListener {
		/**
		 * Creates and joins the alternate-server meeting using the id that the host stored under
		 * instantshare.meetingid.
		 */
		public void loggedIn(RtcSession sess) {
			MeetingService meetingService = (MeetingService)sess.getMeetingService();
			_newMeeting = meetingService.createMeeting((String)_instantShareTool.getMediaInfo().get("instantshare.meetingid"));
			_newMeeting.addMyStatusListener(new MeetingStatusHandler());
			_newMeeting.addParticipantsListener(new ParticipantsHandler());
			_newMeeting.joinMeetingById((String)_instantShareTool.getMediaInfo().get("instantshare.meetingid"), new Tool[0]);
		}

		public void loggedOut(int status) {
			if (logger.isLoggable(Level.FINEST)) {
				logger.log(Level.FINEST, "AlternateViewer: SessionHandler logged out({0})", status);
			}
			// Status 0 is treated as a normal logout. Any other status ends the plugin's session
			// and shows a join-failed message box on the UI thread, parented to the active shell.
			if (status != 0) {
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						InstantSharePlugin.getDefault().sessionStopped();
						CustomMessageDialog dialog = new CustomMessageDialog(Display.getDefault()
										.getActiveShell(), Messages.prefs_title,
								Messages.hostprogress_joinfailed_error, IDialogConstants.OK_LABEL, false);
						dialog.open();
					}
				});
			}
		}
	}
	
	private class MeetingStatusHandler implements MyMeetingStatusListener {
		public void sessionCreated(MyMeetingStatusEvent e) {
			// The viewer is created on the UI thread and labelled with the host's display name.
			// Its AppshareSessionHandler closes the dialog when the viewer window closes.
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					// Create appshare viewer
					_appshareViewer = new AppshareViewer(_newMeeting, _hostParticipant.getDisplayName());
					_appshareViewer.addListener(new AppshareSessionHandler());
				}
			});
		}

		public void joined(MyMeetingStatusEvent e) {
		}

		public void upgradedToNWay(MyMeetingStatusEvent e) {
		}

		public void left(MyMeetingStatusEvent e) {
		}

		public void joinFailed(MyMeetingStatusEvent e) {
		}
	}
	
	private class AppshareSessionHandler extends AppshareSessionEventsAdapter {
		public void viewerClosed() {
			// The dialog is keyed by the original meeting's id, not by the alternate meeting's id.
			DialogManager.getDialogManager().closeDialog(_originalServerMeeting.getMeetingId());
		}
	}

	private class ParticipantsHandler implements ParticipantsListener {
		public void participantsJoined(ParticipantsEvent e) {
		}
		/**
		 * The host is recognised only by display name, so any leaving participant with the same
		 * name also closes the dialog. The loop stops at the first match.
		 */
		public void participantsLeft(ParticipantsEvent e) {
			MeetingParticipant[] participants = e.getParticipants();
			for (int i = 0; i < participants.length; i++) {
				if (participants[i].getDisplayName().equals(_hostParticipant.getDisplayName())) {
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							// The field is read when the runnable runs on the UI thread, so a
							// dispose that happens in between leaves it null and the close is
							// skipped.
							Meeting meeting = _originalServerMeeting;
							if (meeting != null) {
								DialogManager.getDialogManager().closeDialog(meeting.getMeetingId());
							}
						}
					});
					break;
				}
			}
		}
	}
}
