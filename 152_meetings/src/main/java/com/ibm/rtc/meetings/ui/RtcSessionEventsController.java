package com.ibm.rtc.meetings.ui;

import com.ibm.collaboration.realtime.util.OSUtils;
import com.ibm.json.java.JSONObject;
import com.ibm.rtc.meetings.core.Session;
import com.ibm.rtc.meetings.core.SessionImpl;
import com.ibm.rtc.meetings.permissions.PermissionsController;
import com.ibm.rtc.meetings.ui.dialogs.AccessControlDialog;
import com.ibm.rtc.meetings.ui.dialogs.JoinErrorDialog;
import com.ibm.rtc.meetings.ui.dialogs.LargeMeetingAccessControlDialog;
import com.ibm.rtc.meetings.ui.dialogs.LoginDialog;
import com.ibm.rtc.meetings.ui.dialogs.MeetingMessageDialog;
import com.ibm.rtc.meetings.ui.dialogs.MeetingRoomUnavailableDialog;
import com.ibm.rtc.meetings.ui.dialogs.MeetingRoomWaitingDialog;
import com.ibm.rtc.meetings.ui.dialogs.MeetingRoomWaitingEndsDialog;
import com.ibm.rtc.meetings.ui.dialogs.ReconnectDialog;
import com.ibm.rtc.meetings.ui.strings.Messages;
import com.ibm.rtc.meetings.ui.utils.UIUtils;
import com.ibm.rtc.meetings.util.MeetingRoomInfo;
import com.ibm.rtc.meetings.util.PreferencesUtil;
import com.ibm.rtc.meetings.util.UtilsActivator;
import com.ibm.rtccore.connection.ResponseHandler;
import com.ibm.rtccore.connection.UserLoginContext;
import com.ibm.rtccore.event.RtcControllerEvent;
import com.ibm.rtccore.notificationcenter.Notification;
import com.ibm.rtccore.notificationcenter.NotificationCenter;
import com.ibm.rtccore.notificationcenter.NotificationListener;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.GetMethod;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * This class is RtcSessionEventsController which observes session notifications 
 * and reacts to them in the meeting room UI. 
 */
public class RtcSessionEventsController {
	

	// Initialize class objects
	private Session session = null;
	/**
	 * Counts finished rejoin jobs after ConnectionFailed; it is reset on LoginSuccess and when the
	 * retries run out.
	 */
	private Shell meetingRoomShell = null;
	private int numberOfConnectionRetries = 0;

	// join attempt states
	private static final int MAX_REJOIN_ATTEMPTS = 5;
	/**
	 * Shared by the waiting-room polls and handleRejoinNeeded, and only ever incremented in this
	 * class.
	 */
	private int joinAttempts = 0;

	// Waiting room dialog
	private MeetingRoomWaitingDialog waitingDialog = null;
	/**
	 * Guards against overlapping rejoin jobs. RejoinMeeting sets it, and the done listeners clear
	 * it.
	 */
	private boolean reconnectJobRunning = false;
	// Initialize meetingRoomInfo,retries and connectionMonitor object
	private int retries = 0;
	/**
	 * Used only to check network availability before a retry.
	 */
	private MeetingsCommunityAdapter connectionMonitor = null;
	private MeetingRoomInfo meetingRoomInfo = null;

	/**
	 * Class logger.
	 */
	private static Logger logger = Logger.getLogger(RtcSessionEventsController.class.getName());

	/**
	 * This is the constructor for the class. Every field variable and
	 * internal variables are initialized in this constructor.
	 * @param session Session object
	 * @param meetingRoomShell - meetingRoomShell Shell object
	 * @param meetingRoomInfo -  meetingRoomInfo MeetingRoomInfo
	 */
	public RtcSessionEventsController(Session session, Shell meetingRoomShell, MeetingRoomInfo meetingRoomInfo) {
		this.session = session;
		this.meetingRoomShell = meetingRoomShell;
		this.meetingRoomInfo = meetingRoomInfo;
		// The monitor is built from the same session that supplies the notification center.
		connectionMonitor = new MeetingsCommunityAdapter(this.session);
		// Initialize class listeners
		addSessionListeners();
	}
	
	/**
	 * This method handles to close the meeting window.
	 */
	private void closeMeetingWindow() {
		// Method entry log 
		if (logger.isLoggable(Level.FINER))
			logger.entering(RtcSessionEventsController.class.getName(), "closeMeetingWindow");
		
		// Check if UI is disposed and close UI
		if (Display.getDefault().getThread()==Thread.currentThread()) {
			if (!meetingRoomShell.isDisposed())
				meetingRoomShell.close();
		} else {
			Display.getDefault().syncExec(new Runnable() {
				public void run() {
					// The shell may have been disposed while the runnable was queued, so the check
					// is repeated on the display thread.
					if (!meetingRoomShell.isDisposed())
						meetingRoomShell.close();
				}
			});
		}
		
		// Method exit log
		if (logger.isLoggable(Level.FINER))
			logger.exiting(RtcSessionEventsController.class.getName(), "closeMeetingWindow");

	}

	/**
	 * This method starts a job to join to a meeting.
	 * @param userName String userName
	 * @param userDisplayName String userDisplayName
	 * @param userPassword String userPassword
	 * @param spacePassword String spacePassword
	 */
	public void startJoin(final String userName, final String userDisplayName, final String userPassword, final String spacePassword) {
		// Method entry log 
		if (logger.isLoggable(Level.FINER))
			logger.entering(RtcSessionEventsController.class.getName(), "login");

		Job job = new Job("Login Job") {
			protected IStatus run(IProgressMonitor monitor) {
				// Method entry log
				if (logger.isLoggable(Level.FINER))
					logger.entering(RtcSessionEventsController.class.getName(), "loginJob");
				if (session != null) {
					if (logger.isLoggable(Level.FINE))
						logger.fine("Logging into Session");
					session.rejoin(userName, userDisplayName, userPassword, spacePassword);
				}

				return Status.OK_STATUS;
			}
		};

		// SHORT priority lets the login run ahead of longer background jobs.
		job.setPriority(Job.SHORT);
		job.schedule();

		// Method exit log
		if (logger.isLoggable(Level.FINER))
			logger.exiting(RtcSessionEventsController.class.getName(), "login");
	}

	/**
	 * This method starts a job to login meeting.
	 */
	public void login() {
		// Method entry log 
		if (logger.isLoggable(Level.FINER))
			logger.entering(RtcSessionEventsController.class.getName(), "login");

		Job job = new Job("Login Job") {
			protected IStatus run(IProgressMonitor monitor) {
				// Method entry log
				if (logger.isLoggable(Level.FINER))
					logger.entering(RtcSessionEventsController.class.getName(), "loginJob");
				if (session != null) {
					if (logger.isLoggable(Level.FINE))
						logger.fine("Logging into Session");
					session.login();
				}

				return Status.OK_STATUS;
			}
		};

		job.setPriority(Job.SHORT);
		job.schedule();

		// Method exit log
		if (logger.isLoggable(Level.FINER))
			logger.exiting(RtcSessionEventsController.class.getName(), "login");
	}
	
	/**
	 * This method starts a job to login meeting.
	 * @param userName Username
	 * @param password Password
	 */
	public void login(final String userName, final String password) {
		// Method entry log 
		if (logger.isLoggable(Level.FINER))
			logger.entering(RtcSessionEventsController.class.getName(), "login ("+userName+")");

		Job job = new Job("Login Job") {
			protected IStatus run(IProgressMonitor monitor) {
				if (logger.isLoggable(Level.FINE))
					logger.fine("Logging into Session");
				// Unlike the other jobs here, this one does not check session for null.
				session.login(userName, password);
				return Status.OK_STATUS;
			}
		};

		job.setPriority(Job.SHORT);
		job.schedule();

		// Method exit log
		if (logger.isLoggable(Level.FINER))
			logger.exiting(RtcSessionEventsController.class.getName(), "login");

	}

	/**
	 * This method handles to join to a meeting.
	 * @param roomPassword Room Password
	 */
	private void joinSession(final String roomPassword) {
		// Method entry log 
		if (logger.isLoggable(Level.FINER))
			logger.entering(RtcSessionEventsController.class.getName(), "joinSession");

		Job job = new Job("Join Session") {
			protected IStatus run(IProgressMonitor monitor) {
				// Method entry log
				if (logger.isLoggable(Level.FINER))
					logger.entering(SessionWrapper.class.getName(), "Join Session Job");
				if (roomPassword != null) {
					// Room password not null
					if (logger.isLoggable(Level.FINE))
						logger.fine("Joining Session with password");
					session.join(roomPassword);
				}
				else {
					// Room password null
					if (logger.isLoggable(Level.FINE))
						logger.fine("Joining Session without password");
					// A null room password joins without one, so an empty password string still
					// takes the password branch.
					session.join();
				}

				return Status.OK_STATUS;
			}
		};		
		job.setPriority(Job.SHORT);
		job.schedule();

		// Method exit log
		if (logger.isLoggable(Level.FINER))
			logger.exiting(RtcSessionEventsController.class.getName(), "joinSession");
	}

	/**
	 * This method handles connection broken icon.
	 */
	private void setConnectionBrokenIcon(){
		// Method entry log 
		if (logger.isLoggable(Level.FINER))
			logger.finer("Setting Icon to Connection Broken Icon");
		Display.getDefault().asyncExec(new Runnable(){
			public void run(){
				// In tokenOnly mode the window icon is left unchanged when the connection breaks.
				String tokenOnly = UtilsActivator.getDefault().getPref("tokenOnly");	
				if (!Boolean.parseBoolean(tokenOnly)) {
					Image connectionErrorIcon16=MeetingsUIPlugin.getDefault().getImage("Connection_Error_16x16.png");
					Image connectionErrorIcon32=MeetingsUIPlugin.getDefault().getImage("Connection_Error_32x32.png");
					// The shell may already be disposed by the time this queued runnable runs.
					if (meetingRoomShell != null && !meetingRoomShell.isDisposed())
						meetingRoomShell.setImages(new Image[]{connectionErrorIcon16, connectionErrorIcon32});	
				}
			}});
	}

	/**
	 * This method updates the icon after successful re-connection.
	 */
	protected void setConnectionRegainedIcon(){
		// Method entry log 
		if (logger.isLoggable(Level.FINER))
			logger.finer("Setting Icon to Connection Regained Icon");
		// Reset Icon
		Display.getDefault().asyncExec(new Runnable(){
			public void run(){
				Image meetingsIcon16= MeetingsUIPlugin.getDefault().getImage("ImageMeetingsIcon16");
				Image meetingsIcon32= MeetingsUIPlugin.getDefault().getImage("ImageMeetingsIcon32");						
				// The shell may be disposed before this queued runnable runs, so the icons are
				// only set on a live shell.
				if (meetingRoomShell != null && !meetingRoomShell.isDisposed())
					meetingRoomShell.setImages(new Image[]{meetingsIcon16, meetingsIcon32});
			}
		});

	}

	/**
	 * This method clear retry attempts to ZERO.
	 */
	private void clearRetries()
	{
		retries = 0;
	}
	
	/**
	 * This method returns number of retries for re-connection.
	 * @return
	 */
	private int getNumberOfRetries()
	{
		return retries;
	}

	/**
	 * This method increases number of retries by 1. 
	 */
	private void incrementRetries()
	{
		retries++;
	}
	
	/**
	 * This method displays password dialog window. 
	 */
	private void displayPasswordDialog()
	{
		if (meetingRoomShell.isDisposed())
			return;
		// Debug log for entering in method when in FINE level.
		if (logger.isLoggable(Level.FINE))
			logger.fine("Room requires a password. Displaying password dialog");
		// Check if number of retries is not more than 3 
		if (getNumberOfRetries() <= 3) {
			AccessControlDialog acd = new AccessControlDialog(meetingRoomShell);
			if (acd.open() == 0) {
				incrementRetries();
				// if remember password is on, store in preferences
				if (acd.getRememberPassword()) {
					// The stored password is keyed by space id. handleLoginSuccess reads it back
					// on the next login. When the box is unchecked the entry is removed, so a
					// later login joins without a password.
					PreferencesUtil.storePassword(session.getSpaceId(), "RoomPassword", acd.getPassword());
				}
				else{
					PreferencesUtil.removePassword(session.getSpaceId(), "RoomPassword");
				}
				// Rejoin session
				session.rejoin(session.getUserName(), session.getUserDisplayName(), session.getUserPassword(), acd.getPassword());
			} else {
				closeMeetingWindow();
			}
		} else {
			MessageDialog passwdDialog = new MessageDialog(
					meetingRoomShell, 
					Messages.passwordDlgTitle, 
					null,
					Messages.retryAttemptsMsg, 
					MessageDialog.ERROR, 
					new String[] { Messages.action_ok },
					0);
			if (passwdDialog.open() == 0) {
				closeMeetingWindow();
			}
		}
	}
	
	/**
	 * This method displays large meeting password dialog window. 
	 */
	private void displayLargeMeetingPasswordDialog()
	{
		if (meetingRoomShell.isDisposed())
			return;
		// Debug log for entering in method when in FINE level.
		if (logger.isLoggable(Level.FINE))
			logger.fine("Room requires a password. Displaying password dialog");
		// Check if number of retries is not more than 3 
		if (getNumberOfRetries() <= 3) {
			LargeMeetingAccessControlDialog acd = new LargeMeetingAccessControlDialog(meetingRoomShell);
			if (acd.open() == 0) {
				// Same limit as displayPasswordDialog: four confirmed submissions, then the error
				// message closes the window.
				incrementRetries();
				// if remember password is on, store in preferences
				if (acd.getRememberPassword()) {
					PreferencesUtil.storePassword(session.getSpaceId(), "RoomPassword", acd.getPassword());
				}
				else{
					PreferencesUtil.removePassword(session.getSpaceId(), "RoomPassword");
				}
				// Rejoin session
				session.rejoin(session.getUserName(), session.getUserDisplayName(), session.getUserPassword(), acd.getPassword());
			} else {
				closeMeetingWindow();
			}
		} else {
			MessageDialog passwdDialog = new MessageDialog(
					meetingRoomShell, 
					Messages.passwordDlgTitle, 
					null,
					Messages.retryAttemptsMsg, 
					MessageDialog.ERROR, 
					new String[] { Messages.action_ok },
					0);
			if (passwdDialog.open() == 0) {
				closeMeetingWindow();
			}
		}
	}

	/**
	 * This method displays network lost dialog.
	 */
	private void showNetworkLostDlg() {
		Display.getDefault().asyncExec(new Runnable(){
			public void run(){
				MeetingMessageDialog dlg = new MeetingMessageDialog(meetingRoomShell,
						Messages.networkErrorDlgTitle, 
						Messages.networkLostDlgMsg,
						MessageDialog.ERROR,
						new String[]{Messages.action_ok},	// buttonLabels
						0,
						49152);
				dlg.adjustInitialLocation(0, 150);
				dlg.open();
			}
		});
	}
	
	/**
	 * This method handles a duplicate join of the same user. 
	 * Closes the current meeting window.
	 */
	private void handleDupeUserJoin()
	{
		// Debug log for entering in method when in FINER level.
		if (logger.isLoggable(Level.FINER)) {
			logger.finer("handling DuplicateUserJoin");
		}
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				MessageDialog dupeUserDialog=new MeetingMessageDialog(meetingRoomShell,
						Messages.doubleUserJoinDlgTitle,
						Messages.doubleUserJoinDlgMsg,
						MessageDialog.ERROR,
						new String[] {MeetingMessageDialog.OK}, 0,
						16384);
				dupeUserDialog.open();
				closeMeetingWindow();
			}
		});
	}

	/**
	 * This method handles correct user login.
	 * @param loginData object loginData
	 */
	private void handleLoginSuccess(Object loginData)
	{
		// Debug log for entering in method when in FINER level.
		if (logger.isLoggable(Level.FINER))
			logger.entering(RtcSessionEventsController.class.getName(), "handleLoginSuccess");

		if (loginData instanceof UserLoginContext){
			UserLoginContext context=(UserLoginContext) loginData;
			if (context.getUserEmailId() != null && session instanceof SessionImpl){
				((SessionImpl)session).setMeetingServerUserID(context.getUserEmailId());
			}
		}
		// Clear number of connections
		numberOfConnectionRetries = 0;

		// Retrieves password from preference store and join session with the password
		String spacePassword = PreferencesUtil.retrievePassword(session.getSpaceId(), "RoomPassword");
		// The stored password may be null, and joinSession then calls the no-password join.
		joinSession(spacePassword);

		// Debug log for exit
		if (logger.isLoggable(Level.FINER))
			logger.exiting(RtcSessionEventsController.class.getName(), "handleLoginSuccess");	
	}

	/**
	 * This method handles incorrect user login.
	 * Display login dialog and fetch incorrect login again.
	 */
	private void handleLoginFailed()
	{
		// Debug log for entering in method when in FINER level.
		if (logger.isLoggable(Level.FINER))
			logger.entering(RtcSessionEventsController.class.getName(), "handleLoginFailed");
		// Debug log for entering in method when in FINE level.
		if (logger.isLoggable(Level.FINE))
			logger.fine("Login failed");

		/* Launch login dialog. If the user connects, login again. Otherwise
		 * close the meeting window.
		 */
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				// The login dialog needs a live parent shell, so this stops if the window closed
				// while the runnable waited.
				if (meetingRoomShell.isDisposed())
						return;
				LoginDialog ld = new LoginDialog(meetingRoomShell);
				ld.setInitialValues(session.getHostURL(), session.getUserName());
				if (ld.open() == 0) {
					// The credentials entered are used for a new background login; cancelling
					// closes the room.
					login(ld.getUserName(), ld.getPassword());
				}
				else {
					meetingRoomShell.close();
				}
			}
		});

		// Debug log for Exit.
		if (logger.isLoggable(Level.FINER))
			logger.exiting(RtcSessionEventsController.class.getName(), "handleLoginFailed");
	}

	/**
	 * This method handles incorrect login.
	 * Display appropriate dialog window for login error.
	 */
	private void handleLoginError()
	{
		// Debug log for entering in method when in FINER level.
		if (logger.isLoggable(Level.FINER))
			logger.entering(RtcSessionEventsController.class.getName(), "handleLoginError");

		/* Set the connection broken icon and show the network error dialog.
		 */
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				setConnectionBrokenIcon();
				MessageDialog loginErrorDialog = new MessageDialog(
						meetingRoomShell, 
						Messages.networkErrorDlgTitle, 
						null,
						NLS.bind(Messages.networkErrorDlgMsg,session.getHostName()), 
						MessageDialog.WARNING, 
						new String[] {Messages.action_ok},
						0);
				loginErrorDialog.open();
			}
		});

		// Debug log for exit
		if (logger.isLoggable(Level.FINER))
			logger.exiting(RtcSessionEventsController.class.getName(), "handleLoginError");
	}

	/**
	 * This method handles user joined to Session. 
	 */
	private void handleJoined() {
		// Debug log for entering in method when in FINER level.
		if (logger.isLoggable(Level.FINER))
			logger.entering(RtcSessionEventsController.class.getName(), "handleJoined");
		
		// Steps run in this order: retries are cleared, metadata is refreshed, policies are
		// fetched, controllers are initialised, the session is stored on the shell,
		// SessionAvailable is broadcast, and only then are controllers started. UI listeners
		// therefore see initialised but not yet started controllers.
		setConnectionRegainedIcon();
		if (logger.isLoggable(Level.FINEST))
			logger.finest("Joined room successfully. Starting controllers");
		// Clear number of retries 
		clearRetries();
		if (logger.isLoggable(Level.FINER))
			logger.finer("Refreshing Meeting Meta Data");
		// Refresh Meeting Meta Data
		session.refreshMeetingMetaData(true);
		
		// Debug logging which log every time method entered when the logging level is FINER.
		// Fetching Room Policies
		if (logger.isLoggable(Level.FINER))
			logger.finer("Fetching Room Policies");
		session.fetchRoomPolicies();
	
		// Debug logging which log every time method entered when the logging level is FINER.
		if (logger.isLoggable(Level.FINER))
			logger.finer("Initting Controllers");
		// Initialize Session Controllers
		session.initControllers();
		// Debug logging which log every time method entered when the logging level is FINER.
		if (logger.isLoggable(Level.FINER))
			logger.finer("Adding Session to Shell (should trigger UI session initialization");
		// Add Session to shell data
		addSessionToShell();
		// Debug logging which log every time method entered when the logging level is FINER.
		if (logger.isLoggable(Level.FINER))
			logger.finer("Broadcasting notification that session is available");
		// Broadcasts notifications and UI session initialization starts
		 NotificationCenter.getSharedNotificationCenter().notify(meetingRoomShell, "SessionAvailable", session);
		// Debug logging which log every time method entered when the logging level is FINER.
		if (logger.isLoggable(Level.FINER))	 
			logger.finer("Starting Controllers");	 
		session.startControllers();
		
		// Debug logging which log every time method entered when the logging level is FINER.
		if (logger.isLoggable(Level.FINER))
			logger.exiting(RtcSessionEventsController.class.getName(), "handleJoined");
	}
	
	/**
	 * This method adds Session into Shell. 
	 */
	private void addSessionToShell(){
		// Synchronously run the UI event 
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				// "Session" is the shell-data key under which other UI code finds this session.
				meetingRoomShell.setData("Session", session);
			}
		});
	}

	/**
	 * This method handles a join error. 
	 * Display join meeting room error dialog and close the meeting window.
	 */
	private void handleJoinError()
	{
		// Debug log for entering in method when in FINER level.
		if (logger.isLoggable(Level.FINER))
			logger.entering(RtcSessionEventsController.class.getName(), "handleJoinError");
		
		// Clear number of retries 
		clearRetries();
		// Set Icon Broken
		setConnectionBrokenIcon();
		// syncExec blocks the calling thread until the user dismisses the error dialog and the
		// shell is closed. handleRejoinNeeded relies on this when it gives up.
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				/* Show the join meeting room error dialog, then close the meeting window.
				 */
				JoinErrorDialog joinErrorDialog = new JoinErrorDialog(meetingRoomShell);
				joinErrorDialog.open();
				meetingRoomShell.close();
			}
		});

		// Debug log for exit
		if (logger.isLoggable(Level.FINER))
			logger.exiting(RtcSessionEventsController.class.getName(), "handleJoinError");
	}
	
	/**
	 * This method handles 409 conflict Error.
	 * @param eventType The TYPE label
	 */
	private void handleAccessControlEvent(final String eventType) {
		// Debug logging which log every time method entered when the logging level is FINE.
		if (logger.isLoggable(Level.FINE))
			logger.fine("409 received: --");

		// Synchronously run the UI event 
		Display.getDefault().syncExec(new Runnable(){
			public void run(){
				if (eventType == "SessionPasswordInvalid") {
					// A wrong password was notified by the server side. Display a
					// suitable Access Control dialog.
					if(waitingDialog!=null && waitingDialog.getShell()!=null)
						// Hide dialog from view
						waitingDialog.getShell().setVisible(false);


					if(session != null){
						// Fetching value from session
						Boolean isLargeMeeting = (Boolean) session.getData("isLargeMeeting");
						// Check if meeting is large meeting or not
						if (Boolean.TRUE.equals(isLargeMeeting))
						{
							// Display Large Meeting Access Control Error Dialog
							displayLargeMeetingPasswordDialog();
						}
						else
						{
							// Display Access Control Error Dialog
							displayPasswordDialog();
						}
					}
				}
				else if (eventType == "SessionAccessForbidden") {
					MessageDialog.openError(meetingRoomShell,
							Messages.forbiddenAccessDlgTitle,
							NLS.bind(Messages.forbiddenAccessDlgMsg, session.getSpaceDisplayName()));
				}
				else if (eventType == "SessionAccessUnauthorized") {
					if(waitingDialog!=null && waitingDialog.getShell()!=null){
						// Hide dialog from view
						waitingDialog.getShell().setVisible(false);
					}

					if(session != null){
						if(session.getData("isLargeMeeting") != null){
							Boolean isLargeMeeting = (Boolean) session.getData("isLargeMeeting");
							// The null test above guards this unboxing, which would otherwise
							// throw.
							if(isLargeMeeting)
							{
								// Display Large Meeting Access Control Error Dialog
								displayLargeMeetingPasswordDialog();
							}
							else
							{
								// Display Access Control Error Dialog
								displayPasswordDialog();
							}
						}
						else
						{
						displayPasswordDialog();
					}
				}
				}
				else if (eventType == "passwordChangeSucceeded") {
					MessageDialog.openInformation(meetingRoomShell, Messages.passwordChangeSuccessDlgTitle,
							NLS.bind(Messages.passwordChangeSuccessDlgMsg, session.getSpaceDisplayName()));
				}
				else if (eventType == "passwordChangeUnauthorized") {
					MessageDialog.openError(meetingRoomShell, Messages.passwordChangeFailedDlgTitle,
							NLS.bind(Messages.passwordChangeFailedDlgMsg, session.getSpaceDisplayName()));
				}
				else if (eventType == "passwordChangeForbidden") {
					MessageDialog.openError(meetingRoomShell, Messages.forbiddenAccessDlgTitle,
							NLS.bind(Messages.forbiddenAccessDlgMsg, session.getSpaceDisplayName()));
				}
				else if (eventType == "passwordStrengthInsufficient") {
					MessageDialog.openWarning(meetingRoomShell, Messages.passwordStrengthNotEnoughDlgTitle, 
							Messages.passwordStrengthNotEnoughMsg);
				}
			}
		});

	}

	/**
	 * This method handles connection errors.
	 * @param notification Notification Notification
	 */
	private void handleConnectionError(final Notification notification) {
		// Debug log for entering in handleConnectionError method when logging level is FINE.
		if (logger.isLoggable(Level.FINE))
			logger.fine("Connection Error");

		// The caller blocks until the reconnect dialog closes. Retry (return code 0) rejoins
		// without a password even if one is stored; any other choice closes the room.
		Display.getDefault().syncExec(new Runnable(){
			public void run(){
				if (!meetingRoomShell.isDisposed()){					
					RtcControllerEvent rtcEvent;
					// The notification data must be an RtcControllerEvent, because the reconnect
					// dialog shows it.
					rtcEvent = (RtcControllerEvent)notification.getData();
					// Set connection broken icon
					setConnectionBrokenIcon();
					// Display reconnect dialog
					ReconnectDialog reconnectDlg = new ReconnectDialog(meetingRoomShell, session.getHostURL(),rtcEvent);
					int returnCode = reconnectDlg.open();
					// Check if return code is retry
					if(returnCode == 0){
						// Join to session
						joinSession(null);
					}	
					else {
						// Close join session window
						meetingRoomShell.close();
					}	
				} 

			}

		});



	}

	/**
	 * This method handles unexpected server response while staring the meeting window.
	 */
	private void handleUnexpectedServerResponse()
	{
		// Debug log for entering in method when in FINER level.
		if (logger.isLoggable(Level.FINER))
			logger.entering(RtcSessionEventsController.class.getName(), "handleUnexpectedServerResponse");
		
		// Asynchronously run UI event
		Display.getDefault().asyncExec(new Runnable(){
			public void run(){
				// Set connection broken Icon
				setConnectionBrokenIcon();
				// Check if meetingRoomShell is not disposed
				if (meetingRoomShell != null && !meetingRoomShell.isDisposed()) {
					String connectionLostTitle = Messages.reconnectingShellTitle;
					meetingRoomShell.setText(connectionLostTitle);

				}

			}});

		// Debug logging for exiting handleUnexpectedServerResponse when log level is FINER.
		if (logger.isLoggable(Level.FINER))
			logger.exiting(RtcSessionEventsController.class.getName(), "handleUnexpectedServerResponse");
	
	}

	/**
	 * This method handles broken connection and schedules a rejoin job or informs the user.
	 */
	private void handleConnectionFailed() {
		// Debug log for entering in method when in FINER level.
		if (logger.isLoggable(Level.FINER))
			logger.entering(RtcSessionEventsController.class.getName(), "handleConnectionFailed");
		
		// Set connection broken icon
		setConnectionBrokenIcon();

		if(session != null) {
			// Gets HttpClientManager and sets logged in to false
			session.getHttpClientManager().setLoggedIn(false);
		}
		// Obtains the tokenOnly preferences from bundle 
		String tokenOnly = UtilsActivator.getDefault().getPref("tokenOnly");
		// If the connectionMonitor is not null and network is available and not tokenOnly then establish the connection. 
		if (connectionMonitor != null && connectionMonitor.isNetworkAvailable() && !Boolean.parseBoolean(tokenOnly)) {
			if (logger.isLoggable(Level.SEVERE))
				logger.severe("Connection to server lost. Socket Exception thrown but networks are available.");
			// numberOfConnectionRetries rises only in the rejoin job's done listener. Counts 0 to
			// 3 each allow one more rejoin, so four rejoins run before the fourth failure lands
			// here with a count of 4 and the user is told. A LoginSuccess resets the count to 0.
			if (numberOfConnectionRetries < 4) {
				// While a rejoin job is pending or running, a repeated ConnectionFailed is dropped
				// and does not count as a retry.
				if(!reconnectJobRunning) {
					if (logger.isLoggable(Level.FINER))
						logger.finer ("Retrying connection");
					RejoinMeeting rejoinJob = new RejoinMeeting("Rejoin meeting");
					rejoinJob.setPriority(Job.SHORT);
					rejoinJob.addJobChangeListener(new JobChangeAdapter() {
						public void done(IJobChangeEvent event) {
							numberOfConnectionRetries++;
							reconnectJobRunning = false;
						}
					});
					// A 5000 ms delay means the first of the four rejoins starts five seconds
					// after the failure.
					rejoinJob.schedule(5000L);
				}
			} else {
				// Debug log for exit when in FINER level.
				if (logger.isLoggable(Level.FINER))
					logger.finer ("Connection retries failed.");
				// clear number of retries
				numberOfConnectionRetries = 0;
				Display.getDefault().asyncExec(new Runnable(){
					public void run(){
						// If in Full screen mode close pop-up in Full screen mode
						if (session.isFullScreen()) {
							MeetingMessageDialog serverUnreachableInFullScreenModeDlg = new MeetingMessageDialog(
									meetingRoomShell,
									Messages.serverUnreachableDlgTitle,
									Messages.serverUnreachableDlgMsg,
									MessageDialog.ERROR,
									new String[]{Messages.action_ok},
									0, 49152);

							if (serverUnreachableInFullScreenModeDlg.open() == 0){  	// OK
								meetingRoomShell.close();
							}

						} else {
							// Display connection error meeting room unavailable dialog
							MeetingMessageDialog msgBox=new MeetingMessageDialog(
									meetingRoomShell,
									Messages.serverUnreachableDlgTitle, 
									Messages.serverUnreachableDlgMsg,
									MessageDialog.ERROR,
									new String[]{Messages.action_ok},	// buttonLabels
									0,
									32768);
						
							if(msgBox.open() == 0)
							{
								meetingRoomShell.close();
							}
						}
					}});
			}
		} 
		// If tokenOnly is set. 
		else if (Boolean.parseBoolean(tokenOnly)) {
			if (logger.isLoggable(Level.SEVERE))
				logger.severe("Connection to server lost. Socket Exception thrown but networks are available [VPN disconnect].");
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					// Displays network error dialog in case of loss of network
					MessageDialog loginErrorDialog = new MessageDialog(
							meetingRoomShell, 
							Messages.networkErrorDlgTitle, 
							null,
							NLS.bind(Messages.networkErrorDlgMsg,session.getHostName()), 
							MessageDialog.WARNING, 
							new String[] {Messages.action_ok},
							0);
					// If Ok button is clicked from Dialog close the Meeting room
					if (loginErrorDialog.open() == 0)
						meetingRoomShell.close();
				}
			});
		}
		
		// Debug log for exit when in FINER level.
		if (logger.isLoggable(Level.FINER))
			logger.exiting(RtcSessionEventsController.class.getName(), "handleConnectionFailed");
	}

	private void handleWaitingRoomEnds()  {
		if (logger.isLoggable(Level.FINER)) {
			logger.finer("handleWaitingRoomEnds");
			logger.finer(session.getHostURL() + "/stmeetings/waitingRoomLatch.jsp?session="+session.getSpaceId());
		}

		// The hide is queued before the end dialog is created below, so the waiting dialog is out
		// of view first.
		Display.getDefault().asyncExec(new Runnable(){
			public void run() {
				// Hide dialog from view
				if(waitingDialog!=null && waitingDialog.getShell()!=null)
					waitingDialog.getShell().setVisible(false);
			}
		});

		Display.getDefault().asyncExec(new Runnable(){
			public void run() {
				
				MeetingRoomWaitingEndsDialog dlg;

				dlg = 	new MeetingRoomWaitingEndsDialog(meetingRoomShell,meetingRoomInfo, 
							new String[] {Messages.buttonClose});
				// Check if dialog is null or shell is null and returns
				if(dlg == null || dlg.getShell() == null || dlg.getShell().isDisposed())
					return;
				
				int rc = dlg.open(); 
				if (rc == 1)  // 	SWT.CANCEL
				{
					closeMeetingWindow();	

				}else if(rc == 0)
				{
					closeMeetingWindow();
				}
			}});
		
		
	}

	/**
	 * This method handles join attempts to the meeting room. 
	 */
	private void handleWaitingRoom() {
		if (logger.isLoggable(Level.FINER))
			logger.finer("handleWaitingRoom "+joinAttempts);
		// The counter is incremented before the test, so calls 1 through 5 show the waiting dialog
		// and poll the latch; the 6th call ends the wait. Nothing in this class resets
		// joinAttempts. Waiting-room polls and handleRejoinNeeded therefore draw on one shared
		// budget of MAX_REJOIN_ATTEMPTS.
		joinAttempts++;
		if (joinAttempts > MAX_REJOIN_ATTEMPTS) {
			handleWaitingRoomEnds();
		}
		else {


			Display.getDefault().asyncExec(new Runnable(){
				public void run() {
					int rc=0;
					// Only one waiting dialog exists at a time. Later polls reuse it until the
					// latch handler sets it back to null. Both the Stop Waiting result (0) and a
					// close or cancel (1) close the meeting window; any other code leaves it open.
					if(waitingDialog == null){

						waitingDialog = 	new MeetingRoomWaitingDialog(meetingRoomShell, meetingRoomInfo, new String[] {Messages.buttonStopWaiting});
						rc = waitingDialog.open(); 
						// Check if cancel or close button is clicked
						if (rc == 1) { // SWT.CANCEL
							closeMeetingWindow();
						}else if(rc == 0){
							closeMeetingWindow();
						}
					}
				}});

			Job job = new Job("waiting room api call") {
				/**
				 * This method runs a job that calls the waiting room latch api.
				 */
				protected IStatus run(IProgressMonitor monitor) {
					// Debug log every time the job is entered when logging level is FINER.
					if (logger.isLoggable(Level.FINER))
						logger.entering(RtcSessionEventsController.class.getName(), "waitngRoomJob");
					if (session != null) {
						// Debug log when logging level is FINE.
						if (logger.isLoggable(Level.FINE))
							logger.fine("Logging into Session");
						// The session's space id is appended to the request unescaped, and the GET
						// goes through the session's own HTTP client manager.
						String url = session.getHostURL() + "/stmeetings/waitingRoomLatch.jsp?sessionId="+ session.getSpaceId();
						GetMethod method = new GetMethod(url);
						session.getHttpClientManager().execMethod(method,new WaitingRoomApiHandler());

					}
					return Status.OK_STATUS;
				}
			};

			job.setPriority(Job.SHORT);
			job.schedule();
		}
	}

	/**
	 * This method handles pop-up action for End Meeting. 
	 */
	private void handleMeetingEnded() {
		// Debug log for entering in method when in FINER level.
		if (logger.isLoggable(Level.FINER))
			logger.entering(RtcSessionEventsController.class.getName(), "handleMeetingEnded");
		// Asynchronously run the event
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				// Stop Full screen mode if meeting ends
				if (session.isFullScreen()) {
					// The sender is this Runnable. Full screen is stopped before the dialog opens
					// so the dialog is not hidden behind it.
					session.getNotificationCenter().notify(this, "stopFullScreen", null);
				}
				// Pauses HttpClientManager client
				session.getHttpClientManager().pauseClient();
				// Display Pop-up dialog of Meeting ends and close meeting room dialog and window. 
				MessageDialog endMeetingDialog=new MeetingMessageDialog(meetingRoomShell,
						Messages.doubleUserJoinDlgTitle,
						Messages.endMeetingDialogText,
						MessageDialog.INFORMATION,
						new String[] { MeetingMessageDialog.OK }, 0,
						16384);
				endMeetingDialog.open();
				closeMeetingWindow();
			}
		});
		// Debug log for exit
		if (logger.isLoggable(Level.FINER))
			logger.exiting(RtcSessionEventsController.class.getName(), "handleMeetingEnded");
	}

	
	/**
	 * This method handles pop-up action for Eject room dialog. 
	 */
	private void handleUserEjected() {
		// Debug log for entering in method when in FINER level.
		if (logger.isLoggable(Level.FINER))
			logger.finer("handling user ejected");
		// Asynchronously run the UI event
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				// Stop Full screen mode if meeting ends
				if (session.isFullScreen()) {
					session.getNotificationCenter().notify(this, "stopFullScreen", null);
				}
				// Pauses HttpClientManager client
				session.getHttpClientManager().pauseClient();
				MessageDialog ejectRoomDialog = new MeetingMessageDialog(meetingRoomShell,
						Messages.doubleUserJoinDlgTitle,
						Messages.ejectUserDialogText,
						MessageDialog.INFORMATION,
						new String[] { MeetingMessageDialog.OK }, 0,
						16384);

				ejectRoomDialog.open();
				closeMeetingWindow();
			}
		});

	}

	
	/**
	 * This method handles pop-up action for Meeting Unavailable dialog. 
	 */
	private void handleUserRecentlyEjected() {
		// Debug log for entering in method when in FINER level.
		if (logger.isLoggable(Level.FINER))
			logger.finer("handling user recently ejected");
		// Asynchronously run the UI event
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				// Display Meeting Room Unavailable dialog and close meeting window
				MeetingRoomUnavailableDialog meetingUnavailableDialog = new MeetingRoomUnavailableDialog(meetingRoomShell,meetingRoomInfo,
						new String[] { Messages.action_ok });

				meetingUnavailableDialog.open();
				meetingRoomShell.close();
			}

		});

	}

	/**
	 * This method handles rejoin requests, giving up after MAX_REJOIN_ATTEMPTS.
	 * 
	 */
	private void handleRejoinNeeded() {
		// Debug log for entering in method when in FINER level.
		if (logger.isLoggable(Level.FINER))
			logger.finer("handling rejoin needed");
		// joinAttempts are less than MAX_REJOIN_ATTEMPTS
		if (joinAttempts < MAX_REJOIN_ATTEMPTS) {
			joinAttempts++;
			session.rejoin(session.getUserName(), session.getUserDisplayName(), session.getUserPassword(), session.getSpacePassword());
		} else   {
			// Resets the password retry count before the join error dialog closes the room.
			clearRetries();
			handleJoinError();
		}
	}
		
	private void handlePasswordStrengthError(final Notification notification) 
	{
		if (logger.isLoggable(Level.FINER))
			logger.finer("handling password strength error");
		// The notification data must be a String or null; other types fail this cast. Null and ""
		// are skipped with no dialog.
		String notifyData = (String) notification.getData();
		
		// Skip null or empty JSON strings
		if (notifyData != null && !notifyData.equals("") )
		{
			try {
				// A parse failure is caught and the user sees nothing.
				JSONObject jObj = JSONObject.parse(notifyData);
				handlePasswordStrengthErrors(jObj);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	

	/**
	 * Handle password strength errors
	 * @param jObj
	 */
	@SuppressWarnings("unchecked")
	private void handlePasswordStrengthErrors(JSONObject jObj)
	{
		// Debug log for entering in method when in FINER level.
		if (logger.isLoggable(Level.FINER))
			logger.entering(RtcSessionEventsController.class.getName(), "handlePasswordStrengthErrors", jObj);
		
		if ( jObj != null && jObj.containsKey("meetingroomcenter.passwords") )
		{
			// Based on the password error, create error message and UI
			int errCode;
			// Check if obj is instance of Long
			if (jObj.get("meetingroomcenter.passwords") instanceof Long)
				errCode = ((Long) jObj.get("meetingroomcenter.passwords")).intValue();
			else	// Obj is not instance of Long
				errCode = ((Integer) jObj.get("meetingroomcenter.passwords")).intValue();
			// Asynchronously run the UI event
			final int errorType =errCode;
			Display.getDefault().asyncExec(new Runnable() {
				/**
				 * @see java.lang.Runnable#run()
				 */
				public void run() {
					// Code 1 selects the required-password message; every other code selects the
					// strength message.
					if( errorType == 1){
						// Display error in case of required password errors
						MessageDialog.openError(meetingRoomShell, Messages.errPwdInvalidTitle, 
								Messages.errPwdFailureRequired);
					}
					else{
						// Display error in case of password strength errors
						MessageDialog.openError(meetingRoomShell, Messages.errPwdInvalidTitle, 
								Messages.errPwdFailureStrong);
					}
				}});
		}
		// Debug log for exit
		if (logger.isLoggable(Level.FINER))
			logger.exiting(RtcSessionEventsController.class.getName(), "handlePasswordStrengthErrors");
	}
	
	/**
	 * This method informs the user that a permission was removed.
	 */
	private void handlePermissionRemoved() {
		
		// On Linux in full screen the notice is skipped altogether and nothing else is shown.
		boolean isRunningFullScreen=false;
		//  If Linux OS and Running Full Screen, skip the dialog
		if(OSUtils.isLinux() && session.isFullScreen()) {
			isRunningFullScreen = true;
		} 
			
		if (!isRunningFullScreen) {
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					// Inform the user permission removed.
					MeetingMessageDialog dlg = new MeetingMessageDialog(meetingRoomShell,
						Messages.dialog_remove_permission_title,
						Messages.dialog_remove_permission_message,
						MessageDialog.WARNING,
						new String[]{MeetingMessageDialog.OK},
						0,
						16384);
					dlg.open();
				}
			});	
		}		
	}

	private void handleRoomInfoRefreshed() {
	}
	
	private void handleNetworkAvailable() {
		if (logger.isLoggable(Level.FINEST))
			logger.finest("Network is available");
		RejoinMeeting rejoinJob = new RejoinMeeting("Rejoin");
		rejoinJob.setPriority(Job.SHORT);
		rejoinJob.addJobChangeListener(new JobChangeAdapter() {
			public void done(IJobChangeEvent event) {
				reconnectJobRunning = false;
			}
		});
		// Unlike the ConnectionFailed path, this rejoin is not checked against reconnectJobRunning
		// and does not count toward the four retries. It starts after a 10000 ms delay.
		rejoinJob.schedule(10000L);
	}
	
	private void handleNetworkNotAvailable() {
		if (logger.isLoggable(Level.FINE))
			logger.fine("Network connection lost. About to show error dialog.");
		setConnectionBrokenIcon();
		showNetworkLostDlg();
		((SessionImpl)session).clearConnectionState();
	}
	
	/**
	 * This method adds listeners for various calls to the session. These listeners
	 * will be notified if the specified notification is broadcasted.
	 */
	private void addSessionListeners(){
		
		// Listeners are added in the constructor and not removed in this class. Two controllers on
		// one session would react twice to each notification.
		session.getNotificationCenter().addNotificationListener("DuplicateUserJoin",
				new NotificationListener() {
					public void notification(Notification notification) {
						handleDupeUserJoin();
					}
				});


		session.getNotificationCenter().addNotificationListener("LoginSuccess",
				new NotificationListener() {
					public void notification(Notification notification) {
						handleLoginSuccess(notification.getData());
					}
				});

		session.getNotificationCenter().addNotificationListener("LoginFailed",
				new NotificationListener() {
					public void notification(Notification notification) {
						handleLoginFailed();
					}
				});

		session.getNotificationCenter().addNotificationListener("LoginError",
				new NotificationListener() {
					public void notification(Notification notification) {
						handleLoginError();
					}
				});

		session.getNotificationCenter().addNotificationListener("Joined",
				new NotificationListener() {
					public void notification(Notification notification) {
						handleJoined();
					}
				});

		session.getNotificationCenter().addNotificationListener("JoinError",
				new NotificationListener() {
					public void notification(Notification notification) {
						handleJoinError();
					}
				});

		session.getNotificationCenter().addNotificationListener("SessionAccessForbidden",
				new NotificationListener() {
					public void notification(Notification notification) {
						// The notification type selects the branch inside
						// handleAccessControlEvent, so the registered name must match the literal
						// tested there.
						handleAccessControlEvent(notification.getType());
					}
				});

		session.getNotificationCenter().addNotificationListener("SessionAccessUnauthorized",
				new NotificationListener() {
					public void notification(Notification notification) {
						handleAccessControlEvent(notification.getType());
					}
				});
				
		session.getNotificationCenter().addNotificationListener("UpdateError",
				new NotificationListener() {
					public void notification(Notification notification) {
						handleConnectionError(notification);
					}
				});
		
   		session.getNotificationCenter().addNotificationListener("TryingReconnection",
				new NotificationListener() {
					public void notification(Notification notification) {
						handleUnexpectedServerResponse();
					}
				});
		
		// Broadcast notification when connection broken and Session failed
		session.getNotificationCenter().addNotificationListener("ConnectionFailed",
				new NotificationListener() {
					public void notification(Notification notification) {
						handleConnectionFailed();
					}
				});
		
		session.getNotificationCenter().addNotificationListener("SessionManagedAccessForbidden",
				new NotificationListener() {
					public void notification(Notification notification) {
						// A managed-access refusal is treated as waiting-room entry, which polls
						// the latch.
						handleWaitingRoom();
					}
				});
		
		session.getNotificationCenter().addNotificationListener("UserEjected",
				new NotificationListener() {
					public void notification(Notification notification) {
						handleUserEjected();
					}
				});
		
		session.getNotificationCenter().addNotificationListener("MeetingEnded",
				new NotificationListener() {
					public void notification(Notification notification) {
						handleMeetingEnded();
					}
				});


		session.getNotificationCenter().addNotificationListener("SessionRecentlyEjected",
				new NotificationListener() {
					public void notification(Notification notification) {
						handleUserRecentlyEjected();
					}
				});

		session.getNotificationCenter().addNotificationListener("RejoinNeeded",
				new NotificationListener() {
					public void notification(Notification notification) {
						handleRejoinNeeded();
					}
				});
		
		session.getNotificationCenter().addNotificationListener("passwordChangeSucceeded",
				new NotificationListener() {
					public void notification(Notification notification) {
						handleAccessControlEvent(notification.getType());
					}
				});
				
		session.getNotificationCenter().addNotificationListener("passwordChangeUnauthorized",
				new NotificationListener() {
					public void notification(Notification notification) {
						handleAccessControlEvent(notification.getType());
					}
				});
		
		session.getNotificationCenter().addNotificationListener("passwordChangeForbidden",
				new NotificationListener() {
					public void notification(Notification notification) {
						handleAccessControlEvent(notification.getType());
					}
				});
		
		session.getNotificationCenter().addNotificationListener("passwordStrengthInsufficient",
				new NotificationListener() {
					public void notification(Notification notification) {
						handlePasswordStrengthError(notification);
					}
				});
		
		session.getNotificationCenter().addNotificationListener("permissionRemoved",
				new NotificationListener() {
					public void notification(Notification notification) {
						handlePermissionRemoved();
					}
				});
		
		session.getNotificationCenter().addNotificationListener("roomInfoRefreshed",
				new NotificationListener() {
					public void notification(Notification notification) {
						handleRoomInfoRefreshed();
					}
				});

		session.getNotificationCenter().addNotificationListener("NetworkAvailable",
				new NotificationListener() {
					public void notification(Notification notification) {
						handleNetworkAvailable();
					}
				});
		
		session.getNotificationCenter().addNotificationListener("NetworkUnavailable",
				new NotificationListener() {
					public void notification(Notification notification) {
						handleNetworkNotAvailable();
					}
				});
		
		// NOTE: We only pop-up the large meeting pop-up dialog when a certain number of users join the meeting. Note that
		// the meeting participant # is dynamic. Therefore, we do not have a set number to trigger off. 
		// Therefore, we listen for the meeting participant number to change, and if it is bigger than the threshold,
		// we pop-up the large meeting dialog. 
		session.getNotificationCenter().addNotificationListener("participantNumChanged", new NotificationListener() {
			@Override
			public void notification(Notification notification) {
				// Make sure the object we are using is of Type Integer.
				if (notification.getData() instanceof Integer) {
					// Obtain the meeting participant #.
					int userNum = ((Integer)(notification.getData())).intValue();
					// The count is stored before the threshold checks, whether or not either
					// threshold is crossed.
					session.setActiveUserCount(userNum);
					long lgMtgThresh = UIUtils.lgMtgThreshold(meetingRoomInfo);
					// A threshold of 0 turns the large-meeting check off. With a threshold of 100,
					// a count of 101 triggers it and 100 does not. Once the session is optimised
					// for large meetings, nothing here runs.
					if (lgMtgThresh != 0 && userNum > lgMtgThresh && !session.getOptimizeForLargeMeeting()) {
						// Check if the notification hasn't yet ever been shown.
						if (session.getData("largeMeetingNotification") == null) {
							Display.getDefault().asyncExec(new Runnable() {
								@Override
								public void run() {
									// Display the dialog. 
									MeetingMessageDialog lgMtgdlg= new MeetingMessageDialog(meetingRoomShell,
											Messages.largeMeetingDialogTitle, 
											MeetingsUIPlugin.getDefault().getImage("ImageMeetingsIcon16"),
											NLS.bind (Messages.largeMeetingAttention, lgMtgThresh),
											MessageDialog.WARNING, 
											new String[]{MeetingMessageDialog.OK},
											0, 16384);
									if (lgMtgdlg.open() == 0) { // ok button is  the 0th index.
										lgMtgdlg.close();
									}
								}
							});
							// Store in session that we have shown this notification once already.
							session.setData("largeMeetingNotification", "displayed");
						}

						// Mark the space as a large meeting
						final Map<String, String> updates = 
								new LinkedHashMap<String,String>(1);
						// Unlike the dialog, this update is not guarded by the flag. Every count
						// change above the threshold schedules another editSpaceDetails call until
						// the session reports it is optimised for large meetings.
						updates.put("largeMeetings", "true");

						Job job = new Job("updatebasicchanges") {
							protected IStatus run(IProgressMonitor monitor) {
								// Only perform the update if there is something to perform.
								if (!updates.isEmpty())
									session.editSpaceDetails(updates);
								return Status.OK_STATUS;
							}
						};

						// A system job is kept out of the progress UI.
						job.setSystem(true);
						job.schedule();
					}

					long appShareThresh = UIUtils.appShareAutoDisableThreshold(meetingRoomInfo);
					PermissionsController permissionController = (PermissionsController) session.getController("permissionsController");
					boolean isPresenter = permissionController.isPresenter(session.getUserName());
					// A threshold of 0 turns the check off. Only the presenter gets
					// forceStopSharing, with the threshold as the data. Every count change above
					// it sends the notification again.
					if (appShareThresh!=0 && userNum > appShareThresh && isPresenter) {
						session.getNotificationCenter().notify(this, "forceStopSharing", appShareThresh);
					}
				}
			}
		});
	}

	/**
	 * This job class rejoins the meeting.
	 */
	class RejoinMeeting extends Job {

		public RejoinMeeting(String name) {
			super(name);
			// The flag is raised as soon as the job is built, before schedule(), so a
			// ConnectionFailed that arrives during the start delay sees it set and does not queue
			// a second rejoin. Only the done listeners added by callers lower it again.
			reconnectJobRunning = true;
		}

		@Override
		protected IStatus run(IProgressMonitor monitor) {
			// login() only schedules another job, so this job, and its done listener, finishes as
			// soon as the login is queued. reconnectJobRunning is therefore cleared before the
			// login result is known, not after it.
			if (session != null) {
				((SessionImpl)session).clearConnectionState();
				login();
			}
			return Status.OK_STATUS;
		}

	}

	/**
	 * This class is responsible for handling waiting room api call after waiting room latch timer ends.
	 */
	class WaitingRoomApiHandler implements ResponseHandler {

		public void processResponse(int responseCode, HttpMethod method){
			logger.finer("waiting room api processed");

			// Only an HTTP 200 from the latch call leads to a join without a password. Any other
			// status leaves the waiting dialog showing and nothing is retried from here.
			if(responseCode == HttpStatus.SC_OK) {
				logger.finer("waiting room api processed");

				Display.getDefault().asyncExec(new Runnable(){
					public void run() {
						// hide dialog from view
						if(waitingDialog!=null && waitingDialog.getShell()!=null)
							waitingDialog.getShell().setVisible(false);

						// Clearing the field lets the next SessionManagedAccessForbidden build a
						// fresh waiting dialog instead of reusing the hidden one.
						waitingDialog = null;
						session.join();	
					}
				});

			}

		}

	}
}
