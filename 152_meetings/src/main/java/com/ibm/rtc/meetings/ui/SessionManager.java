/*
 * Keeps one process-wide registry of open meeting sessions keyed by space id, with the per-session
 * ConnectionManager and Meeting objects held in parallel maps under the same key. Both
 * SessionWrapper constructors fetch or create a ConnectionManager here before the wrapper is added
 * with addSession. The wrapper's close path later removes the id from all three maps. Adding the
 * first session registers a platform shutdown listener, which closes every session window once,
 * whichever shutdown callback arrives first.
 */
package com.ibm.rtc.meetings.ui;

import com.ibm.collaboration.realtime.meeting.Meeting;
import com.ibm.rcp.platform.IShutdownListener2;
import com.ibm.rcp.platform.PersonalityPlatform;
import com.ibm.rtc.meetings.connection.utils.ConnectionManager;
import com.ibm.rtc.meetings.core.Session;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.widgets.Shell;

/**
 * Manages all open sessions
 * 
 */
public class SessionManager {
	/**
	 * Created when the class loads, so every caller of getSharedSessionManager works on the same
	 * maps.
	 */
	private static final SessionManager sharedSessionManager = new SessionManager();
	/**
	 * All three maps use the session's space id as key, and removeSession clears that id from each
	 * of them.
	 */
	private Map<String, SessionWrapper> sessionsById = new HashMap<String, SessionWrapper>();
	private Map<String, Meeting> rtcMeetingsBySessionId = new HashMap<String, Meeting>();
	private Map<String, ConnectionManager> connectionsBySessionId = new HashMap<String, ConnectionManager>();
	/**
	 * Created lazily by the first addSession and registered with the platform only once; it stays
	 * registered after sessions are removed.
	 */
	private ShutdownHandler2 sdlistner = null;
	private static Logger logger = Logger.getLogger(SessionManager.class.getName()); //$NON-NLS-1$

	public static SessionManager getSharedSessionManager() {
		return sharedSessionManager;
	}

	public ConnectionManager getConnectionManagerForSession(String sessionId) {
		ConnectionManager connectionManager = connectionsBySessionId
				.get(sessionId);
		// Get-or-create: the first call for an id builds a ConnectionManager and caches it, so
		// later calls for that id get the same instance until the session is removed.
		if (connectionManager == null) {
			if (logger.isLoggable(Level.FINER))
				logger.log(Level.FINER, "ConnectionManager not found for Space (" //$NON-NLS-1$
								+ sessionId + "), creating.."); //$NON-NLS-1$
			connectionManager = new ConnectionManager(sessionId);
			connectionsBySessionId.put(sessionId, connectionManager);
		} else {
			if (logger.isLoggable(Level.FINER))
				logger.log(Level.FINER, "ConnectionManager found for Space (" //$NON-NLS-1$
								+ sessionId + "), reusing.."); //$NON-NLS-1$
		}
		return connectionManager;
	}

	public void addSession(SessionWrapper session) {
		// A second wrapper with the same space id replaces the first one in the map.
		sessionsById.put(session.getSession().getSpaceId(), session);
		if(sdlistner == null){
			sdlistner = new ShutdownHandler2();
			PersonalityPlatform.addShutdownListener(sdlistner);
		}
	}

	public SessionWrapper removeSession(String sessionId) {
		rtcMeetingsBySessionId.remove(sessionId);
		connectionsBySessionId.remove(sessionId);
		rtcMeetingsBySessionId.remove(sessionId);
		return sessionsById.remove(sessionId);
	}
	public void removeSession(SessionWrapper sessionWrapper) {
		if (sessionWrapper != null){				
			Session session = sessionWrapper.getSession();
			if (session !=null){
				sessionsById.remove(session.getSpaceId());
				connectionsBySessionId.remove(session.getSpaceId());
				rtcMeetingsBySessionId.remove(session.getSpaceId());
			}
		 }
	}

	public void addMeetingMapping(String sessionId, Meeting meeting) {
		rtcMeetingsBySessionId.put(sessionId, meeting);
	}

	public void removeMeetingMapping(String sessionId) {
		rtcMeetingsBySessionId.remove(sessionId);
	}

	public Meeting getRtcMeeting(String sessionId) {
		return rtcMeetingsBySessionId.get(sessionId);
	}

	public SessionWrapper getSession(String sessionId) {
		return sessionsById.get(sessionId);
	}
	
	
	/**
	 * Returns the live map, not a copy, so callers see later changes and can change it themselves.
	 */
	protected Map<String, SessionWrapper> getSessions() {
		return sessionsById;
	}
	
	public void closeAllSessionShells(){
		Map<String, SessionWrapper> sessions = getSessions();
		if (sessions.isEmpty())
			return;

		if(logger.isLoggable(Level.FINE))
			logger.log(Level.FINE,"Closing session shells - Start"); //$NON-NLS-1$
		
		//keep a list of meeting shells so that disposing a meeting while walking the list
		//doesn't create a ConcurrentModificationException
		int i = 0;
		// The array is sized to the map at snapshot time. Closing a shell runs the wrapper's
		// shellClosed handler, which calls removeSession and shrinks the map, so the second loop
		// reads only from this array.
		Shell[] meetingShells = new Shell[sessions.size()];
		Iterator<Map.Entry<String, SessionWrapper>> iter = sessions.entrySet().iterator();
		while(iter.hasNext()){
			SessionWrapper sessionWrapper = sessions.get(iter.next().getKey());
			meetingShells[i] = sessionWrapper.getShell();
			i=i+1;
			if(logger.isLoggable(Level.FINE))
				logger.fine("Added shell to list"); //$NON-NLS-1$
		}
		
		for (int j = 0; j < meetingShells.length; j++) {
			Shell sessionShell = meetingShells[j];
			// A wrapper whose window was never created has a null shell; shells that are already
			// disposed are also skipped.
			if (sessionShell == null || sessionShell.isDisposed())
				continue;
			// A failure on one shell is logged, and the loop goes on to close the rest.
			try {
				if(logger.isLoggable(Level.FINE))
					logger.fine("Attempting to close "+sessionShell.getText()); //$NON-NLS-1$
				sessionShell.close();
				if(logger.isLoggable(Level.FINE))
					logger.fine("Closed Shell"); //$NON-NLS-1$
			} catch (Exception e) {
				if(logger.isLoggable(Level.INFO))
				    logger.log(Level.INFO,e.getMessage(),e);
			}
		}		
		
		if(logger.isLoggable(Level.FINE))
			logger.log(Level.FINE,"Closing session shells - Finished"); //$NON-NLS-1$
	}
	public Logger getLogger(){
		return logger;
	}
	

	class ShutdownHandler2 implements IShutdownListener2{
		/**
		 * Shared by both callbacks, so closeAllSessionShells runs at most once per handler even if
		 * both callbacks fire.
		 */
		private boolean doingShutdown = false;

		public boolean handlePersonalityShutdown(String personality) {
			if (logger.isLoggable(Level.FINE))
				logger.fine("Handling Personality Shutdown for Personality ID: "+ personality); //$NON-NLS-1$
			// Only this personality id triggers closing the windows; any other id is only logged,
			// and true is returned either way.
			if (!doingShutdown && personality.equalsIgnoreCase("com.ibm.rcp.platform.personality")) { //$NON-NLS-1$
				if (logger.isLoggable(Level.FINE))
					logger.fine("Notes Personality is shutting down, so closing all meeting windows"); //$NON-NLS-1$
				doingShutdown=true;
				closeAllSessionShells();
			}
			// return true to indicate successful handling
			return true;
		}
		
		public boolean handleShutdown() {
			if (logger.isLoggable(Level.FINE))
					logger.fine("Handling general shutdown, system is shutting down"); //$NON-NLS-1$
			if (!doingShutdown) {
				doingShutdown = true;
				closeAllSessionShells();
			}
			return true;
		}
	}
}
