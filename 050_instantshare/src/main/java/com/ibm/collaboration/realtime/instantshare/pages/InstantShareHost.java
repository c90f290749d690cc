/*
 * Runs one screen-sharing hosting session for a meeting. The constructor gets a host from the
 * factory, registers an inner host listener, and initializes the host with the meeting and an
 * optional compression preference. When the host first reports it is available, the chosen source
 * (desktop, frame or application) is shared on the UI thread and a floating toolbar shell opens.
 * Toolbar clicks and window removal route back to stop or switch the shared window, while
 * progress, failure and stop notices are fanned out to session listeners by event code. Static
 * helpers list windows and monitors and recognise this plugin's own window titles.
 */
package com.ibm.collaboration.realtime.instantshare.pages;

import com.ibm.collaboration.realtime.PresentityKey;
import com.ibm.collaboration.realtime.appshare.AppshareFactory;
import com.ibm.collaboration.realtime.appshare.Host;
import com.ibm.collaboration.realtime.appshare.HostListener;
import com.ibm.collaboration.realtime.appshare.ShareWindow;
import com.ibm.collaboration.realtime.appshare.ShareWindowListener;
import com.ibm.collaboration.realtime.appshare.host.HostCounter;
import com.ibm.collaboration.realtime.instantshare.InstantSharePlugin;
import com.ibm.collaboration.realtime.instantshare.StartSessionAction;
import com.ibm.collaboration.realtime.instantshare.events.AppshareSessionEventsListener;
import com.ibm.collaboration.realtime.instantshare.events.AppshareToolbarListener;
import com.ibm.collaboration.realtime.instantshare.strings.Messages;
import com.ibm.collaboration.realtime.instantshare.utility.HostUtils;
import com.ibm.collaboration.realtime.meeting.Meeting;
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

/** Class used to facilitate hosting operations. */
public class InstantShareHost {
	static final Logger logger = Logger.getLogger("com.ibm.collaboration.realtime.instantshare");

	/**
	 * Chooses the source in appshareReady: 1 desktop, 2 frame, 3 application; any other value
	 * shares nothing.
	 */
	private int _shareType;
	/**
	 * Used as the monitor index when sharing the desktop and as the window handle when sharing an
	 * application.
	 */
	private int _shareSubType;
	private Meeting _meeting;
	private String _communityId;
	/**
	 * Created on the first addListener; set back to null by dispose, after which deliverEvent
	 * notifies no one.
	 */
	private List _listeners = null;

	/**
	 * Filled by getAppshareHost; the constructor calls it, so methods that read the field directly
	 * (shareDesktop, switchAppClicked, dispose) find it set.
	 */
	private Host _appshareHost = null;

	/**
	 * The window being shared now, or null when nothing is shared; stopSharing returns early on
	 * null.
	 */
	private ShareWindow _appshareWindow = null;
	/**
	 * One WindowHandler is reused across window switches; stopSharing clears it so the next share
	 * creates a new one.
	 */
	private ShareWindowListener _appshareWindowListener = null;

	/**
	 * These codes only select which listener method deliverEvent calls.
	 */
	private final static int APPSHARE_READY_EVENT = 1;
	private final static int HOSTING_STOPPED_EVENT = 3;
	private final static int VIEWER_CLOSED_EVENT = 5;
	private final static int INCREMENT_INDICATOR_EVENT = 6;
	private final static int APPSHARE_FAILURE_EVENT = 7;
	/**
	 * Ensures sharing starts only on the first availability notice; nothing shown resets it.
	 */
	private boolean _isReady = false;

	/**
	 * The shell and the toolbar inside it are created together in createFloatingToolbar and
	 * disposed together in disposeToolbar.
	 */
	private Shell _toolbarShell = null;
	private FloatingToolbar _floatingToolbar = null;

	/**
	 * Compared against window titles in isFilteredWindow.
	 */
	private final static String SAMETIME_TRANSPARENT_WINDOW_TITLE = "Sametime Appshare Highlighter"; //$NON-NLS-1$

	/** Constructs a new instance of a host operation. */
	public InstantShareHost(Meeting meeting,
							int shareType,
							int shareSubType,
							AppshareSessionEventsListener listener,
							String communityId) {
		if (logger.isLoggable(Level.FINER)) {
			logger.finer( "AppshareHost()" );  //$NON-NLS-1$
		}

		// A non-empty preference adds a second init argument, e.g. "x" gives args {meeting, "x"};
		// a null or empty value gives {meeting}.
		String compressionType =  InstantSharePlugin.getDefault().getPreferenceStore().getString("compressionType");
		Object[] args = null;

		if ((compressionType != null) && !compressionType.equals("")) {
			args = new Object[2];
			args[1] = compressionType;
		}
		else {
			args = new Object[1];
		}

		_shareType = shareType;
		_shareSubType = shareSubType;
		_meeting = meeting;
		_communityId = communityId;

		// The caller's listener is in place before the host is created and initialized, so it can
		// receive events from the first one on.
		addListener( listener );

		// The meeting always fills slot 0, whichever array size was chosen above.
		args[0] = _meeting;
		// The handler is attached before init so an availability notice caused by init reaches
		// appshareReady.
		getAppshareHost().addListener( new HostEventHandler() );
		getAppshareHost().init( args );

		if (logger.isLoggable(Level.FINER)) {
			logger.fine( "AppshareHost() Leaving" );  //$NON-NLS-1$
		}
	}

	/** Performs cleanup operations and disconnects from share. */
	public void dispose() {
		// Teardown order: detach the window handler, stop the window, drop listeners, close the
		// toolbar, then destroy the host last.
		if( _appshareWindowListener != null ) {
			_appshareWindow.removeListener( _appshareWindowListener );
			_appshareWindowListener = null;
		}

		if( _appshareWindow != null ) {
			_appshareWindow.stopSharing();
			_appshareWindow = null;
		}

		// With the listeners gone, deliverEvent sends nothing during the rest of the teardown.
		if( _listeners != null ) {
			_listeners.clear();
			_listeners = null;
		}

		disposeToolbar();

		_appshareHost.destroy();
	}

	/** Disposes the floating toolbar and its shell, where they still exist. */
	private void disposeToolbar() {
		if( _floatingToolbar != null ) {
			// Undoes the registration made in createFloatingToolbar before the widget is disposed.
			_meeting.removeParticipantsListener( _floatingToolbar );
			_floatingToolbar.dispose();
			_floatingToolbar = null;
		}

		if( _toolbarShell != null ) {
			_toolbarShell.dispose();
			_toolbarShell = null;
		}
	}

	/** Adds a session event listener. */
	public void addListener( AppshareSessionEventsListener listener ) {
		if( _listeners == null ) {
			// Adding the same listener twice stores it twice, so it then receives each event
			// twice.
			_listeners = new Vector();
		}

		_listeners.add( listener );
	}

	/** Removes a session event listener. */
	public void removeListener( AppshareSessionEventsListener listener ) {
		// A null listener is ignored; remove drops only the first matching entry.
		if((_listeners != null) && (listener != null)) {
			_listeners.remove( listener );
		}
	}

	/** Returns a handle to the AppshareHost interface. */
	private synchronized Host getAppshareHost() {
		if( _appshareHost == null ) {
			_appshareHost = AppshareFactory.createHost();
		}

		return _appshareHost;
	}

	/** Called when appshare becomes available; starts sharing the chosen source once. */
	private void appshareReady() {
		// Every availability notice advances the progress indicator, but only the first starts
		// sharing.
		deliverEvent( INCREMENT_INDICATOR_EVENT, 0 );

		if( !_isReady ) {
			_isReady = true;
			// Balanced by HostCounter.stopHosting in stopSharing.
			HostCounter.startHosting( this );

			// Creating share windows and the toolbar shell touches SWT widgets, so the work is
			// queued on the UI thread; listeners get the ready event only after the share has been
			// started.
			Display.getDefault().asyncExec( new Runnable() {
				public void run() {
					switch( _shareType ) {
					case 1:
						shareDesktop();
						break;

					case 2:
						shareFrame();
						break;

					case 3:
						shareApplication( _shareSubType );
						break;
					}

					deliverEvent( APPSHARE_READY_EVENT, 0 );
				}
			} );
		}
	}

	/** Shares the application window with the given handle. */
	private void shareApplication( final int shareApplicationHandle ) {
		// The handle comes from the share subtype; if no window is returned, no highlight, handler
		// or toolbar is set up, though the ready event is still delivered.
		_appshareWindow = getAppshareHost().createSharedApplicationWindow( shareApplicationHandle );

		if( _appshareWindow != null )
		{
			_appshareWindow.highlight( Messages.hostbar_application_title, null, 0, true  );
			if( _appshareWindowListener == null ) {
				_appshareWindowListener = new WindowHandler();
			}
			_appshareWindow.addListener( _appshareWindowListener );
			boolean enable8bit = InstantSharePlugin.getDefault().getPrefAsBoolean("enable8bit");

			_appshareWindow.startSharing( enable8bit );
			createFloatingToolbar( Messages.hostbar_application_title, 3, shareApplicationHandle  );
		}
	}

	private void shareDesktop()
	{
		_appshareWindow = getAppshareHost().createSharedDesktopWindow();

		if( _appshareWindowListener == null ) {
			_appshareWindowListener = new WindowHandler();
		}
		// The desktop is highlighted through the host by monitor index rather than through the
		// window.
		_appshareHost.highlightMonitor( _shareSubType, true );
		_appshareWindow.addListener( _appshareWindowListener );
		boolean enable8bit = InstantSharePlugin.getDefault().getPrefAsBoolean("enable8bit");

		_appshareWindow.startSharing( enable8bit, _shareSubType );
		createFloatingToolbar( Messages.hostbar_desktop_title, 1, 0 );
	}

	private void shareFrame()
	{
		// The frame carries the hostbar frame title, which isFilteredWindow recognises, so the
		// frame is not offered as a shareable window.
		_appshareWindow = getAppshareHost().createSharedFrameWindow( Messages.hostbar_frame_title, null );
		_appshareWindow.highlight( Messages.hostbar_frame_title, null, 0, true );
		if( _appshareWindowListener == null ) {
			_appshareWindowListener = new WindowHandler();
		}
		_appshareWindow.addListener( _appshareWindowListener );
		boolean enable8bit = InstantSharePlugin.getDefault().getPrefAsBoolean("enable8bit");

		_appshareWindow.startSharing( enable8bit );
		createFloatingToolbar( Messages.hostbar_frame_title, 2, 0 );
	}

	private void createFloatingToolbar( String title, int shareType, int handle )
	{
		// Bordered, closable, titled, resizable shell, right-to-left under a bidi UI; on systems
		// other than Linux further style bits are ORed in, on Linux the style stays as is.
		int style = SWT.BORDER | SWT.CLOSE | SWT.TITLE | SWT.RESIZE;

		if ( SwtUtils.isRunningBidiUI() ) {
			style |= SWT.RIGHT_TO_LEFT;
		}

		if(!System.getProperty("os.name").equalsIgnoreCase("linux")){
			style |= 0xc000;
		}
		else{
			style |= SWT.NONE;
		}
		_toolbarShell = new Shell( Display.getDefault(), style );
		
		// The toolbar reports user actions to an AppshareToolbarHandler bound to this session.
		_floatingToolbar = new FloatingToolbar( _toolbarShell,
												new AppshareToolbarHandler(),
												shareType,
												handle,
												_communityId );

		// Lets the toolbar follow participant changes; removed again in disposeToolbar.
		_meeting.addParticipantsListener( _floatingToolbar );

		ImageRegistry ir = InstantSharePlugin.getDefault().getImageRegistry();
		_toolbarShell.setImages(new Image[] { ir.get("floatingtoolbar"), ir.get("floatingtoolbar_32") });

		_toolbarShell.setText( title );
		_toolbarShell.layout(true);
		// pack sizes the shell to the toolbar's preferred size before it is shown.
		_toolbarShell.pack();
		_toolbarShell.open();
	}

	/** Fires a session event to the subscribed listeners. */
	private void deliverEvent( int eventType, int extra ) {
		// Listeners are called in the order they were added; extra is used only by the failure
		// event, e.g. appshareNotAvailable(5) calls joinFailureEvent(5) on each listener.
		Iterator iter;

		if( _listeners != null ) {
			iter = _listeners.iterator();

			while( iter.hasNext() ) {
				AppshareSessionEventsListener listener = (AppshareSessionEventsListener) iter.next();

				switch( eventType ) {
				case APPSHARE_READY_EVENT:
					listener.appShareReady();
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

				case APPSHARE_FAILURE_EVENT:
					listener.joinFailureEvent( extra );

				default:
					break;
				}
			}
		}
	}

	/** Stops sharing the current selection (if any) */
	private void stopSharing()
	{
		// Calling it with nothing shared does nothing, so a second stop neither decrements the
		// counter nor fires another stopped event.
		if( _appshareWindow == null ) {
			return;
		}

		if( _appshareWindowListener != null ) {
			_appshareWindow.removeListener( _appshareWindowListener );
			_appshareWindowListener = null;
		}

		HostCounter.stopHosting( this );
		_appshareWindow.stopSharing();
		_appshareWindow = null;

		deliverEvent( HOSTING_STOPPED_EVENT, 0 );
	}

	/** listener for host events. */
	private class HostEventHandler implements HostListener {
		public void appshareAvailable() {
			appshareReady();
		}

		public void appshareNotAvailable( int rc ) {
			deliverEvent( APPSHARE_FAILURE_EVENT, rc );
		}

		public void left( int mode ) {
			deliverEvent( HOSTING_STOPPED_EVENT, 0 );
		}

		public void progressUpdate( int phase, int percent ) {
			deliverEvent( INCREMENT_INDICATOR_EVENT, 0 );
		}

		/**
		 * Posts the remote viewer's key as a synthetic OS event, so it reaches the focused
		 * application like local input.
		 */
		public void remoteControlKeyEvent( final int type, final char character, final int keyCode ) {
			Event event = new Event();
			event.type = type;
			event.character = character;
			event.keyCode = keyCode;

			Display.getDefault().post(event);
		}

		public void remoteViewerDriving( final boolean isDriving ) {
			// The toolbar is a widget, so the update is queued on the UI thread and skipped if the
			// toolbar was disposed meanwhile.
			Display.getDefault().asyncExec( new Runnable() {
				public void run() {
					if( _floatingToolbar != null ) {
						_floatingToolbar.drivingControlChanged( isDriving );
					}
				}
			} );
		}
	}

	/** listener for toolbar events. */
	private class AppshareToolbarHandler implements AppshareToolbarListener {
		/** User has clicked the "allow control" checkbox on the toolbar. */
		public void allowControlClicked( boolean allowControl ) {
			_appshareWindow.allowRemoteControl( allowControl );
		}

		/** User has clicked the "stop sharing" button on the toolbar. */
		public void stopSharingClicked() {
			stopSharing();
		}

		/** User has clicked the "Switch Application" button on the toolbar, user has chosen a new application */
		public void switchAppClicked( int chosenSource, int applicationChosenHandle ) {
			logger.finer( "switchAppClicked, type: " + chosenSource + " handle: " + applicationChosenHandle ); //$NON-NLS-1$ //$NON-NLS-2$
			ShareWindow window = null;
			String title = null;

			// Source codes here differ from the share type: 0 desktop, 1 frame, 2 application; for
			// the desktop the handle argument serves as the monitor index, e.g. (0, 1) highlights
			// monitor 1 and starts sharing with 1.
			switch( chosenSource ) {
			case 0:
				window = getAppshareHost().createSharedDesktopWindow();
				title = null;
				break;

			case 1:
				window = getAppshareHost().createSharedFrameWindow( Messages.hostbar_frame_title, null );
				title = Messages.hostbar_frame_title;
				break;

			case 2:
				window = getAppshareHost().createSharedApplicationWindow( applicationChosenHandle );
				title = Messages.hostbar_application_title;
				break;

			default:
				break;
			}

			// An unknown source or a failed window creation leaves the current share running
			// unchanged.
			if( window == null ) {
				return;
			}

			// The old window is stopped only once the new one exists, so a switch never leaves a
			// gap with no replacement ready.
			if( _appshareWindow != null ) {
				if( _appshareWindowListener != null ) {
					_appshareWindow.removeListener( _appshareWindowListener );
				}

				_appshareWindow.stopSharing();
				_appshareWindow = null;
			}

			_appshareWindow = window;

			if( title != null ) {
				_appshareWindow.highlight( title, null, 0, true );
			}
			else {
				_appshareHost.highlightMonitor( applicationChosenHandle, true );
			}

			boolean enable8bit = InstantSharePlugin.getDefault().getPrefAsBoolean( "enable8bit" );

			_appshareWindow.startSharing( enable8bit, applicationChosenHandle );

			// Recreated here if a stop had cleared it before the switch.
			if( _appshareWindowListener == null ) {
				_appshareWindowListener = new WindowHandler();
			}

			_appshareWindow.addListener( _appshareWindowListener );
		}

		/** User closed the toolbar. */
		public void toolbarClosed() {
			stopSharing();
		}

		public void inviteOthersClicked() {
			Person[] invitees = StartSessionAction.getInvitees();
			// A null invitee array sends no invitation.
			if( invitees != null )
			{
				PresentityKey[] keys = HostUtils.getPresentityKeys(invitees);

				_meeting.inviteParticipants( keys, _communityId );
			}
		}
	}

	/** listener for AppshareWindow events. */
	private class WindowHandler implements ShareWindowListener {
		public void remotelyControlled( boolean controlOn ) {
		}

		/**
		 * Toolbar disposal is queued on the UI thread because it touches widgets, while
		 * stopSharing runs at once on the calling thread.
		 */
		public void windowRemoved( ShareWindow window ) {
			if( _floatingToolbar != null ) {
				Display.getDefault().asyncExec( new Runnable() {
					public void run() {
						disposeToolbar();
					}
				} );
			}

			stopSharing();
		}
	}

	/** Returns the list of shareable windows. */
	public static List getApplicationList() {
		// Each call gets its own host from the factory, separate from any session's host.
		return AppshareFactory.createHost().getWindowList();
	}

	/** Returns the list of monitors. */
	public static List getMonitorsList() {
		return AppshareFactory.createHost().getMonitorsList();
	}

	public static boolean isAppshareMeeting( Meeting meeting ) {
		// The meeting is wrapped in an argument array, as in the constructor's init call.
		Object[] args = new Object[1];
		args[0] = meeting;
		
		return AppshareFactory.createViewer().isAppshareMeeting( args );
	} 

	/** filter out all Sametime windows */
	public static boolean isFilteredWindow( String title ) {
		// Exact string matches only; the title must not be null, and matches cover this plugin's
		// toolbar titles, the highlighter and the viewer window.
		boolean isMySametimeWindow = false;

		if( title.equals( Messages.hostbar_desktop_title ) || title.equals( Messages.hostbar_frame_title ) ||
			title.equals( Messages.hostbar_application_title ) ) {
			isMySametimeWindow = true;
		}
		else if( title.equals( InstantShareHost.SAMETIME_TRANSPARENT_WINDOW_TITLE )) {
			isMySametimeWindow = true;
		}
		else if( title.equals( Messages.viewerwindow_title )) {
			isMySametimeWindow = true; //filter out the viewer window (in case of accidental highlight)
		}

		return isMySametimeWindow;
	}
}
