/*
 * Keeps one registry of the shares this client hosts or views, keyed by meeting id, and runs each
 * share from start to end. openDialog chooses a host kind from the alternate-server preference and
 * stores it. invitationReceived, the InvitationHandler entry point, asks the user on the display
 * thread and stores a viewer. closeDialog disposes entries, and once no hosting entry remains it
 * tells the plugin and the hosting-status listeners. HostSession shows the progress dialog,
 * creates and joins the meeting, builds the host once the meeting's session exists, and invites
 * the chosen people when the host reports ready. The map is guarded by the manager's monitor.
 */
package com.ibm.collaboration.realtime.instantshare.pages;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

import com.ibm.collaboration.realtime.PresentityKey;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.instantshare.InstantSharePlugin;
import com.ibm.collaboration.realtime.instantshare.actions.HostingStatusListener;
import com.ibm.collaboration.realtime.instantshare.events.AppshareSessionEventsAdapter;
import com.ibm.collaboration.realtime.instantshare.strings.Messages;
import com.ibm.collaboration.realtime.meeting.InvitationEvent;
import com.ibm.collaboration.realtime.meeting.InvitationHandler;
import com.ibm.collaboration.realtime.meeting.Meeting;
import com.ibm.collaboration.realtime.meeting.MeetingParticipant;
import com.ibm.collaboration.realtime.meeting.MeetingService;
import com.ibm.collaboration.realtime.meeting.MyMeetingStatusEvent;
import com.ibm.collaboration.realtime.meeting.MyMeetingStatusListener;
import com.ibm.collaboration.realtime.meeting.ParticipantsEvent;
import com.ibm.collaboration.realtime.meeting.ParticipantsListener;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;

/**
 * Runs the shares of this client: opens the progress dialog and the meeting for a share with
 * the people picked, hosts it on the meeting server of the preferences (8.5, classic or an
 * alternate server), invites the people picked once it is ready, closes it, tells the actions
 * whether I am hosting, and opens the viewer when a share invitation is accepted.
 */
public class DialogManager implements InvitationHandler {

	private static final Logger logger = Logger.getLogger(DialogManager.class.getName());

	/** The media name of the tool an alternate-server share adds to the meeting. */
	private static final String INSTANTSHARE_TOOL = "InstantShareTool"; //$NON-NLS-1$

	/**
	 * Created lazily by getDialogManager under the class lock, so every caller shares one map and
	 * one listener list.
	 */
	private static DialogManager manager = null;

	/**
	 * Values are HostSession, AlternateHost, AlternateViewer or AppshareViewer85 objects under a
	 * raw type, so dispose and hasHostSession branch on instanceof.
	 */
	private final Map sessions = new HashMap();
	/**
	 * ListenerList ignores a second add of an equal listener, and getListeners hands out a
	 * snapshot array.
	 */
	private final ListenerList hostingStatusListeners = new ListenerList();

	public static synchronized DialogManager getDialogManager() {
		if (manager == null) {
			manager = new DialogManager();
		}
		return manager;
	}

	public void addHostingStatusListener(HostingStatusListener listener) {
		hostingStatusListeners.add(listener);
	}

	public void removeHostingStatusListener(HostingStatusListener listener) {
		hostingStatusListeners.remove(listener);
	}

	/**
	 * Tell the actions the hosting status changed (1 hosting, 0 not).
	 */
	public void changeHostingStatus(int status) {
		// The loop runs over the snapshot, so a listener that removes itself during the call does
		// not disturb it; each call runs on the caller's thread.
		Object[] listeners = hostingStatusListeners.getListeners();
		for (int i = 0; i < listeners.length; i++) {
			((HostingStatusListener) listeners[i]).hostingStatusChanged(status);
		}
	}

	/**
	 * Share my screen with these people: sharingType 1 a monitor, 2 a frame, 3 an application
	 * window; handle is the monitor or window.
	 */
	public synchronized void openDialog(Person[] persons, int sharingType, int handle) {
		// A null or empty list starts nothing, so the plugin never counts a session for it.
		if (persons == null || persons.length == 0) {
			return;
		}
		// A random UUID gives each share a fresh meeting id, so it gets its own map entry and its
		// own meeting.
		String meetingId = UUID.randomUUID().toString();
		InstantSharePlugin plugin = InstantSharePlugin.getDefault();
		// Its counterpart sessionStopped is called from closeDialog, but only once no hosting
		// entry is left.
		plugin.sessionStarted();
		if (plugin.getPreferenceStore().getBoolean(InstantSharePlugin.PREFS_USE_ALTERNATE_SERVER)) {
			sessions.put(meetingId, new AlternateHost(meetingId, persons, sharingType, handle));
		} else {
			// HostSession's constructor creates a Shell and opens the dialog at once, so SWT
			// requires this call to come from the display thread.
			sessions.put(meetingId, new HostSession(meetingId, persons, sharingType, handle));
		}
	}

	/**
	 * End the share of this meeting, or every share when the id is null.
	 */
	public synchronized void closeDialog(String meetingId) {
		// With a null id every entry is disposed first, and the map is cleared afterwards.
		if (meetingId == null) {
			for (Iterator it = sessions.values().iterator(); it.hasNext();) {
				dispose(it.next());
			}
			sessions.clear();
		} else {
			// An unknown id removes nothing, and dispose(null) then matches no instanceof branch,
			// so nothing happens.
			dispose(sessions.remove(meetingId));
		}
		// This runs after any removal, a viewer's included. While a hosting entry is left the
		// status stays as it is; otherwise the plugin is told and the listeners hear 0.
		if (!hasHostSession()) {
			InstantSharePlugin.getDefault().sessionStopped();
			changeHostingStatus(0);
		}
	}

	private boolean hasHostSession() {
		for (Iterator it = sessions.values().iterator(); it.hasNext();) {
			Object session = it.next();
			if (session instanceof HostSession || session instanceof AlternateHost) {
				return true;
			}
		}
		return false;
	}

	private void dispose(Object session) {
		if (session instanceof HostSession) {
			((HostSession) session).dispose();
		} else if (session instanceof AlternateHost) {
			((AlternateHost) session).dispose();
		} else if (session instanceof AlternateViewer) {
			((AlternateViewer) session).dispose();
		} else if (session instanceof AppshareViewer85) {
			((AppshareViewer85) session).dispose();
		}
	}

	/**
	 * A share invitation opens the viewer of its kind; other invitations are left to others.
	 */
	public boolean invitationReceived(final InvitationEvent event) {
		final Meeting meeting = event.getMeeting();
		// The tool check comes first, so a meeting that carries this tool opens an AlternateViewer
		// even if it would also count as an 8.5 meeting.
		if (meeting.getTool(INSTANTSHARE_TOOL) != null) {
			// The question dialog has to run on the display thread, so it is posted and true is
			// returned at once; the user's answer comes later.
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					if (acceptInvitation(meeting)) {
						// The map is written from the display thread here, so this takes the same
						// monitor as openDialog and closeDialog.
						synchronized (DialogManager.this) {
							sessions.put(meeting.getMeetingId(), new AlternateViewer(meeting, event.getSender()));
						}
					}
				}
			});
			return true;
		}
		if (InstantShareHost85.isAppshare85Meeting(meeting)) {
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					if (acceptInvitation(meeting)) {
						// The 8.5 path joins the meeting itself before it builds the viewer, and
						// viewerClosed routes back through closeViewer.
						meeting.join();
						synchronized (DialogManager.this) {
							sessions.put(meeting.getMeetingId(), new AppshareViewer85(meeting, event.getSender().getDisplayName(),
									new AppshareSessionEventsAdapter() {
										public void viewerClosed() {
											closeViewer(meeting);
										}
									}));
						}
						// The host is recognised by its display name matching that of the sender
						// of the invitation.
						meeting.addParticipantsListener(new ParticipantsListener() {
							public void participantsJoined(ParticipantsEvent e) {
							}

							public void participantsLeft(ParticipantsEvent e) {
								MeetingParticipant[] participants = e.getParticipants();
								for (int i = 0; i < participants.length; i++) {
									// The viewer closes when the host leaves.
									if (participants[i].getDisplayName().equals(event.getSender().getDisplayName())) {
										// participantsLeft can arrive off the display thread, so
										// the close is posted to it.
										Display.getDefault().asyncExec(new Runnable() {
											public void run() {
												closeViewer(meeting);
											}
										});
									}
								}
							}
						});
					}
				}
			});
			return true;
		}
		return false;
	}

	/**
	 * closeDialog removes and disposes the entry first, and the meeting is left afterwards only if
	 * it is still joined.
	 */
	private void closeViewer(Meeting meeting) {
		closeDialog(meeting.getMeetingId());
		if (meeting.isJoined()) {
			meeting.leave();
		}
	}

	/**
	 * Ask whether to view the shared screen; a share not viewed is declined.
	 */
	private boolean acceptInvitation(Meeting meeting) {
		// A null parent gives a top-level dialog; button 0 is the OK button and also the default.
		MessageDialog dialog = new MessageDialog(null, Messages.viewerinvite_title, null, Messages.viewerinvite_description,
				MessageDialog.QUESTION, new String[] { Messages.viewerinvite_okbutton, Messages.viewerinvite_cancelbutton }, 0);
		// Any result other than 0, closing the window included, declines the meeting.
		if (dialog.open() == 0) {
			return true;
		}
		meeting.decline();
		return false;
	}

	/**
	 * A share I host in a meeting of my community: the progress dialog, the meeting with the
	 * people invited, and the host once the meeting's session exists.
	 */
	private class HostSession extends AppshareSessionEventsAdapter implements MyMeetingStatusListener {

		private final String meetingId;
		private final Person[] persons;
		private final int sharingType;
		private final int handle;
		private Shell parentShell;
		private ProgressDialog dialog;
		private Meeting meeting;
		/**
		 * Holds an InstantShareHost85 or an InstantShareHost, chosen in sessionCreated; it stays
		 * null until then.
		 */
		private Object host = null;

		HostSession(String meetingId, Person[] persons, int sharingType, int handle) {
			this.meetingId = meetingId;
			this.persons = persons;
			this.sharingType = sharingType;
			this.handle = handle;
			// A shell of its own, never opened, parents the progress dialog.
			parentShell = new Shell(SWT.CLOSE | SWT.MIN);
			dialog = new ProgressDialog(parentShell, meetingId);
			dialog.create();
			dialog.open();
			// The meeting is created in the first person's community, and all the people are
			// invited into that one meeting.
			MeetingService meetingService = (MeetingService) CommunityUtil.getCommunity(persons[0].getCommunityId())
					.getRtcSession().getMeetingService();
			meeting = meetingService.createMeeting(meetingId);
			// The status listener is attached before upgradeToNWay and join, so events those calls
			// cause reach this session.
			meeting.addMyStatusListener(this);
			meeting.upgradeToNWay();
			meeting.join();
		}

		public void sessionCreated(final MyMeetingStatusEvent e) {
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					// dialog is null once appShareReady or dispose has run, so a late
					// sessionCreated builds no host.
					if (dialog == null) {
						return;
					}
					dialog.incrementIndicator();
					String communityId = persons[0].getCommunityId();
					if (InstantSharePlugin.getDefault().use85Appshare()) {
						// HostSession.this receives the host's events through the adapter methods
						// this class overrides.
						host = new InstantShareHost85(meeting, sharingType, handle, HostSession.this, communityId);
					} else {
						host = new InstantShareHost(meeting, sharingType, handle, HostSession.this, communityId);
					}
				}
			});
		}

		public void joined(MyMeetingStatusEvent e) {
		}

		public void joinFailed(MyMeetingStatusEvent e) {
			joinFailureEvent(-1);
		}

		public void left(MyMeetingStatusEvent e) {
		}

		public void upgradedToNWay(MyMeetingStatusEvent e) {
		}

		public void incrementIndicator() {
			if (dialog != null) {
				dialog.incrementIndicator();
			}
		}

		/**
		 * The share's tool is in the meeting now, so the invitations carry it.
		 */
		public void appShareReady() {
			if (dialog != null) {
				dialog.close();
				// Nulling dialog stops later indicator steps and keeps dispose from closing the
				// dialog a second time.
				dialog = null;
			}
			// Listeners hear 1 only once the share is ready, just before the invitations go out.
			changeHostingStatus(1);
			PresentityKey[] keys = new PresentityKey[persons.length];
			for (int i = 0; i < persons.length; i++) {
				// Each person's key is looked up in that person's own community; the invitation
				// message is empty.
				keys[i] = PeopleUtil.getPerson(persons[i].getContactId(),
						persons[i].getCommunityId()).getPresentityKey();
			}
			meeting.inviteParticipants(keys, ""); //$NON-NLS-1$
		}

		public void joinFailureEvent(final int status) {
			if (logger.isLoggable(Level.FINE)) {
				logger.fine("joinFailureEvent(" + status + ")"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			// The failure screen is shown on the display thread, and only while the progress
			// dialog is still open.
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					if (dialog != null) {
						dialog.showFailedScreen(Messages.hostprogress_joinfailed_error);
					}
				}
			});
		}

		public void hostingStopped() {
			// closeDialog runs on the display thread; it disposes this session and may report that
			// hosting ended.
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					closeDialog(meetingId);
				}
			});
		}

		/**
		 * Tears down the dialog, the shell, the host and then the meeting, nulling each one, so a
		 * second call does nothing.
		 */
		void dispose() {
			if (dialog != null) {
				dialog.close();
				dialog = null;
			}
			if (parentShell != null) {
				if (!parentShell.isDisposed()) {
					parentShell.dispose();
				}
				parentShell = null;
			}
			if (host instanceof InstantShareHost85) {
				((InstantShareHost85) host).dispose();
			} else if (host instanceof InstantShareHost) {
				((InstantShareHost) host).dispose();
			}
			host = null;
			if (meeting != null) {
				if (meeting.isJoined()) {
					meeting.leave();
				}
				meeting = null;
			}
		}
	}
}
