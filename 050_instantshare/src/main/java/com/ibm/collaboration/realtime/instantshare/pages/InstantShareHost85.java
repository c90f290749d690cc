/*
 * Runs one screen-sharing session as host for a meeting and reports its progress to registered
 * session listeners. The constructor creates the host through the factory, registers a
 * HostEventHandler and initialises the host with the meeting. When the host reports it is
 * available, appshareReady moves to the UI thread, starts the desktop, frame or application share
 * chosen by the share type, and opens a floating toolbar whose actions come back through
 * AppshareToolbarHandler. Host callbacks and toolbar actions end in deliverEvent, which passes
 * each event to every listener in the list. A second, static host instance answers window, monitor
 * and server queries without a session, and dispose of any instance destroys it.
 */
package com.ibm.collaboration.realtime.instantshare.pages;

import com.ibm.collaboration.realtime.PresentityKey;
import com.ibm.collaboration.realtime.appshare85tk.AppshareFactory;
import com.ibm.collaboration.realtime.appshare85tk.Host85;
import com.ibm.collaboration.realtime.appshare85tk.Host85Listener;
import com.ibm.collaboration.realtime.instantshare.InstantSharePlugin;
import com.ibm.collaboration.realtime.instantshare.StartSessionAction;
import com.ibm.collaboration.realtime.instantshare.events.AppshareSessionEventsListener;
import com.ibm.collaboration.realtime.instantshare.events.AppshareToolbarListener;
import com.ibm.collaboration.realtime.instantshare.strings.Messages;
import com.ibm.collaboration.realtime.instantshare.utility.HostUtils;
import com.ibm.collaboration.realtime.meeting.Meeting;
import com.ibm.collaboration.realtime.meeting.Tool;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;

/**
 * This class manages the life cycle of the 8.5 appshare host and its floating toolbar.
 *
 */
public class InstantShareHost85 {
	
	static final Logger logger = Logger.getLogger("com.ibm.collaboration.realtime.instantshare");

	/**
	 * Selects the share started in appshareReady: 1 desktop, 2 frame, 3 application; any other
	 * value starts no share, but listeners still get the ready event.
	 */
	private int _shareType;
	/**
	 * Monitor selection for a desktop share or window selection for an application share; a frame
	 * share does not read it.
	 */
	private int _shareSubType;
	private Meeting _meeting;
	private String _communityId;
	
	/**
	 * Created lazily by addListener and set to null by dispose; deliverEvent sends nothing while
	 * it is null.
	 */
	private List _listeners = null;  // List of listeners notified of appshare session events

	private Host85 _appshareHost = null;  // host used to run this share
	/**
	 * Created lazily by the static query methods and shared by all instances; dispose of any
	 * instance destroys it, and the next query creates a new one.
	 */
	private static Host85 _helper = null;  // Static instance to allow code to query for running application, etc.
	
	/**
	 * Event codes understood by deliverEvent; only APPSHARE_FAILURE_EVENT carries a non-zero
	 * reason.
	 */
	private static final int APPSHARE_READY_EVENT = 1;
	private static final int HOSTING_STOPPED_EVENT = 3;
	private static final int VIEWER_CLOSED_EVENT = 5;
	private static final int INCREMENT_INDICATOR_EVENT = 6;
	private static final int APPSHARE_FAILURE_EVENT = 7;

	/**
	 * Set on the first appshareAvailable callback, so a repeated callback only advances the
	 * progress indicator and does not start a second share.
	 */
	private boolean _isReady = false;
	/**
	 * Created on the UI thread by createFloatingToolbar and released by disposeToolbar, which sets
	 * both fields back to null.
	 */
	private Shell _toolbarShell = null;
	private FloatingToolbar _floatingToolbar = null;

	/**
	 * Title of a host window that isFilteredWindow matches along with this feature's own toolbar
	 * and viewer titles.
	 */
	private static final String SAMETIME_TRANSPARENT_WINDOW_TITLE = "Sametime Appshare Highlighter";

	public InstantShareHost85(Meeting meeting, int shareType, int shareSubType, AppshareSessionEventsListener listener, String communityId) {
		if (logger.isLoggable(Level.FINER)) 
			logger.log(Level.FINER, "Trace entering method: InstantShareHost85({0}, {1}, {2}, {3})", new Object[] {meeting, shareType, shareSubType, communityId});
		
		_shareType = shareType;
		_shareSubType = shareSubType;
		_meeting = meeting;
		_communityId = communityId;
		// The caller's listener is registered before the host is initialised, so events raised
		// from init onward can reach it.
		addListener(listener);
			// start listening for the events
		getAppshareHost().addListener(new HostEventHandler());
		// The handler is attached before init so that availability or failure callbacks raised
		// from init onward reach it; init receives the meeting in a one-element array.
		getAppshareHost().init(new Object[] {_meeting});				
		if (logger.isLoggable(Level.FINER)) 
			logger.log(Level.FINER, "Trace exiting method: InstantShareHost85()");
	}

	public void dispose() {
		if (logger.isLoggable(Level.FINER)) 
			logger.log(Level.FINER, "Trace entering method: InstantShareHost85.dispose()");
		// Listeners are dropped first, so any host callback raised during the teardown below finds
		// no list in deliverEvent and notifies nobody.
		if (_listeners != null) {
			_listeners.clear();
			_listeners = null;
		}
		disposeToolbar();
		_appshareHost.destroy();
		if (_helper != null) {
			_helper.destroy();  // the static helper instance is destroyed too
			_helper = null;
		}

		if (logger.isLoggable(Level.FINER)) 
			logger.log(Level.FINER, "Trace exiting method: InstantShareHost85.dispose()");
	}

	/** Disposes the floating toolbar and its shell, where they still exist. */
	private void disposeToolbar() {
		// Undoes createFloatingToolbar; both null checks make a second call, for example from
		// windowRemoved and then dispose, do nothing.
		if (_floatingToolbar != null) {
			// stop listening to meeting events
			_meeting.removeParticipantsListener(_floatingToolbar);
			_floatingToolbar.dispose();
			_floatingToolbar = null;
		}
		if (_toolbarShell != null) {
			_toolbarShell.dispose();
			_toolbarShell = null;
		}
	}

	public void addListener(AppshareSessionEventsListener listener) {
		// The list is created on first use, including after dispose has set it to null; a listener
		// added twice is notified twice per event.
		if (_listeners == null) {
			_listeners = new Vector();
		}
		_listeners.add(listener);
	}

	public void removeListener(AppshareSessionEventsListener listener) {
		// A null listener, or a list not yet created or already cleared by dispose, is ignored;
		// Vector.remove drops only the first matching entry.
		if (_listeners != null && listener != null) {
			_listeners.remove(listener);
		}
	}

	/**
	 * Creates the host through AppshareFactory on the first call and returns that same instance
	 * afterwards; synchronized so concurrent first calls create only one host.
	 */
	private synchronized Host85 getAppshareHost() {
		if (logger.isLoggable(Level.FINEST)) 
			logger.log(Level.FINEST, "Trace entering method: getAppshareHost()");
		if (_appshareHost == null) {
			if (logger.isLoggable(Level.FINEST)) 
				logger.log(Level.FINEST, "getAppshareHost: initiating 8.5 Appshare Host");
			_appshareHost = AppshareFactory.createHost();
		}
		if (logger.isLoggable(Level.FINEST)) 
			logger.log(Level.FINEST, "Trace exiting method: getAppshareHost({0})", _appshareHost);
		return _appshareHost;
	}

	/**
	 * Turns host callbacks into listener events and toolbar updates; work on SWT widgets is posted
	 * to the display with asyncExec.
	 */
	private class HostEventHandler implements Host85Listener {
		public void appshareAvailable() {
			appshareReady();
		}

		public void appshareNotAvailable(int reason) {
			// The host's reason code is passed unchanged to joinFailureEvent.
			deliverEvent(APPSHARE_FAILURE_EVENT, reason);
		}

		public void hostingStarted() {
		}

		public void hostingStopped() {
		}

		public void left(int reason) {
			// The leave reason is not forwarded; listeners get hostingStopped.
			deliverEvent(HOSTING_STOPPED_EVENT, 0);
		}

		/**
		 * Each progress callback advances the listeners' indicator by exactly one step, whatever
		 * current and max are.
		 */
		public void progressUpdate(int current, int max) {
			// update the progress indicator
			deliverEvent(INCREMENT_INDICATOR_EVENT, 0);
		}

		/**
		 * Rebuilds the remote viewer's key as an SWT Event and posts it with Display.post, which
		 * injects it into the operating system's input queue so it reaches the window that has
		 * focus.
		 */
		public void remoteControlKeyEvent(final int type, final char character, final int keyCode) {
			Event event = new org.eclipse.swt.widgets.Event();
			event.type = type;
			event.character = character;
			event.keyCode = keyCode;
			Display.getDefault().post(event);
		}

		public void remoteViewerDriving(final boolean isDriving) {
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					// Runs later on the UI thread, when the floating toolbar may not exist.
					if (_floatingToolbar != null) {
						_floatingToolbar.drivingControlChanged(isDriving);
					}
				}
			});
		}

		public void windowRemoved() {
			if (logger.isLoggable(Level.FINER)) 
				logger.log(Level.FINER, "Trace entering method: InstantShareHost85$HostEventHandler.windowRemoved()");
			// Disposal is queued to the UI thread because SWT widgets must be disposed there;
			// stopSharing then stops the host and notifies listeners.
			if (_floatingToolbar != null) {
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						disposeToolbar();
					}
				});
			}
			stopSharing();
			if (logger.isLoggable(Level.FINER)) 
				logger.log(Level.FINER, "Trace exiting method: InstantShareHost85$HostEventHandler.windowRemoved()");
		}
	}



	/**
	 * Receives the floating toolbar's actions; both the stop button and closing the toolbar end
	 * the share through stopSharing.
	 */
	private class AppshareToolbarHandler implements AppshareToolbarListener {

		public void allowControlClicked(boolean remoteControl) {
			if (logger.isLoggable(Level.FINER)) 
				logger.log(Level.FINER, "Trace entering method: allowControlClicked:->remoteControl" + remoteControl );
			getAppshareHost().toggleRemoteControlAllowed(remoteControl);
		}

		/* (non-Javadoc)
		 * @see com.ibm.collaboration.realtime.instantshare.events.AppshareToolbarListener#stopSharingClicked()
		 */
		public void stopSharingClicked() {
			stopSharing();
		}

		/* (non-Javadoc)
		 * @see com.ibm.collaboration.realtime.instantshare.events.AppshareToolbarListener#switchAppClicked(int, int)
		 */
		public void switchAppClicked(int id, int type) {
			if (logger.isLoggable(Level.FINER)) 
				logger.log(Level.FINER, "Trace entering method: switchAppClicked({0}, {1})", new Object[] {id, type});
			getAppshareHost().switchTo(id, type, Messages.hostbar_frame_title);
			if (logger.isLoggable(Level.FINER)) 
				logger.log(Level.FINER, "Trace exiting method: switchAppClicked()");
		}

		/* (non-Javadoc)
		 * @see com.ibm.collaboration.realtime.instantshare.events.AppshareToolbarListener#toolbarClosed()
		 */
		public void toolbarClosed() {
			stopSharing();
		}

		/* (non-Javadoc)
		 * @see com.ibm.collaboration.realtime.instantshare.events.AppshareToolbarListener#inviteOthersClicked()
		 */
		public void inviteOthersClicked() {
			Person[] people = StartSessionAction.getInvitees();
			// When getInvitees returns null nothing is sent; otherwise the people are turned into
			// presence keys and invited under this session's community id.
			if (people != null) {
				PresentityKey[] invitees = HostUtils.getPresentityKeys(people);
				_meeting.inviteParticipants(invitees, _communityId);
			}
		}

	}

	/**
	 * Called for every appshareAvailable callback: each call advances the indicator, but only the
	 * first posts the share setup to the UI thread, where the shared window and the toolbar shell
	 * can be created; the ready event follows from the UI thread once the share exists.
	 */
	private void appshareReady() {
		if (logger.isLoggable(Level.FINER)) 
			logger.log(Level.FINER, "Trace entering method: appshareReady()");
		deliverEvent(INCREMENT_INDICATOR_EVENT, 0);
		if (!_isReady) {
			_isReady = true;

			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					// For example, _shareType 3 with _shareSubType 42 calls shareApplication(42),
					// which shares that window and opens a toolbar of type 3.
					switch(_shareType) {
						case 1:  // desktop
							shareDesktop(_shareSubType);
							break;
						case 2:  // frame
							shareFrame();
							break;
						case 3:  // application
							shareApplication(_shareSubType);
							break;
					}
					// Delivered even when _shareType matched no case and no share was created.
					deliverEvent(APPSHARE_READY_EVENT, 0);
				}
			});
		}
		if (logger.isLoggable(Level.FINER)) 
			logger.log(Level.FINER, "Trace exiting method: appshareReady()");
	}

	private void shareApplication(int selectedWindow) {
		if (logger.isLoggable(Level.FINER)) 
			logger.log(Level.FINER, "Trace entering method: shareApplication({0})", selectedWindow);
		getAppshareHost().createSharedApplicationWindow(selectedWindow);
		createFloatingToolbar(Messages.hostbar_application_title, 3, selectedWindow);
		if (logger.isLoggable(Level.FINER)) 
			logger.log(Level.FINER, "Trace exiting method: shareApplication()");
	}

	private void shareDesktop(int selectedMonitor) {
		if (logger.isLoggable(Level.FINER)) 
			logger.log(Level.FINER, "Trace entering method: shareDesktop({0})", selectedMonitor);
		getAppshareHost().createSharedDesktopWindow(selectedMonitor);
		createFloatingToolbar(Messages.hostbar_desktop_title, 1, selectedMonitor);
		if (logger.isLoggable(Level.FINER)) 
			logger.log(Level.FINER, "Trace exiting method: shareDesktop()");
	}

	private void shareFrame() {
		if (logger.isLoggable(Level.FINER)) 
			logger.log(Level.FINER, "Trace entering method: shareFrame()");
		getAppshareHost().createSharedFrameWindow(Messages.hostbar_frame_title, null);
		// A frame share has no selection, so the toolbar gets 0 as its value.
		createFloatingToolbar(Messages.hostbar_frame_title, 2, 0);
		if (logger.isLoggable(Level.FINER)) 
			logger.log(Level.FINER, "Trace exiting method: shareFrame()");
	}

	/**
	 * Must run on the UI thread because it creates a Shell. The type argument repeats the share
	 * type code and value carries the monitor or window selection; both go to FloatingToolbar.
	 */
	private void createFloatingToolbar(String title, int type, int value) {
		int baseStyle = SWT.DIALOG_TRIM | SWT.RESIZE;
		// Right-to-left orientation is added when SwtUtils reports a bidirectional UI.
		if(SwtUtils.isRunningBidiUI()) baseStyle |= SWT.RIGHT_TO_LEFT;
		int style;
		// The extra style bits are added on every operating system whose name is not "linux",
		// compared ignoring case.
		if(!System.getProperty("os.name").equalsIgnoreCase("linux")) {
			style = baseStyle | 0xc000;
		} else {
			style = baseStyle;
		}
		_toolbarShell = new Shell(Display.getDefault(), style);
		_floatingToolbar = new FloatingToolbar(_toolbarShell, new AppshareToolbarHandler(), type, value, _communityId);
		// Registered here and removed again in disposeToolbar before the toolbar is disposed.
		_meeting.addParticipantsListener(_floatingToolbar);
		ImageRegistry imageRegistry = InstantSharePlugin.getDefault().getImageRegistry();
		// Two icon sizes let SWT pick the best fitting image for each place the shell icon is
		// shown.
		Image[] images = {imageRegistry.get("floatingtoolbar"), imageRegistry.get("floatingtoolbar_32")};
		_toolbarShell.setImages(images);
		_toolbarShell.setText(title);
		_toolbarShell.layout(true);
		// pack sizes the shell to the toolbar's preferred size before it is opened.
		_toolbarShell.pack();
		_toolbarShell.open(); 
	}
		
	/**
	 * @param what
	 * Deliver the event to all waiting listeners.
	 */
	private void deliverEvent(int what, int reason) {
		// Each code maps to one listener method; reason is read only for the failure event, and an
		// unknown code reaches no listener method.
		if (_listeners != null) {
			Iterator iter = _listeners.iterator();
			while (iter.hasNext()) {
				AppshareSessionEventsListener listener = (AppshareSessionEventsListener) iter.next();
				switch (what) {
					case APPSHARE_READY_EVENT:
						listener.appShareReady();
						break;
					case APPSHARE_FAILURE_EVENT:
						listener.joinFailureEvent(reason);
						break;
					case HOSTING_STOPPED_EVENT:
						listener.hostingStopped();
						break;
					case VIEWER_CLOSED_EVENT:
						listener.viewerClosed();
						break;
					case INCREMENT_INDICATOR_EVENT:
						listener.incrementIndicator();
						break;
				}
			}
		}
	}
	
	/**
	 * Reached from the toolbar's stop and close actions and from windowRemoved; the host is
	 * stopped first, then listeners get hostingStopped, and each call notifies them again.
	 */
	public void stopSharing() {
		if (logger.isLoggable(Level.FINER)) 
			logger.log(Level.FINER, "Trace entering method: stopSharing()");
		getAppshareHost().stopSharing();
		deliverEvent(HOSTING_STOPPED_EVENT, 0);
		if (logger.isLoggable(Level.FINER)) 
			logger.log(Level.FINER, "Trace exiting method: stopSharing()");
	}
	
	/**
	 * @return List of currently open windows on the desktop.
	 */
	public static List getApplicationList() {
		// Uses the shared static host, created on first use and created anew after a dispose has
		// destroyed it.
		if(_helper == null){
			_helper = AppshareFactory.createHost();
		}
		return _helper.getWindowList();
	}
	
	public static List getMonitorsList() {
		if(_helper == null){
			_helper = AppshareFactory.createHost();
		}		
		return _helper.getMonitorsList();
	}
	
	/**
	 * @return String identifying the 8.5 meeting server.
	 */
	public static String getMeetings85Server(){
		if(_helper == null){
			_helper = AppshareFactory.createHost();
		}
		return _helper.getMeetings85Server();
	}
	
	/**
	 * @param meeting the meeting to check
	 * @return true if <code>meeting</code> is an 8.5 meeting
	 */
	public static boolean isAppshare85Meeting(Meeting meeting) {
		if (logger.isLoggable(Level.FINER)) 
			logger.log(Level.FINER, "Trace entering method: isAppshareMeeting({0})", meeting);
		// True when any tool's media name equals the plugin's 8.5 appshare tool name; the loop
		// keeps scanning after a match, and a meeting with no tools gives false.
		boolean retVal = false;
		Tool[] toolArray = meeting.getTools();
		for (int i = 0; i < toolArray.length; i++) {
			String name = toolArray[i].getMediaInfo().getMediaName();
			if (logger.isLoggable(Level.FINER)) 
				logger.log(Level.FINER, "isAppshareMeeting: media name = {0}", name);
			if (name.equals(InstantSharePlugin.APPSHARE85_TOOL)) {
				retVal = true;
			}
		}
		return retVal;
	}
	
	/**
	 * @return true if the window with this title is one of the appshare windows that are filtered out
	 */
	public static boolean isFilteredWindow(String title) {
		// Matches, case-sensitively and exactly, the titles this feature gives its toolbar shells
		// and frame share, the highlighter title, and the viewer window title.
		boolean retValue = false;
		if(title.equals(Messages.hostbar_desktop_title) ||
		   title.equals(Messages.hostbar_frame_title) ||
		   title.equals(Messages.hostbar_application_title)) {
			retValue = true;
		} else if(title.equals(SAMETIME_TRANSPARENT_WINDOW_TITLE)) {
			retValue = true;
		} else if(title.equals(Messages.viewerwindow_title)) {
			retValue = true;
		}
		return retValue;
	}	
}
