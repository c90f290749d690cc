package com.ibm.rtc.meetings.ui;

import com.ibm.collaboration.realtime.ui.UiPlugin;
import com.ibm.rcp.managedsettings.ManagedSettingsScope;
import com.ibm.rcp.managedsettings.preferences.ManagedSettingsPreferences;
import com.ibm.rcp.platform.PersonalityPlatform;
import com.ibm.rtc.meetings.connection.utils.ConnectionManager;
import com.ibm.rtc.meetings.core.Controller;
import com.ibm.rtc.meetings.core.IInitialize;
import com.ibm.rtc.meetings.core.Session;
import com.ibm.rtc.meetings.core.SessionImpl;
import com.ibm.rtc.meetings.services.ServiceDescriptor;
import com.ibm.rtc.meetings.ui.dialogs.MeetingStartUpDialog;
import com.ibm.rtc.meetings.ui.utils.UIUtils;
import com.ibm.rtc.meetings.util.MeetingRoomInfo;
import com.ibm.rtccore.notificationcenter.NotificationCenter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * SessionWrapper
 * 
 * Wraps a meeting session that holds information about an individual meeting
 */
public class SessionWrapper {

	/**
	 * Order in both constructors: controllers are added, then services are registered, then
	 * session.init() runs with both already present on the session.
	 */
	private final Logger logger = Logger.getLogger(SessionWrapper.class
			.getName());
	public static final String SESSION = "Session";

	public static final String DEFAULT_MEETINGS_PERSPECTIVE = "com.ibm.rtc.meetings.next.meetingwindow.meetingperspective";
	public static final String MEETINGS_PERSONALITY = "com.ibm.rtc.meetings.next.meetingwindow.nextpersonality";

	private Session session = null;
	private Shell shell = null;
	
	private SessionManager sessionManager = SessionManager
			.getSharedSessionManager();

	private MeetingsCommunityAdapter connectionMonitor = null;
	private MeetingRoomInfo meetingRoomInfo = null;
	private RtcSessionEventsController rtcEventsController = null;

	/**
	 * Constructs new SessionWrapper object
	 * 
	 * @param meetingServer
	 *            meeting server
	 * @param hostName
	 *            hostname of a meeting space
	 * @param spaceId
	 *            id of a meeting space
	 * @param roomName
	 *            name of a meeting room
	 * @param roomDisplayName
	 *            display name of a meeting room
	 * @param userName
	 *            user name
	 * @param userDisplayName
	 *            display name of a user
	 * @param connectionURL
	 *            connection URL
	 */
	public SessionWrapper(String meetingServer, String hostName, String spaceId,
			String roomName, String roomDisplayName, String userName,
			String userDisplayName, String connectionURL) {
		if (logger.isLoggable(Level.FINER))
			logger.finer("Creating new SessionWrapper(" + hostName + "," //$NON-NLS-1$ //$NON-NLS-2$
					+ spaceId + "," + roomDisplayName + "," + userName + ","
					+ userDisplayName + ")"); //$NON-NLS-1$ //$NON-NLS-2$

		// The connection manager comes from the shared cache, so wrappers for the same space id
		// share one instance.
		ConnectionManager connectionManager = SessionManager.getSharedSessionManager()
		.getConnectionManagerForSession(spaceId);	

		session = new SessionImpl(meetingServer, hostName, spaceId, roomName,
				roomDisplayName, userName, userDisplayName, connectionURL, connectionManager);
		// Controllers load before services and before init.
		loadControllers();
		loadServices();
		session.init();
    }
	
	/**
	 * Constructs new SessionWrapper object
	 * 
	 * @param meetingRoomInfo
	 *            meeting room info
	 */
	public SessionWrapper(MeetingRoomInfo meetingRoomInfo) {
		if (logger.isLoggable(Level.FINER))
			logger.finer("Creating new SessionWrapper(" + meetingRoomInfo.meetingServerHostName + "," //$NON-NLS-1$ //$NON-NLS-2$
					+ meetingRoomInfo.roomName + "," + meetingRoomInfo.roomDisplayName + "," 
					+ meetingRoomInfo.userName+","+ meetingRoomInfo.userDisplayName + ")"); //$NON-NLS-1$ //$NON-NLS-2$

		this.meetingRoomInfo =meetingRoomInfo;
		ConnectionManager connectionManager = SessionManager.getSharedSessionManager()
				.getConnectionManagerForSession(meetingRoomInfo.normalizedSpaceId);
		session = new SessionImpl(meetingRoomInfo,  connectionManager);
		
		loadControllers();
		loadServices();
		session.init();
	}

	/**
	 * Returns Meeting Room window
	 * 
	 * @return meeting room window
	 */
	public Shell getShell() {
		return shell;
	}

	/**
	 * Returns preference if we want to hide the participant list by default
	 * during the meeting
	 * 
	 * @return true if we want to hide participant list
	 */
	public boolean getShowPL() {
		return UiPlugin.getDefault().getPrefAsBoolean(
				"hidePL");
	}

	/**
	 * Closes session, frees up resources and removes session listeners
	 */
	public void close() {
		// The null checks and the reset of session at the end let close() run more than once. A
		// repeated call skips dispose, notify and leave.
		if (connectionMonitor != null) {
			connectionMonitor.dispose();
			connectionMonitor = null;
		}

		// remove this session from the session manager
		if (sessionManager != null) {
			// The session is removed from the manager before it is announced and left. During
			// shutdown the manager's snapshot loop is what triggers this removal.
			sessionManager.removeSession(this);
		}
		
        if (session!= null && session.getNotificationCenter()!=null) {
            session.getNotificationCenter().notify(this, "aboutToLeaveSession", session.getSpaceId());
        }

		// clean up all associated listeners and controllers
		if (shell != null && !shell.isDisposed()) {
			// set the data attribute for the shell to null (Controllers/Dialogs
			// (that were rendered with this meeting room
			// should have their session set to null
			shell.setData(SESSION, null);
		}

		// Listeners registered with the shell as their source are dropped, even when the shell is
		// already disposed.
		if (NotificationCenter.getSharedNotificationCenter()!=null) {
			NotificationCenter.getSharedNotificationCenter().removeAllListenersForSource(shell);
		}

		if(session != null)
			session.leave();

		rtcEventsController = null;
		session = null;
		
	}

	/**
	 * Opens the meeting window for this session
	 */
	public Shell createMeetingWindow(String title) {
		if (logger.isLoggable(Level.FINE))
			logger.fine("Creating meeting window for session -- " //$NON-NLS-1$
					+ session.getSpaceId());

		IWorkbenchWindow workbenchWindow = null;

		// decide if we want to hide or show the telephony controls
		boolean isTelephonyUIHidden = false;

		// The preference defaults to false when it is not set.
		isTelephonyUIHidden = Platform.getPreferencesService().getBoolean(
				"com.ibm.collaboration.realtime.telephony.ui",
				"hideTelephonyUI",
				false,
				null);

        // Hide AV/Synchro music based on server type
        if (!isTelephonyUIHidden) {
            // If the preference does not already hide telephony, it is still hidden for cloud
            // rooms when the policy check returns false.
            if (meetingRoomInfo != null && meetingRoomInfo.isCloud()) {
                if (!UIUtils.isSCMVPolicyEnabled()) {
                        isTelephonyUIHidden = true;
                }
            }        
        }
        // The flag is written into managed settings as the hide state of the video shelf panel.
        handleHideAV(isTelephonyUIHidden);

		Object placeholder = null;

		// Hack to get the session passed into newly opened windows
		// set the Session o Display data so newly opened windows can access the
		// correct session
		Display.getDefault().setData(SessionWrapper.SESSION, session);
		workbenchWindow = PersonalityPlatform.openWorkbenchWindow(
				MEETINGS_PERSONALITY,
				DEFAULT_MEETINGS_PERSPECTIVE,
				placeholder);
		
				// nullify the session, so other dialogs don't attach to a stale/old session
				Display.getDefault().setData(SessionWrapper.SESSION, null);
				shell = workbenchWindow.getShell();
				shell.setText(title);

				String value = UiPlugin.getDefault()
						.getSharedString("IMhubIME");

				// check if there is a /defaultinput_mode pref
				if (value == null || value.equals("IMhubIME")) {
					// Write the input_mode pref
					if (logger.isLoggable(Level.FINER))
					logger.finer("Setting the IME mode string on the Imhub plugin -- " //$NON-NLS-1$
							+ String.valueOf(shell.getImeInputMode()));
					UiPlugin.getDefault().setSharedString("IMhubIME",
							String.valueOf(shell.getImeInputMode()));
				}

				// Use what's there, if there is no pref, then we shold set this
				// to the default
				String input_mode = UiPlugin.getDefault().getSharedString(
						"IMhubIME");
				// A stored value that is not a number is ignored, and the shell keeps its current
				// mode.
				try {
					if (input_mode != null) {
						int inputmode = Integer.valueOf(input_mode)
								.intValue();
						shell.setImeInputMode(inputmode);
					}
				} catch (NumberFormatException fe) { // in case of unexpected
														// string content.
				}

				session.setContext(workbenchWindow);

				workbenchWindow.getShell().getData("RESTORED_BOUNDS");

				// dispose the menubar if open
				if (workbenchWindow.getShell().getMenuBar() != null) {
					workbenchWindow.getShell().getMenuBar().dispose();
				}			
					
				//retain session name for the shell listener below
				final String  session_name= session.getSpaceId();
				final Shell ourShell = workbenchWindow.getShell();
					
				workbenchWindow.getShell().addShellListener(new ShellAdapter() {
						
					@Override
					public void shellClosed(ShellEvent e) {
						try {
						if (logger.isLoggable(Level.INFO))
							logger.info("Shell widgetDisposed event invoked.."); //$NON-NLS-1$								
							Shell shell = (Shell)e.widget;
							// Only a close event for this wrapper's own window leaves the meeting.
							if (ourShell.equals(shell)) {
								if (logger.isLoggable(Level.INFO)){
									logger.info("Leaving meeting -- " + session_name); //$NON-NLS-1$
							}
							close();
							}
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				});
		

		// forceActive is called only on a live shell.
		if (workbenchWindow.getShell() != null
				&& !workbenchWindow.getShell().isDisposed())
			workbenchWindow.getShell().forceActive();

		return workbenchWindow.getShell();
	}

	/**
	 * Creates the events controller for this session
	 */

	public void init()
	{


		// The controller gets whatever shell createMeetingWindow set, or null if it has not run.
		// login and startJoin need init() first, because rtcEventsController is null before it and
		// after close().
		rtcEventsController = new RtcSessionEventsController(session, shell, meetingRoomInfo);

	}

	public void login() {
		rtcEventsController.login();
	}
	public void startJoin(String meetingId, String meetingType, String password,String host) 
	{

		rtcEventsController.startJoin(meetingId,meetingType,password, host);
	}

	private void handleHideAV(boolean hideavflag) {
		ManagedSettingsScope ph = new ManagedSettingsScope();
		((ManagedSettingsPreferences) ph.getNode("com.ibm.rcp.ui")).putBoolean("HIDE_PANEL_com.ibm.rtc.spaces.video.view.shelfview", hideavflag); //$NON-NLS-1$ //$NON-NLS-2$
	}	

	/**
	 * Loads and initializes list of Services
	 */
	private void loadServices() {
		// init services
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		IExtensionPoint point = registry
				.getExtensionPoint("com.ibm.rtc.meetings.core.services");
		IExtension[] extensions = point.getExtensions();

		for (int i = 0; i < extensions.length; i++) {
			IConfigurationElement[] configurationElements = extensions[i]
					.getConfigurationElements();
			for (int j = 0; j < configurationElements.length; j++) {
				// Each element is handled on its own. A failure is logged and the rest still load.
				// A service that does not implement IInitialize is registered without init.
				try {
					ServiceDescriptor descriptor = new ServiceDescriptor(
							configurationElements[j]);
					Object service = descriptor.createService();
					// we found an implementation for the service, initialize it
					if (service instanceof IInitialize)
						((IInitialize) service).init(session);
					session.getServiceRegistry().addNewService(
							descriptor.getServiceType(), service);
				} catch (Throwable t) {
					if (logger.isLoggable(Level.SEVERE))
						logger.throwing(SessionWrapper.class.getName(), "loadServices", t); //$NON-NLS-1$
				}
			}
		}

	}

	/**
	 * Loads and inititalizes list of Controllers
	 */
	private void loadControllers() {
		if (logger.isLoggable(Level.FINER))
			logger.finer("In loadControllers()" ); //$NON-NLS-1$
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		if (logger.isLoggable(Level.FINEST))
			logger.finest("Getting Extension Point (com.ibm.rtc.meetings.core.controllersExtension)" ); //$NON-NLS-1$
		IExtensionPoint point = registry
				.getExtensionPoint("com.ibm.rtc.meetings.core.controllersExtension"); //$NON-NLS-1$
		if (logger.isLoggable(Level.FINEST))
			logger.finest("Getting Extensions From Extension Point ("+point+")"); //$NON-NLS-1$
		IExtension[] extensions = point.getExtensions();
		if (logger.isLoggable(Level.FINEST))
			logger.finest("Processing Extensions"); //$NON-NLS-1$

		ArrayList<ControllerWrapper> addControllers = new ArrayList<ControllerWrapper>();
		
		for (int i = 0; i < extensions.length; i++) {
			IConfigurationElement[] configurationElements = extensions[i]
			                                                          .getConfigurationElements();
			if (logger.isLoggable(Level.FINEST))
				logger.finest("Processing Configuration Elements"); //$NON-NLS-1$

			for (int j = 0; j < configurationElements.length; j++) {
				try {
					if (logger.isLoggable(Level.FINEST))
						logger.finest("Creating Controller [" + configurationElements[j].getName() +"]"); //$NON-NLS-1$
					Object controllerObject = configurationElements[j]
					                                                .createExecutableExtension("class"); //$NON-NLS-1$
					if (controllerObject instanceof Controller) {
						if (logger.isLoggable(Level.FINEST))
							logger.finest("Adding Controller ("+((Controller) controllerObject).getId()+")"); //$NON-NLS-1$
						// A startupOrder value that is not a number makes Integer.valueOf throw.
						// The Throwable handler catches it and that controller is skipped.
						String priority = configurationElements[j].getAttribute("startupOrder");
						if (priority == null || priority.isEmpty()){
							//Controllers which are not given a priority will be added in end
							priority = "13434";
						}
						int priorityInt = Integer.valueOf(priority).intValue();
						
						
						addControllers.add(new ControllerWrapper((Controller) controllerObject,priorityInt));						
					}

				} catch (CoreException e) {
					if (logger.isLoggable(Level.SEVERE))
						logger.throwing(SessionWrapper.class.getName(),"loadControllers", e); //$NON-NLS-1$
				}
				catch (Throwable t) {
					if (logger.isLoggable(Level.SEVERE))
						logger.throwing(SessionWrapper.class.getName(),"loadControllers", t); //$NON-NLS-1$
				}

			}
		}
		
		// Sorts by ascending startupOrder. Collections.sort is stable, so controllers with equal
		// priority keep their registry order.
		Collections.sort(addControllers,new ControllerPriorityComparator());

		
		for(ControllerWrapper controllerWrapper:addControllers){
			Controller controller = controllerWrapper.getController();
			session.addController(controller);		
		}
	}
	
	
		class ControllerWrapper{
		 Controller controller = null;
		 int priority;
		 
		 public ControllerWrapper(Controller controller,int priority){
			 this.controller = controller;
			 this.priority = priority;
		 }
		 public Controller getController(){
			 return controller;
		 }
		 public int getPriority(){
			 return priority;
		 }
	}
	
	class ControllerPriorityComparator implements Comparator<ControllerWrapper>{

		@Override
		public int compare(ControllerWrapper o1, ControllerWrapper o2) {
			// Ascending order by priority. Returning 0 for equal values is what lets the stable
			// sort preserve registry order.
			if (o1.getPriority() < o2.getPriority()) {
				return -1;
			} else if (o1.getPriority() > o2.getPriority()) {
				return 1;
			}
			return 0;
		}		
		
	}
	
	/*
	 * Opens the meeting window and then shows the startup dialog on it
	 */
	public void createMeetingWindowWithStartupDialog(final String title,
			final MeetingRoomInfo meetingInfo, final SessionWrapper sessionWrapper) {
		final Shell shell = createMeetingWindow(title);

		// show startup dialog
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				final MeetingStartUpDialog dialog = new MeetingStartUpDialog(shell, meetingInfo, sessionWrapper);				
				dialog.open();
			}
		});
	}

	public Session getSession()
	{
		return session;
	}
	
}
