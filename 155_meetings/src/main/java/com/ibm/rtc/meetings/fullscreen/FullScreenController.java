/*
 * Moves the projector control into a full-screen shell and back, keeping the session's full-screen
 * flag in step and posting a stopped notification at the end. startFullscreen wraps the projector
 * in an SWTFullScreenShell, routes shell disposal and Escape to stopFullscreen, then opens the
 * shell and creates a popup handler. stopFullscreen undoes these steps and uses the shell and
 * popup handler that startFullscreen created, so it needs a prior start.
 */
package com.ibm.rtc.meetings.fullscreen;

import com.ibm.rtc.meetings.core.Session;
import com.ibm.rtc.meetings.projector.ui.PopupNotificationHandler;
import com.ibm.rtc.meetings.projector.ui.ProjectorImpl;
import com.ibm.rtccore.notificationcenter.Notification;
import com.ibm.rtccore.notificationcenter.NotificationAdapter;
import com.ibm.rtccore.notificationcenter.NotificationListener;

import java.util.logging.Logger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Controller for full screen mode.
 */
public class FullScreenController {	
	public static final String START_FULL_SCREEN = "startFullScreen";
	public static final String STOP_FULL_SCREEN = "stopFullScreen";
	/**
	 * Notification name that stopFullscreen posts once the control is back in its parent and the
	 * shell is gone.
	 */
	public static final String FULL_SCREEN_STOPPED = "fullScreenStopped";
	
	private static final Logger logger = Logger.getLogger(FullScreenController.class.getName());
	
	private Session session = null;
	private NotificationAdapter desktopStartedHandler = null;
	private ProjectorImpl projector = null;
	
	private SWTFullScreenShell shell;
	

	private PopupNotificationHandler popupHandler = null;	
	
	/**
	 * True from startFullscreen until stopFullscreen begins; the dispose listener reads it to
	 * avoid running stopFullscreen twice.
	 */
	private boolean fullScreenActive = false;
	
	public FullScreenController (Session session, ProjectorImpl projector) {
		this.session = session;
		this.projector = projector;
	}
	
	protected Session getSession () {
		return this.session;
	}

	protected NotificationAdapter getDesktopStartedHandler() {
		return desktopStartedHandler;
	}

	protected void setDesktopStartedHandler(NotificationAdapter desktopStartedHandler) {
		this.desktopStartedHandler = desktopStartedHandler;
	}

	public void start () {
	}	
	
	public void stop () { 
	}

	class StartFullScreenListener implements NotificationListener {
		public void notification (Notification notification) {
			startFullscreen();	
		}
	}
	
	class StopFullScreenListener implements NotificationListener {
		public void notification (Notification notification) {
			stopFullscreen();
		}
	}
	
	public void startFullscreen () {		
		getSession().setFullScreen(true);
		fullScreenActive = true;
		shell = new SWTFullScreenShell(projector);
		shell.setSession(getSession());
		shell.getShell().addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				shell.getShell().removeDisposeListener(this);
				// A shell closed some other way while active still runs the stop path.
				if (fullScreenActive) {
					stopFullscreen();
				}
			}
		});
		shell.getShell().addListener(SWT.Traverse, new Listener() {
			public void handleEvent(Event event) {
				if (event.detail == SWT.TRAVERSE_ESCAPE) {
					stopFullscreen();
					// Cancels the traversal so Escape has no further effect after leaving full
					// screen.
					event.doit = false;
				}
			}			
		});
		shell.startFullScreenMode();
		popupHandler = new PopupNotificationHandler(projector.getShell(), getSession(), true);		
	}
	
	public void stopFullscreen () {
		getSession().setFullScreen(false);
		// Cleared before the shell is disposed, so the dispose listener sees false and skips
		// stopFullscreen.
		fullScreenActive = false;
		popupHandler.deactivateListener();
		// Reparents the projector first; disposing the shell would otherwise dispose the projector
		// control as its child.
		shell.stopFullScreenMode();
		shell.dispose();
		getSession().getNotificationCenter().notify(this, FULL_SCREEN_STOPPED, null);
	}
}
