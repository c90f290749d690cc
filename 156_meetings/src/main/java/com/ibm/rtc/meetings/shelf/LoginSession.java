/*
 * Tracks one session's login to one meeting server by reacting to login notifications and keeping
 * the logged-in flag, policy controller and room count that other code reads. setSession must be
 * called before notifications arrive, because the notification handling and the retry path use the
 * session. A LoginFailed notification opens a retry dialog on the display thread, and a background
 * Job then retries the login with the entered credentials. ConnectionFailed and LoginError show a
 * network error and end as logged out. LoginSuccess stores the login context, loads the policy and
 * counts the rooms chaired by the user. Changes to the shelf view are queued on the display thread
 * with asyncExec.
 */
package com.ibm.rtc.meetings.shelf;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.rtc.meetings.servers.MeetingServersMgr;
import com.ibm.rtc.meetings.shelf.strings.LogMessages;
import com.ibm.rtc.meetings.shelf.strings.Messages;
import com.ibm.rtc.meetings.shelf.ui.dialogs.ErrorDialogWithDetails;
import com.ibm.rtc.meetings.shelf.utilities.IShelfSessionLoginListener;
import com.ibm.rtc.meetings.shelf.utilities.ShelfSession;
import com.ibm.rtc.meetings.ui.dialogs.LoginDialog;
import com.ibm.rtc.meetings.util.MeetingServerConfig;
import com.ibm.rtc.meetings.util.ShelfMeeting;
import com.ibm.rtccore.connection.UserLoginContext;
import com.ibm.rtccore.notificationcenter.Notification;
import com.ibm.rtccore.notificationcenter.NotificationAdapter;

import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/*******************************************************************************
 * A LoginSession instance is used to keep track of a single login session to
 * a single Meeting server
 *******************************************************************************/
public class LoginSession extends NotificationAdapter {

    private static final Logger logger = Logger.getLogger(LoginSession.class.getName());

	/**
	 * Becomes true only after a LoginSuccess whose session passes the rooms API check;
	 * finishLogout, a failed API check or setLoggedIn clears it.
	 */
	private boolean isLoggedIn = false;

	/**
	 * One-shot callback: it hears the login outcome once, from LoginSuccess handling or from
	 * finishLogout, and is then set to null so it fires at most once per registration.
	 */
	private IShelfSessionLoginListener listener = null;

	/**
	 * Must be set through setSession before any notification arrives, since notification and
	 * handleLoginFailed dereference it.
	 */
	private ShelfSession session;

	// -1 until the rooms have been counted after a successful login
	private int numberOfRoomsCreated = -1;

	/**
	 * The shared PolicyController when this is the default shelf session, or a new one for any
	 * other session; null until the first compatible LoginSuccess.
	 */
	private PolicyController policyc = null;

	/**
	 * True from when the retry login dialog is queued until it closes, so further LoginFailed
	 * notifications don't open a second dialog.
	 */
	private volatile boolean isLoginDialogOpen = false;

	// Respond when login event
	@Override
	public void notification(Notification notification) {
		//check to see if the login failed
		if (notification.getType().equals("LoginFailed") ||
				notification.getType().equals("ConnectionFailed") ||
				notification.getType().equals("LoginError")) {

			// The three failure types share one log path; an Integer payload is logged with the
			// type, and any other payload logs only the type.
			if (logger.isLoggable(Level.INFO)) {
				if (notification.getData() instanceof Integer) {
					Integer data = (Integer)notification.getData();
					logger.log(Level.INFO, NLS.bind(LogMessages.info_loginEventReceivedStatus, notification.getType(), data.toString()));
				} else {
					logger.log(Level.INFO, NLS.bind(LogMessages.info_loginEventReceived, notification.getType()));
				}
			}

			// Only LoginFailed offers a retry dialog; ConnectionFailed and LoginError show a
			// network error naming the server and end as logged out at once.
			if (notification.getType().equals("LoginFailed"))
			{
				handleLoginFailed(session);
			}
			else
			{
				MeetingShelfController.getDefault().showErrorMessage(Messages.networkConnectionDlgTitle,
						NLS.bind(Messages.networkConnectionDlgMsg, session.getCurrentServerName()));
				finishLogout();
			}

		} else if (notification.getType().equals("LoginSuccess")) {
			if (logger.isLoggable(Level.INFO)) {
				logger.log(Level.INFO, NLS.bind(LogMessages.info_loginEventReceived, notification.getType()));
			}
			
			//extract the user login context and save it in the session for
			//later access
			final UserLoginContext data = (UserLoginContext) notification
					.getData();
			// The context is stored for later access whether or not the rooms API check below
			// passes.
			session.setUserLoginContext(data);
			if (session.checkRoomsAPICompatibility()) {
				// The count starts at 0 here, replacing the -1 not-yet-counted marker, even when
				// the policy allows no rooms and the counting loop is skipped.
				numberOfRoomsCreated = 0;
				if (session == MeetingShelfController.getDefault().getShelfSession())
				{
					policyc = PolicyController.getDefault();
				} else {
					policyc = new PolicyController();
				}
				// The policy has to be loaded before getMaxNumberOfRooms is read below.
				policyc.getPolicy(session);
				isLoggedIn = true;
				
				//find out how many meetings we have for this server
				if (policyc.getMaxNumberOfRooms() > 0) {
					JSONArray rooms = session.getMyRooms();
	
					if (rooms != null) {
	
						Iterator iter = rooms.iterator();
	
						while (iter.hasNext()) {
							JSONObject room = (JSONObject) iter.next();
							ShelfMeeting m = new ShelfMeeting();
	
							// Rooms that fillMeeting rejects are skipped, and of the rest only
							// those whose chair id equals this session's user name are counted;
							// for example, 5 rooms returned with 3 chaired by the user gives a
							// count of 3.
							if (JsonReader.fillMeeting(m, room, null, null, null, null, null) == true) {
								//filter out meetings that don't belong to this user.
								if (m.getChairMeetingServerId().equals(session.getCurrentServerUserName())) {
									numberOfRoomsCreated++;
								}
							}
						}
					}
				}
			} else {
				// An incompatible rooms API leaves the session unusable, and the listener below is
				// told false.
				isLoggedIn = false;
			}
			
			if (listener != null)
			{
				listener.login(isLoggedIn);
				listener = null;
			}

		}

		// Copied to a final local so the anonymous Runnable can read it.
		final Notification thisnotification = notification;
		// The Runnable reads isLoggedIn when it runs on the display thread, not when it is queued.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				// Failure types were handled above, so they take no UI action here.
				if (thisnotification.getType().equals("LoginFailed") ||
					thisnotification.getType().equals("LoginError") ||				
					thisnotification.getType().equals("ConnectionFailed")) {
					//nothing to do yet
				} else if (thisnotification.getType().equals("LoginSuccess")) {

					//update the UI after the login
					if (session == MeetingShelfController.getDefault()
							.getShelfSession() && MeetingShelfController
							.getDefault().getMeetingsShelf() != null) {
						// we are logged into the default server
						MeetingShelfController.getDefault().getMeetingsShelf()
								.meetingServerUsable(isLoggedIn);
					}
				} else if (thisnotification.getType().equals("SessionAccessForbidden")) {

					// SessionAccessForbidden only gets this message; isLoggedIn and the listener
					// stay as they are.
					MeetingShelfController.getDefault()
							.showErrorMessage(Messages.errUnauthorizedTitle,
									Messages.errUnauthorizedMsg);

				}
			}
		});
	}

	/**
	 * Clears the logged-in flag and, when this is the default session and the shelf view exists,
	 * marks the server unusable in the view. It then reports false once to any pending listener.
	 * Called for connection errors and when the retry dialog is cancelled.
	 */
	private void finishLogout() {
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(LoginSession.class.getName(), "finishLogout");
		}
		isLoggedIn = false;
		// update the UI when an asynchronous logout occurs
		if (session == MeetingShelfController.getDefault().getShelfSession()
				&& MeetingShelfController.getDefault().getMeetingsShelf() != null) {
			// we are logged into the default server
			MeetingShelfController.getDefault().getMeetingsShelf()
					.meetingServerUsable(isLoggedIn);
		}
		if (listener != null) {
			listener.login(isLoggedIn);
			listener = null;
		}
		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(LoginSession.class.getName(), "finishLogout");
		}
	}

	public boolean isLoggedIn() {
		return isLoggedIn;
	}
	

	public void setLoggedIn (boolean isLoggedIn) {
		this.isLoggedIn = isLoggedIn;
	}
	

	
	public void setListener(IShelfSessionLoginListener listener) {
		this.listener = listener;
	}

	public IShelfSessionLoginListener getListener () {
		return listener;
	}

	public void setSession (ShelfSession session) {
		this.session = session;
	}
	

	/**
	 * Returns -1 until a compatible LoginSuccess, then the counted rooms adjusted by the inc and
	 * dec calls.
	 */
	public int getNumberOfRoomsForUser () {
		return numberOfRoomsCreated;
	}


	public void incNumberOfRoomsForUser () {
		numberOfRoomsCreated++;
	}
	
	public void decNumberOfRoomsForUser() {
		numberOfRoomsCreated--;
	}
	

	public PolicyController getPolicyController () {
		return policyc;
	}
	
	/**
	 * Parents the dialog on the shelf view's shell when the view exists, or on the active shell
	 * otherwise, and returns the dialog's open() result.
	 */
	private int showConfirmDialog (String title, String msg, String details) {
	    Shell shell;
	    if (MeetingShelfController.getDefault().getMeetingsShelf() != null) {
	        shell = MeetingShelfController.getDefault().getMeetingsShelf().getViewSite().getShell();
	    } else {
	        shell = Display.getDefault().getActiveShell();
	    }
        ErrorDialogWithDetails errorDialog = new ErrorDialogWithDetails(shell, title, null, msg, 4, details);
        return errorDialog.open();
	}
	
    /**
     * The synchronized check-and-set lets only the first of several overlapping LoginFailed
     * notifications queue a dialog; later ones return until that dialog closes.
     */
    private void handleLoginFailed(final ShelfSession session) {

        // Display a login dialog.
        synchronized (this) {
            if (isLoginDialogOpen)
                return;
            isLoginDialogOpen = true;
        }

        Display.getDefault().asyncExec(new Runnable() {

            public void run() {

                // The dialog is built inside the Runnable so it is created on the display thread,
                // as SWT requires.
                Shell shell = Display.getDefault().getActiveShell();
                final LoginDialog loginDialog = new LoginDialog(shell);
                String user = session.getCurrentServerUserName();

                // if configured so, prefill the dialog with the login user name of the server configuration
                if (MeetingsPlugin.getDefault().getPrefAsBoolean("loginDialogUserEnteredName")) {
                    MeetingServerConfig config = session.getMeetingServerConfig();
                    if (config != null) {
                        user = config.getLoginUserName();
                    }
                }
                loginDialog.setInitialValues(session.getCurrentServerName(), user);
                isLoginDialogOpen = true;
                // open() blocks until the user closes the dialog, and only then is the flag
                // cleared, so a new failure can open another dialog.
                int loginDialogResult = loginDialog.open();
                isLoginDialogOpen = false;

                //Try the login again.
                if (loginDialogResult == IDialogConstants.OK_ID) {
                    // The retry runs in a system Job, off the UI thread, so the login call does
                    // not block the display.
                    Job job = new Job("tryloginagain") {
                        protected IStatus run(IProgressMonitor monitor) {

                            MeetingServersMgr instance = MeetingServersMgr.getInstance();
                            // Looks up the config by the session's server id in the manager's map,
                            // which may be a different object from the session's own config.
                            MeetingServerConfig config = instance.getAllServerCommunities().get(session.getCurrentServerID());

                            // Get the username and password from the dialog and store the credentials for the object.
                            if (config != null) {
                                // For custom-credential configs, the entered name and password go
                                // to the manager along with the plugin preference store.
                                if (config.useCustomCredentials()) {
                                    instance.setCredentials(config, MeetingsPlugin.getDefault().getPreferenceStore(),
                                            session.getCurrentServerID(), loginDialog.getUserName(), loginDialog.getPassword());
                                } else {
                                    // Temporary credentials are set only when the manager's config
                                    // is the same object the session uses; the session then logs
                                    // in with the entered values either way.
                                    if (config == session.getMeetingServerConfig()) {
                                        config.setTemporaryCredentials(loginDialog.getUserName(), loginDialog.getPassword());
                                    }
                                    // Use the login id and password entered
                                    session.loginSession(loginDialog.getUserName(), loginDialog.getPassword());
                                }
                            } else {
                                // Just set the temporary credentials for the session config
                                if (session.getMeetingServerConfig() != null) {
                                    session.getMeetingServerConfig().setTemporaryCredentials(loginDialog.getUserName(), loginDialog.getPassword());
                                }
                                // Use the login id and password entered
                                session.loginSession(loginDialog.getUserName(), loginDialog.getPassword());
                            }
                            // The Job reports OK without reading the outcome of the login call.
                            return Status.OK_STATUS;
                        }
                    };

                    job.setSystem(true);
                    job.schedule();

                } else {
                    // Cancelling the dialog shows a login error for this server and ends as logged
                    // out.
                    MeetingShelfController.getDefault().showErrorMessage(Messages.login_error_title,
                            NLS.bind(Messages.login_error_message, session.getCurrentServerName()));
                    finishLogout();
                }

            }

        });

    }

}
