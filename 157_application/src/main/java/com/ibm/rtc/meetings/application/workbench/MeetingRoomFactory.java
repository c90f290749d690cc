/*
 * Opens and tracks meeting-room windows, one session per normalized space id, through the shared
 * SessionManager. createMeeting and joinMeetingRoom both normalize the id and bring an existing
 * session's window to the front if one is found. Otherwise they build a SessionWrapper through
 * createSession, which registers it with the manager, then open its window and log in.
 * leaveMeeting drops a session from the manager. The three public methods are static synchronized
 * on the class, so their lookup-then-create steps never interleave.
 */
package com.ibm.rtc.meetings.application.workbench;

import com.ibm.rtc.meetings.core.Session;
import com.ibm.rtc.meetings.ui.MeetingsUIPlugin;
import com.ibm.rtc.meetings.ui.SessionManager;
import com.ibm.rtc.meetings.ui.SessionWrapper;
import com.ibm.rtc.meetings.util.MeetingRoomInfo;
import com.ibm.rtc.meetings.util.ShelfMeeting;

import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;

public class MeetingRoomFactory {

	/**
	 * Exists only to call orderFrontSession, which is an instance method; instances carry no state
	 * of their own.
	 */
	private static final MeetingRoomFactory sharedMeetingFactory=new MeetingRoomFactory();
	
	/**
	 * Captured once at class load; every lookup, add and remove in this class goes through this
	 * manager.
	 */
	private static final SessionManager sessionManager = SessionManager.getSharedSessionManager();
	private static final Logger logger = Logger.getLogger(MeetingRoomFactory.class.getName());
	
	/**
	 * Boolean preference key read from the MeetingsUIPlugin store; when it is true, createMeeting
	 * skips the startup-dialog path.
	 */
	private static final String IS_STARTUP_PROMPT = "IS_STARTUP_PROMPT";
	
	/**
	 * helper method to make life easier
	 * 
	 * @param roomInfo - meeting room parameters
	 * @return a new SessionWrapper, registered with the session manager
	 */
	private static SessionWrapper createSession(MeetingRoomInfo roomInfo)
	{		
		// The guard avoids building the long parameter string unless FINER logging is enabled.
		if (logger.isLoggable(Level.FINER))
		{
			logger.entering(MeetingRoomFactory.class.getName(), "createSession");										//$NON-NLS-1$
			logger.finer("Parameters: [host:" + roomInfo.meetingServerUrl + "][" 							//$NON-NLS-1$ //$NON-NLS-2$
					+ "hostId:" + roomInfo.meetingServerHostName + "][" 															//$NON-NLS-1$  //$NON-NLS-2$
					+ "spaceId:" + roomInfo.normalizedSpaceId + "][" 																//$NON-NLS-1$  //$NON-NLS-2$ 
					+ "spaceDisplayName:" + roomInfo.roomDisplayName + "][" 															//$NON-NLS-1$  //$NON-NLS-2$ 
					+ "userName:" + roomInfo.userName + "][" 														//$NON-NLS-1$  //$NON-NLS-2$ 
					+ "userDisplayName:" + roomInfo.userDisplayName 														//$NON-NLS-1$  //$NON-NLS-2$ 
					+ "]" ); 																										//$NON-NLS-1$
		}
		
		SessionWrapper session = new SessionWrapper(roomInfo);
		// The session is added to the manager here, before the caller creates its window.
		sessionManager.addSession(session);
		
		if (logger.isLoggable(Level.FINER))
		{
			logger.exiting(MeetingRoomFactory.class.getName(), "createSession");										//$NON-NLS-1$
		}
				
		return session;
	}
	
    /**
     * Join/open a meeting browser on passed meeting(room)
     * 
     * @param meeting - meeting to attempt to join
     * @param meetingServerUrl - meeting server url
     * @param meetingServerHostName - host name of the meeting server
     * @param userName - user name for joining the meeting
     * @param userPassword - user password for joining the meeting
     */
	public static synchronized void createMeeting(ShelfMeeting meeting, String meetingServerUrl, String meetingServerHostName, String userName, String userPassword, String userDisplayName, String roomDisplayName, String roomOwnerId, String confInfo){
		if (logger.isLoggable(Level.FINER))
		{
			logger.entering(MeetingRoomFactory.class.getName(), "createMeeting");										//$NON-NLS-1$
			logger.finer("Parameters: [meeting(Id):" + meeting.getMeetingId() + "][" 										//$NON-NLS-1$  //$NON-NLS-2$ 
					+ "hostURL:" + meetingServerUrl + "][" 																	//$NON-NLS-1$ //$NON-NLS-2$
					+ "hostId:" + meetingServerHostName + "][" 																//$NON-NLS-1$  //$NON-NLS-2$
					+ "userName:" + userName + "][" 																			//$NON-NLS-1$  //$NON-NLS-2$ 
				    + "userDisplayName:" + userDisplayName															//$NON-NLS-1$  //$NON-NLS-2$ 
					+ "]" ); 																									//$NON-NLS-1$
		}
	 	
 		// Whitespace becomes underscores, so "Team Room" and "Team\tRoom" both give the key
 		// "Team_Room" and map to the same session.
 		String normalizedSpaceId = MeetingRoomFactory.normalizeSpaceId(meeting.getMeetingId());
		SessionWrapper session = sessionManager.getSession(normalizedSpaceId);					
		if(session != null){
			if (logger.isLoggable(Level.FINER))
			{			
				logger.finer("Session already open, ordering to front");							//$NON-NLS-1$					 
			}
			// The open window is reused, and none of the other arguments are applied to it.
			sharedMeetingFactory.orderFrontSession(session);
		}else{														
			String roomName = meeting.getRoomName();
			
			MeetingRoomInfo roomInfo = new MeetingRoomInfo();
			roomInfo.meetingServerUrl = meetingServerUrl;
			roomInfo.meetingServerHostName = meetingServerHostName;
			roomInfo.normalizedSpaceId = normalizedSpaceId;
			roomInfo.roomPassword = null;
			roomInfo.roomName = roomName;
			roomInfo.userName = userName;
			roomInfo.userDisplayName = userDisplayName;								
			roomInfo.userPassword = userPassword;
			roomInfo.roomDisplayName = roomDisplayName;								
			roomInfo.roomOwnerId = roomOwnerId;
			roomInfo.confInfo = confInfo;
			roomInfo.serverVersionProperties = meeting.getServerVersionProperties();
			roomInfo.joinPath = meeting.getRoomJoinPath();			
			roomInfo.originType = meeting.getOriginType();				
			roomInfo.activeUserCnt = meeting.getActiveUserCount();				
			roomInfo.isManagedAccess = meeting.isRoomManagedAccess();
			roomInfo.accessControlPolicy = meeting.getAccessControlPolicy();
			roomInfo.hasPwd = meeting.hasPassword();
			roomInfo.managers = meeting.getManagers();
			roomInfo.maxUserCnt = meeting.getMaxUsrCount();		
			roomInfo.extendedData = meeting.getExtendedData(); 
			roomInfo.org = meeting.getOrg();
			
			// A case-insensitive match of userName against the managers list, so "Admin" matches
			// "admin". A null or empty list leaves isMgr false.
			boolean isMgr = false;
			if(roomInfo.managers != null && roomInfo.managers.length > 0)
			{
				for(int i = 0; i < roomInfo.managers.length; i++){
					if(userName.equalsIgnoreCase(roomInfo.managers[i])){
						isMgr = true;
						break;
					}
				}
			}		    		    								
		    								
			// create meeting room browser 
			SessionWrapper sessionWrapper = createSession(roomInfo);							
			// Read on every call, so a change to the preference affects the next room that is
			// opened.
			IPreferenceStore prefStore = MeetingsUIPlugin.getDefault().getPreferenceStore();
			boolean isStartupPrompt = prefStore.getBoolean(IS_STARTUP_PROMPT);
		    // The dialog path needs all five conditions: managed access, zero active users, the
		    // user is a manager, a cloud meeting, and the preference false. For example, a manager
		    // opening an empty managed cloud room with the preference unset gets the dialog.
		    if(roomInfo.isManagedAccess && roomInfo.activeUserCnt == 0 && isMgr && meeting.isCloudMeeting()  && !isStartupPrompt)				//check if room has been started
		    	sessionWrapper.createMeetingWindowWithStartupDialog(roomName, roomInfo, sessionWrapper);
		    else
		    {
		    	// Window, then init, then login; joinMeetingRoom keeps the same order.
		    	sessionWrapper.createMeetingWindow(roomName);
		    	sessionWrapper.init();
		    	sessionWrapper.login();
		    }
		    												
		}						
		
		if (logger.isLoggable(Level.FINER))
		{
			logger.exiting(MeetingRoomFactory.class.getName(), "createMeeting");										//$NON-NLS-1$
		}	
	}
	
	/**
	 * Join/open a meeting browser on passed meeting(room)
	 * 
	 * @param roomInfo - meeting room parameters
	 */
	public static synchronized void joinMeetingRoom(MeetingRoomInfo roomInfo){	
					
		// Only the lookup key is normalized; roomInfo goes to createSession as given. Unlike
		// createMeeting, this path has no startup-dialog branch and titles the window with
		// roomDisplayName.
		String normalizedSpaceId = MeetingRoomFactory.normalizeSpaceId(roomInfo.normalizedSpaceId);
		SessionWrapper session = sessionManager.getSession(normalizedSpaceId);					
		if(session != null){
			sharedMeetingFactory.orderFrontSession(session);
		}else{																	
			// create meeting room browser 
			SessionWrapper sessionWrapper = createSession(roomInfo);			
			sessionWrapper.createMeetingWindow(roomInfo.roomDisplayName);
			sessionWrapper.init();
			sessionWrapper.login();
		}

	}
	
	/**
	 * Removes specified meeting from sessionManager 
	 * 
	 * @param normalizedSpaceId - normalized space id
	 */
	public static synchronized void leaveMeeting(String normalizedSpaceId)
	{
		// Callers must pass an id that is already normalized, because no normalization happens
		// here.
		sessionManager.removeSession(normalizedSpaceId);
	}	
		
	/*
	 * Helper method to move session to front
	 */
	protected void orderFrontSession(SessionWrapper sessionWrapper)
	{
		// Read before the runnable and captured as final so the anonymous Runnable can use it.
		final Session session = sessionWrapper.getSession();
		
		// syncExec runs the block on the UI thread and blocks the caller until it finishes, so the
		// synchronized callers hold the class lock for that time.
		Display.getDefault().syncExec(new Runnable()
		{
			public void run()
			{
				// The session's context must be a workbench window; otherwise the cast throws
				// ClassCastException.
				IWorkbenchWindow window = (IWorkbenchWindow) session.getContext();
				Shell shell = window.getShell();
				// A disposed shell means the window is already closed, and calling it would throw,
				// so nothing is done.
				if(shell.isDisposed()){
					return;
				}
				// A minimized shell is restored before activation so the window comes back into
				// view.
				if (shell.getMinimized())
					shell.setMinimized(false);
				shell.setActive();
			}
		});
	}	
	
	/*
	 * Helper method to normalize space id
	 */
	protected static String normalizeSpaceId(String id)
	{
		// Each single space, tab, newline or carriage return becomes one underscore, and runs are
		// not collapsed: "a  b" becomes "a__b". The pattern is compiled again on every call.
		Pattern pattern = Pattern.compile("[ \t\n\r]"); //$NON-NLS-1$
		Matcher matcher = pattern.matcher(id);
		id = matcher.replaceAll("_"); //$NON-NLS-1$
		return id;
	}	
}
