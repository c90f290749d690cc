package com.ibm.rtc.meetings.core;

import com.ibm.rtccore.notificationcenter.Notification;
import com.ibm.rtccore.notificationcenter.NotificationCenter;
import com.ibm.rtccore.notificationcenter.NotificationListener;

import org.eclipse.swt.widgets.Shell;

/**
 * Adapter class for classes that can receive meetings sessions.
 *
 */
public abstract class SessionAdapter implements NotificationListener {
	
	public static final String SESSION_AVAILABLE = "SessionAvailable";

	/**
	 * The key under which a Shell holds its Session as widget data; init reads it.
	 */
	public static final String SESSION = "Session";
	
	
	/**
	 * Initialize, listening for for the session to become available.
	 * If it's already available, the subclass will be notified immediately.
	 * @param shell
	 */
	public void init(Shell shell) {
		// If a session is already attached, it is delivered now on the calling thread and no
		// listener is registered.
		Session session = (Session) shell.getData(SessionAdapter.SESSION);
		if (session != null) {
			this.sessionAvailable(session);
		} else {
			// Listens on the shared center, scoped to this shell, not on the session's own center.
			NotificationCenter.getSharedNotificationCenter().addNotificationListener(shell,SESSION_AVAILABLE, this);
		}
	}
	
	/**
	 * Perform post-initialization of the subclass with the newly available session.
	 * @param session
	 */
	public abstract void sessionAvailable (Session session);
	
	/**
	 * Handle a notification. This adapter is only interested in sessionAvailable
	 * events. When one of those occurs, the sessionAvailable(s) method is called.
	 */
	@Override
	public void notification(Notification n) {
		// Assumes the data is a Session and the sender a Shell; anything else throws
		// ClassCastException.
		Session session = (Session) n.getData();
		Shell shell = (Shell) n.getSender();
		// Deregistered before delivery, so sessionAvailable runs at most once per init.
		NotificationCenter.getSharedNotificationCenter().removeNotificationListener(shell, SESSION_AVAILABLE, this);
		this.sessionAvailable(session);
	}
		
}
