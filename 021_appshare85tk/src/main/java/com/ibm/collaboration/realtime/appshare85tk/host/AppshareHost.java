/*
 * Sets up application sharing for a classic meeting by creating a temporary room on a meetings
 * server and driving that room's appshare controller. init starts getMeetingsServerAndCreateRoom
 * in a background job. That job picks the server from the alternate host or the shelf session,
 * logs in when needed and calls createRoom. A successful create response calls createSession,
 * which registers the room as a tool on the classic meeting, and the toolsAdded callback then logs
 * in to the session and joins it. Session notifications set _controller and report availability,
 * or a failure reason, to every Host85Listener. The sharing, switching and remote-control methods
 * all go through _controller, so they need the Joined notification to have arrived first.
 */
package com.ibm.collaboration.realtime.appshare85tk.host;

import com.ibm.collaboration.realtime.appshare.MonitorInfo;
import com.ibm.collaboration.realtime.appshare.vp.ShareableWindow;
import com.ibm.collaboration.realtime.appshare85tk.AppshareController;
import com.ibm.collaboration.realtime.appshare85tk.Host85;
import com.ibm.collaboration.realtime.appshare85tk.Host85Listener;
import com.ibm.collaboration.realtime.meeting.MediaInfo;
import com.ibm.collaboration.realtime.meeting.Meeting;
import com.ibm.collaboration.realtime.meeting.Tool;
import com.ibm.collaboration.realtime.meeting.ToolFactory;
import com.ibm.collaboration.realtime.meeting.ToolsEvent;
import com.ibm.collaboration.realtime.meeting.ToolsListener;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;
import com.ibm.json.java.JSONObject;
import com.ibm.rtc.meetings.core.Session;
import com.ibm.rtc.meetings.core.SessionImpl;
import com.ibm.rtc.meetings.shelf.MeetingShelfController;
import com.ibm.rtc.meetings.shelf.ShelfUtils;
import com.ibm.rtc.meetings.shelf.utilities.IShelfSessionLoginListener;
import com.ibm.rtc.meetings.shelf.utilities.ShelfSession;
import com.ibm.rtc.meetings.ui.SessionManager;
import com.ibm.rtc.meetings.ui.SessionWrapper;
import com.ibm.rtc.meetings.util.MeetingServerConfig;
import com.ibm.rtc.meetings.util.PeopleUtil;
import com.ibm.rtc.meetings.util.PreferencesUtil;
import com.ibm.rtccore.connection.HttpClientManager;
import com.ibm.rtccore.connection.ResponseHandler;
import com.ibm.rtccore.connection.UserLoginContext;
import com.ibm.rtccore.event.RtcControllerEvent;
import com.ibm.rtccore.notificationcenter.Notification;
import com.ibm.rtccore.notificationcenter.NotificationAdapter;
import com.ibm.sametime.appshare.model.WindowData;
import com.lotus.sametime.appshare.host.STShareWindowProxy;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.UUID;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Appshare host is responsible for providing implementation for Classic
 * AppShare service with 8.5 appshare functions.
 */
public class AppshareHost implements Host85 {
    /**
     * Name of the MediaInfo that addTools builds, so it names the tool this host registers with
     * the classic meeting.
     */
    private static String APPSHARE85_TOOL = "Appshare 8.5 Meeting Tool";
    private String      _meetingName      = null;
    /**
     * Id of the temporary room, read from the create response; createSession, the meeting mapping
     * and deleteRoom all use it.
     */
    private String      _roomId           = null;
    /**
     * Server URL, name and port are filled in by setMeetingsServer, from the alternate host or
     * from the shelf session.
     */
    private String      _serverUrl        = null;
    private String      _serverName       = null;
    private String      _serverPort       = null;
    /**
     * Built after a successful create as serverUrl + "/stmeetings/room/" + userName + "/" +
     * permaName.
     */
    private String      _browserUrl       = null;
    private String      _userName         = null;
    /**
     * Holds the current time in milliseconds while the create POST is sent, then the permaName the
     * server returns.
     */
    private String      _permaName        = null;
    /**
     * Chooses, in one place, the source of the server details, the login path in
     * getMeetingsServerAndCreateRoom and the login call in joinSession.
     */
    private Boolean     _useAlternateServer = false;
    /**
     * Starts as the default shelf session; it is replaced by the alternate shelf session when a
     * separate login is needed, and createRoom and deleteRoom use whichever is current.
     */
    private ShelfSession      _shelfSession = null;
    /**
     * Set by createSession; toolsAdded and destroy treat a non-null value as proof that the room
     * and its session exist.
     */
    private Session _session      = null;
    private AppshareAlternateHost _alternateHost = null;
    private Meeting     meeting           = null;
    private AppshareController _controller = null;
    /**
     * Availability and the last failure reason are stored so that addListener can replay them to
     * late listeners; a reason of 0 means none has been reported.
     */
    private boolean     isAppshareAvailable = false;
    private int         notAvailableReason = 0;
    /**
     * 0 after a successful create, otherwise a negative reason code; createRoom and its response
     * handler write it, and createRoom returns it.
     */
    private int         roomCreated       = 0;
    /**
     * Created on the first addListener call and set back to null by destroy; every notify method
     * skips the loop while it is null.
     */
    private List        listeners         = null;

    static final Logger logger = Logger.getLogger(AppshareHost.class.getName());

    /**
     * Initialize the appshare host with required services and information. The object
     * array should contains the following information in order:
     *
     * meeting	the classic meeting instance
     *
     * In a background job the host determines the 8.5 meeting server, creates a
     * temporary meeting room there and joins it.
     *
     * The host notifies the listeners whether the appshare service is available.
     *
     */
    @Override
    public void init(final Object[] objects) {
        if (logger.isLoggable(Level.FINER)) {
            logger.log(Level.FINER, "Trace entering method: init()");
        }

        // The first array element must be a Meeting: an empty array or another type makes the
        // index or the cast throw before any job is scheduled. The meeting name is read here, on
        // the caller's thread, so the job below can check it.
        this.meeting = (Meeting)objects[0];
        this._meetingName = this.meeting.getMeetingName();

        // Server lookup, login and room creation all run off the caller's thread; init returns as
        // soon as the job is scheduled, so every result reaches the caller through the listeners.
        final Job job = new Job("getMeetingsServerAndCreateRoom") {
            @Override
            protected IStatus run(final IProgressMonitor monitor)
            {
                getMeetingsServerAndCreateRoom();
                return Status.OK_STATUS;
            }
        };
        // A system job is kept out of the Eclipse progress views; the only progress shown comes
        // from updateProgress.
        job.setSystem(true);
        job.schedule();

        if (logger.isLoggable(Level.FINER)) {
            logger.log(Level.FINER, "Trace exiting method: init()");
        }
    }

    /**
     * Add a listener to the host, the listener will notify the host is ready
     * along with a capabilities of the host.
     *
     */
    @Override
    public void addListener(final Host85Listener listener)
    {
        if (logger.isLoggable(Level.FINER)) {
            logger.log(Level.FINER, "Trace entering method: addListener()");
        }

        // The list is created on first use, and again after destroy has set it to null. Adding
        // does not check for duplicates, so a listener added twice is notified twice and needs two
        // removeListener calls.
        if (listeners == null) {
            listeners = new Vector();
        }
        // Every listener, the first one too, gets the stored state replayed.
        listeners.add(listener);

        // Inform the listeners if the appshare service is available
        if (this.isAppshareAvailable) {
            listener.appshareAvailable();
        } else if (this.notAvailableReason != 0) {
            // Availability is checked first, so a stale reason is ignored while the service is
            // available. A listener added while setup is still running (not available, reason 0)
            // gets no call here and waits for the later broadcast.
            listener.appshareNotAvailable(this.notAvailableReason);
        }

        if (logger.isLoggable(Level.FINER)) {
            logger.log(Level.FINER, "Trace exiting method: addListener()");
        }
    }

    /**
     * Create a shared application window with the given handle.
     */
    @Override
    public void createSharedApplicationWindow(final int windowHandle)
    {
        if (logger.isLoggable(Level.FINER)) {
            logger.log(Level.FINER, "Trace entering method: createSharedApplicationWindow()");
        }

        // Tell the controller to start sharing the application window
        final Properties properties = new Properties();
        // Sharing types sent to the controller are 1 for a window, 2 for a desktop monitor and 3
        // for a frame; switchTo reads the same codes back from getSharingType.
        properties.put("sharingType", 1);
        properties.put("sharingHandle", windowHandle);
        // _controller is assigned only by the Joined notification, so this call needs the service
        // to have been reported available.
        this._controller.doStartSharingCommand(properties);

        // Notify the selection service that the selected window has changed
        if (logger.isLoggable(Level.FINER)) {
            logger.log(Level.FINER, "createSharedApplicationWindow: highlight window");
        }

        // Selecting and raising the window happen after the start command, in the same way as for
        // a frame.
        this._controller.getSelectionService().selectWindow(windowHandle);
        this._controller.getSelectionService().bringWindowToFront(windowHandle);

        if (logger.isLoggable(Level.FINER)) {
            logger.log(Level.FINER, "Trace exiting method: createSharedApplicationWindow()");
        }
    }

    /**
     * Create a shared desktop with the default monitor.
     */
    @Override
    public void createSharedDesktopWindow()
    {
        // Monitor handle 0 is passed on unchanged, as the sharing handle and as the handle to
        // highlight.
        createSharedDesktopWindow(0);
    }

    /**
     * Create a shared desktop window with given monitor_id.
     */
    @Override
    public void createSharedDesktopWindow(final int windowHandle)
    {
        if (logger.isLoggable(Level.FINER)) {
            logger.log(Level.FINER, "Trace entering method: createSharedDesktopWindow()");
        }

        // Tell the controller to start sharing the desktop monitor
        final Properties properties = new Properties();
        // Here the handle is a monitor handle: the same value becomes the sharing handle and the
        // monitor highlighted below.
        properties.put("sharingType", 2);
        properties.put("sharingHandle", windowHandle);
        this._controller.doStartSharingCommand(properties);

        // Notify the selection service that the selected monitor has changed
        if (logger.isLoggable(Level.FINER)) {
            logger.log(Level.FINER, "createSharedDesktopWindow: highlight desktop");
        }

        // The second argument turns the highlight on; switchTo calls unHighlightMonitor when it
        // leaves desktop sharing.
        this._controller.getSelectionService().highlightMonitor(windowHandle, true);

        if (logger.isLoggable(Level.FINER)) {
            logger.log(Level.FINER, "Trace exiting method: createSharedDesktopWindow()");
        }
    }

    /**
     * Create a shared frame.
     */
    @Override
    public void createSharedFrameWindow(final String frameName, final int[] relativePoint)
    {
        if (logger.isLoggable(Level.FINER)) {
            logger.log(Level.FINER, "Trace entering method: createSharedFrameWindow({0})", new Object[] {frameName});
        }

        // Tell the selection service to create a shared frame; don't mirror the window on bidi systems
        final int windowHandle = this._controller.getSelectionService().createSharedFrame
                (!SwtUtils.isRunningBidiUI());

        // Tell the controller to start sharing the frame
        final Properties properties = new Properties();
        // The frame is created first, so the handle shared here is the one the selection service
        // returned, not a caller-supplied value.
        properties.put("sharingType", 3);
        properties.put("sharingHandle", windowHandle);
        this._controller.doStartSharingCommand(properties);

        // Notify the selection service that the selected window has changed
        if (logger.isLoggable(Level.FINER)) {
            logger.log(Level.FINER, "createSharedFrameWindow: highlight frame");
        }

        this._controller.getSelectionService().selectWindow(windowHandle);
        this._controller.getSelectionService().bringWindowToFront(windowHandle);

        if (logger.isLoggable(Level.FINER)) {
            logger.log(Level.FINER, "Trace exiting method: createSharedFrameWindow()");
        }
    }

    /**
     * Terminate the host, perform clean up work.
     */
    @Override
    public void destroy()
    {
        if (logger.isLoggable(Level.FINER)) {
            logger.log(Level.FINER, "Trace entering method: AppshareHost.destroy()");
        }

        // A non-null session means the room was created and a session was built for it. The
        // session is left, and the room deleted, before _roomId is cleared below, because
        // deleteRoom sends that id to the server.
        if (this._session != null) {
            this._session.leave();
            deleteRoom();
            this._session = null;
        }

        // With the list set to null, later notifications from a session that is still registered
        // reach no listener.
        if (listeners != null) {
            listeners.clear();
            listeners = null;
        }

        if (this.meeting != null) {
            this.meeting = null;
        }

        // Clearing both flags means a listener added after destroy gets no replayed state from
        // addListener.
        this.isAppshareAvailable = false;
        this.notAvailableReason = 0;
        this._meetingName = null;
        this._roomId = null;
        this._serverUrl = null;
        this._serverName = null;
        this._serverPort = null;
        this._browserUrl = null;
        this._userName = null;
        this._permaName = null;

        if (logger.isLoggable(Level.FINER)) {
            logger.log(Level.FINER, "Trace exiting method: AppshareHost.destroy()");
        }
    }

    /**
     * Return capabilities of the current host; no capabilities are provided.
     */
    @Override
    public int getCapabilities() {
        if (logger.isLoggable(Level.FINER)) {
            logger.log(Level.FINER, "Trace entering method: getCapabilities()");
        }

        if (logger.isLoggable(Level.FINER)) {
            logger.log(Level.FINER, "Trace exiting method: getCapabilities()");
        }

        // No capability bits are set, whatever the state of the host.
        return 0;
    }

    /**
     * Get windows list from the host.
     *
     * The host must supply STShareWindow.
     *
     */
    @Override
    public List getWindowList()
    {
        List wrappers = null;

        if(logger.isLoggable(Level.FINE))
        {
            logger.fine("Host hasn't been initialized.  ShareWindows will be containers only.");
        }

        // Ask the controller for the shareable applications
        final List windowsList =
                AppshareController.getApplicationsList();

        // A null list from the controller gives an empty Vector, so the caller always gets a list.
        if (null!=windowsList)
        {
            if (logger.isLoggable(Level.FINEST)){
                logger.fine("getWindowList: " + windowsList.size());
            }
            // Each WindowData supplies only handle, title and icon bytes; every other proxy and
            // wrapper argument is null or 0.
            wrappers = new Vector(windowsList.size());
            final Iterator iter = windowsList.iterator();
            while(iter.hasNext())
            {
                // Each element must be a WindowData, or the cast throws and no list is returned.
                final WindowData windowData = (WindowData) iter.next();
                // Only handle, title and icon are known; the proxy gets no other arguments
                final STShareWindowProxy shareWindowProxy =
                        new STShareWindowProxy(null, 0, null, 0,
                                windowData.getWindowHandle(), windowData.getWindowTitle(),
                                windowData.getWindowIconBytes(), null);
                final ShareableWindow wrapper = new ShareableWindow(null, shareWindowProxy);
                wrappers.add(wrapper);
            }
            // The list is emptied only after every entry has been wrapped, so the result keeps all
            // windows.
            windowsList.clear();
        } else
        {
            wrappers = new Vector();
        }

        // The result holds one ShareableWindow per entry, in the controller's order.
        return wrappers;
    }

    /**
     * Remove the listener
     */
    @Override
    public void removeListener(final Host85Listener listener) {
        if (logger.isLoggable(Level.FINER)) {
            logger.log(Level.FINER, "Trace entering method: removeListener()");
        }

        // Both a null list and a null listener are ignored. Vector.remove drops only the first
        // matching entry, and removing a listener that is not present does nothing.
        if (this.listeners != null) {
            if (listener != null) {
                this.listeners.remove(listener);
            }
        }

        if (logger.isLoggable(Level.FINER)) {
            logger.log(Level.FINER, "Trace exiting method: removeListener()");
        }
    }

    /**
     * Create a temporary meeting.  The meeting will be used to sharing windows
     * share base on current meeting's information.  The temporary meeting will
     * be deleted when the host gets destroyed.
     *
     * @return 0 when the room was created, otherwise the failure reason
     */
    private int createRoom() {
        if (logger.isLoggable(Level.FINER)) {
            logger.log(Level.FINER, "Trace entering method: createRoom()");
        }

        // Update the progress bar solely for the UI
        updateProgress();

        // All four values must be set; the server port is not required. A missing value gives the
        // same code that getMeetingsServerAndCreateRoom passes to notAvailable for missing
        // parameters, and no request is sent.
        if (this._meetingName == null || this._serverName == null || this._serverUrl == null || this._userName == null) {
            if (logger.isLoggable(Level.INFO)) {
                logger.log(Level.INFO, "createRoom: unable to create room due to missing parameter(s)");
                logger.log(Level.INFO, "createRoom: [meetingName={0}, currentServerName={1}, serverUrl={2}, userName={3}]",
                        new Object[] {this._meetingName, this._serverName, this._serverUrl, this._userName});
            }
            // The failure is only stored and returned here; the caller passes it to notAvailable.
            this.roomCreated = -2147483647;
        } else {
            // Create POST parameters; the current time serves as permanent room name
            this._permaName = Long.toString(System.currentTimeMillis());
            // The timestamp makes the requested permaName differ between calls made at different
            // milliseconds; the server's reply may still replace it.
            if (logger.isLoggable(Level.FINE)) {
                logger.log(Level.FINE, "createRoom: creating POST using meetingName={0}, currentServerName={1}, serverUrl={2}, userName={3}, permaname={4}",
                        new Object[] {this._meetingName, this._serverName, this._serverUrl, this._userName, this._permaName});
            }
            // The user's display name is looked up from the user name; the literal
            // default-conference marker and the null optional fields are passed through unchanged.
            final PostMethod post = ShelfSession.prepMeetingCreatePost(this._serverName, this._serverUrl,
                    this._meetingName, null, "true", this._permaName, this._userName,
                    PeopleUtil.getUserDisplayname(this._userName), null, "<UseDefaultConfName>", null);

            // Mark the room as disposable
            post.addParameter("isDisposable", "true");

            if (logger.isLoggable(Level.FINER)) {
                logger.log(Level.FINER, "createRoom: created {0} for {1}", new Object[] {post.getName(), post.getPath()});
                logger.log(Level.FINER, "createRoom: attempting to login to {0}", this._shelfSession.getCurrentServerName());
            }
            // The password, the login and the HTTP client all come from the current _shelfSession.
            // On the login path that is the alternate shelf session assigned in
            // getMeetingsServerAndCreateRoom.
            final String password = this._shelfSession.getCurrentServerUserPassword();
            /*
             * Call to OOTB ShelfSession's loginSession() function.
             */
            this._shelfSession.loginSession(this._userName, password);
            // Taking the client from the same shelf session means the POST carries the login just
            // performed.
            final HttpClientManager httpClientMgr = this._shelfSession.getHttpClientManager();

            if (logger.isLoggable(Level.FINER)) {
                logger.log(Level.FINER, "createRoom: executing POST to {0}", httpClientMgr.getHost());
            }
            /*
             * Call to OOTB HttpClientManager's execMethod() function.
             */
            httpClientMgr.execMethod(post, new ResponseHandler() {

                @Override
                public void processResponse(final int statusCode, final HttpMethod method) {
                    if (logger.isLoggable(Level.FINER)) {
                        logger.log(Level.FINER, "Trace entering method: createRoom$ResponseHandler.processResponse({0}, {1})",
                                new Object[] {statusCode, method});
                    }
                    // Both 200 and 409 are parsed as a usable room. 401 and 403 map to one reason
                    // code and every other status to Integer.MIN_VALUE; for example 403 gives
                    // -2147483645 and 500 gives Integer.MIN_VALUE.
                    if (statusCode != 200 && statusCode != 409) {
                        if (statusCode == 401 || statusCode == 403) {
                            AppshareHost.this.roomCreated = -2147483645;
                        } else {
                            AppshareHost.this.roomCreated = Integer.MIN_VALUE;
                        }
                    } else {
                        try {
                            // Extract parameters from the response
                            if (logger.isLoggable(Level.FINER)) {
                                logger.log(Level.FINER, "createRoom$ResponseHandler.processResponse: parsing response");
                            }
                            // A failure to read or parse the body lands in the catch below and is
                            // reported as Integer.MIN_VALUE, the same code as an unexpected
                            // status.
                            final JSONObject json = JSONObject.parse(method.getResponseBodyAsString());
                            // Both fields are cast to String; the server's permaName replaces the
                            // timestamp sent in the POST.
                            AppshareHost.this._roomId = (String) json.get("id");
                            AppshareHost.this._permaName = (String) json.get("permaName");
                            // With server URL S, user U and permaName P, this gives
                            // S/stmeetings/room/U/P.
                            AppshareHost.this._browserUrl = AppshareHost.this._serverUrl
                                    + "/stmeetings/room/" + AppshareHost.this._userName + "/" + AppshareHost.this._permaName;
                            if (logger.isLoggable(Level.FINER)) {
                                logger.log(Level.FINER, "createRoom$ResponseHandler.processResponse: Response[meetingId={0}, permaName={1}, serverUrl={2}, serverPort={3}, browserMeetingUrl={4}]",
                                        new Object[] {AppshareHost.this._roomId, AppshareHost.this._permaName, AppshareHost.this._serverUrl, AppshareHost.this._serverPort, AppshareHost.this._browserUrl});
                            }

                            // Once room created, create the session for it.
                            createSession();

                            // Success is recorded only after createSession returns, so the session
                            // and the tool exist before roomCreated says 0.
                            AppshareHost.this.roomCreated = 0;
                        } catch (final IOException e) {
                            if (logger.isLoggable(Level.INFO)) {
                                logger.log(Level.INFO, "createRoom$ResponseHandler.processResponse: Exception - {0}", e.getMessage());
                                e.printStackTrace();
                            }
                            AppshareHost.this.roomCreated = Integer.MIN_VALUE;
                        }
                    }

                    // This branch only logs the body and reason; notifying listeners is left to
                    // whoever receives the returned value.
                    if (AppshareHost.this.roomCreated != 0) {
                        try {
                            if (logger.isLoggable(Level.FINE)) {
                                logger.log(Level.FINE, "createRoom$ResponseHandler.processResponse: {0}", method.getResponseBodyAsString());
                                logger.log(Level.FINE, "createRoom$ResponseHandler.processResponse: Failed to create temporary meeting {0} reason {1}",
                                           new Object[] {AppshareHost.this._meetingName, AppshareHost.this.roomCreated});
                            }
                        } catch (final IOException e1) {
                            logger.log(Level.SEVERE, "createRoom$ResponseHandler.processResponse: Exception", e1);
                        }
                    } else {
                        if (logger.isLoggable(Level.FINE)) {
                            logger.log(Level.FINE, "createRoom$ResponseHandler.processResponse: Meeting {0} successfully created at {1}",
                                    new Object[] {AppshareHost.this._roomId, AppshareHost.this._browserUrl});
                        }
                    }
                }
            });
        }

        if (logger.isLoggable(Level.FINER)) {
            logger.log(Level.FINER, "Trace exiting method: createRoom({0})", this.roomCreated);
        }
        // Returns whatever roomCreated holds when execMethod returns; callers treat any non-zero
        // value as a failure reason for notAvailable.
        return this.roomCreated;
    }

    /**
     * Register with the classic meeting as a tool.  This will report that it is in use.
     *
     */
    private void addTools() {
        if (logger.isLoggable(Level.FINE)) {
            logger.log(Level.FINE, "Trace entering method: addTools()");
        }

        // The handler is registered before the tool is added, so the toolsAdded event for this
        // tool is caught. Each call adds another handler.
        this.meeting.addToolsListener(new ToolsEventHandler());

        // The room owner, permaName and room name, and the server URL, name and port travel with
        // the tool under meeting.* keys.
        final MediaInfo mi = new MediaInfo(APPSHARE85_TOOL);
        mi.put("meeting.owner", AppshareHost.this._userName);
        mi.put("meeting.permaName", AppshareHost.this._permaName);
        mi.put("meeting.roomName", this._meetingName);
        mi.put("meeting.serverurl", this._serverUrl);
        mi.put("meeting.serverName", this._serverName);
        mi.put("meeting.serverPort", this._serverPort);

        // The tool is built for this meeting with the fixed type string "Sametime".
        final Tool tool =
                ToolFactory.createTool(mi, this.meeting, "Sametime");
        final Tool[] tools = {tool};

        // Adding the tool fires the ToolsListener callbacks; toolsAdded carries on with the join.
        this.meeting.addTools(tools);

        if (logger.isLoggable(Level.FINE)) {
            logger.log(Level.FINE, "Trace exiting method: addTools()");
        }
    }

    /**
     * Only toolsAdded acts; failed additions and removals are ignored.
     */
    private class ToolsEventHandler implements ToolsListener
    {
        @Override
        public void toolsAdded(final ToolsEvent tEvent) {
            // The event's tools are not inspected; the only test is whether createSession has
            // already set _session.
            if (AppshareHost.this._session != null) {
                if (logger.isLoggable(Level.FINE)) {
                    logger.log(Level.FINE, "AppShareHost$ToolsEventHandler.toolsAdded: Joining session");
                }
                // The created room is joined only once the tool has been added.
                joinSession();
            } else {
                if (logger.isLoggable(Level.FINER)) {
                    logger.log(Level.FINER, "AppShareHost$ToolsEventHandler.toolsAdded: Failed to create session");
                }
                // Without a session there is nothing to join, so the host tears down its state and
                // the listener list instead.
                destroy();
            }
        }
        @Override
        public void toolsAddFailed(final ToolsEvent event) { }

        @Override
        public void toolsRemoved(final ToolsEvent event) { }

        @Override
        public void toolsRemoveFailed(final ToolsEvent event) { }
    }

    /**
     * Create a session which using the room information.
     */
    private void createSession() {
        if (logger.isLoggable(Level.FINE)) {
            logger.log(Level.FINE, "Trace entering method: createSession()");
        }

        // Update the progress bar solely for the UI
        updateProgress();

        // The password comes from the same shelf session that created the room.
        final String password = this._shelfSession.getCurrentServerUserPassword();
        // Create a session for the created room on the current server, as the current user
        final SessionWrapper _sessionWrapper;
        // The current user name fills both user arguments, and one argument is null.
        _sessionWrapper = new SessionWrapper(this._serverUrl, this._serverName,
                this._roomId, null, this._meetingName, this._userName, this._userName, password);
        // Keeping the session makes it available to toolsAdded, joinSession, the notification
        // handler and destroy.
        this._session = _sessionWrapper.getSession();
        // The wrapper is registered with the process-wide shared session manager, which also holds
        // the room-to-meeting mapping.
        final SessionManager sessionManager = SessionManager.getSharedSessionManager();
        sessionManager.addSession(_sessionWrapper);

        // Create a mapping between the 8.5 meeting connection and the classic meeting
        if (this.meeting != null) {
            if (logger.isLoggable(Level.FINE)) {
                logger.log(Level.FINE, "createSession: Mapping meeting {0} to room {1}", new Object[] {this.meeting.getMeetingId(), this._roomId});
            }
            // The mapping links the new room id to the classic meeting; it is skipped once destroy
            // has cleared the meeting.
            sessionManager.addMeetingMapping(this._roomId, this.meeting);
        }

        // The tool is added after the session gets created.
        addTools();

        if (logger.isLoggable(Level.FINE)) {
            logger.log(Level.FINE, "Trace exiting method: createSession()");
        }
    }

    /**
     * One instance receives the six notification types that joinSession registers and dispatches
     * on the type string; any other type is only logged.
     */
    private class NotificationHandler extends NotificationAdapter
    {
        /*
         * (non-Javadoc)
         * @see com.ibm.rtccore.notificationcenter.NotificationAdapter#notification(com.ibm.rtccore.notificationcenter.Notification)
         */
        @Override
        public void notification(final Notification notification)
        {
            if(logger.isLoggable(Level.FINE))
            {
                logger.log(Level.FINE, "Trace entering method: AppShareHost$NotificationHandler({0})", notification.getType());
            }
            final String type = notification.getType();
            if (type.equals("LoginSuccess"))
            {
                if(logger.isLoggable(Level.FINE))
                {
                    logger.log(Level.FINE, "AppShareHost$NotificationHandler: LOGIN_SUCCESS_EVENT");
                }
                final Object object = notification.getData();
                // The login's e-mail id becomes the session's meeting server user id only when the
                // data is a UserLoginContext with an id and the session is a SessionImpl. The join
                // below runs in every case.
                if (object instanceof UserLoginContext) {
                    final UserLoginContext loginContext = (UserLoginContext)object;
                    if (loginContext.getUserEmailId()!=null && AppshareHost.this._session instanceof SessionImpl) {
                        ((SessionImpl)AppshareHost.this._session).setMeetingServerUserID(loginContext.getUserEmailId());
                    }
                }
                // Joining leads to a Joined or JoinError notification handled further down.
                AppshareHost.this._session.join();
            }
            else if (type.equals("LoginFailed"))
            {
                if(logger.isLoggable(Level.FINE))
                {
                    logger.log(Level.FINE, "AppShareHost$NotificationHandler: LOGIN_ERROR_EVENT");
                }
                // This default is used when the event carries no RtcControllerEvent; the
                // failed-login path in getMeetingsServerAndCreateRoom reports the same code.
                int code = -2147483631;
                if(notification.getData() instanceof RtcControllerEvent)
                {
                    final RtcControllerEvent rceData = (RtcControllerEvent) notification.getData();
                    code = rceData.getErrorCode();
                }
                notAvailable(code);
            }
            else if (type.equals("Joined"))
            {
                if(logger.isLoggable(Level.FINE))
                {
                    logger.log(Level.FINE, "AppShareHost$NotificationHandler: JOINED_EVENT");
                }

                // Read the room's data (its owner, call data...), as a meeting room does once joined,
                // then start the session's controllers and take the appshare controller from it
                AppshareHost.this._session.refreshMeetingMetaData(true);
                // Controllers are initialised, then started, and only then looked up by name. The
                // cast requires the registered controller to be an AppshareController.
                AppshareHost.this._session.initControllers();
                AppshareHost.this._session.startControllers();
                AppshareHost.this._controller = (AppshareController)AppshareHost.this._session.getController("AdvancedAppShareController");

                // _controller is set before listeners hear of availability, so a listener that
                // starts sharing at once finds it.
                appshareAvailable();
            }
            else if (type.equals("JoinError"))
            {
                if(logger.isLoggable(Level.FINE))
                {
                    logger.log(Level.FINE, "AppShareHost$NotificationHandler: JOIN_ERROR_EVENT");
                }
                // Without an RtcControllerEvent the join failure is reported as Integer.MIN_VALUE,
                // the same code used for unexpected HTTP statuses.
                int code = Integer.MIN_VALUE;
                if(notification.getData() instanceof RtcControllerEvent)
                {
                    final RtcControllerEvent rceData = (RtcControllerEvent) notification.getData();
                    code = rceData.getErrorCode();
                }
                notAvailable(code);
            }
            else if (type.equals("takeControl"))
            {
                if(logger.isLoggable(Level.FINE))
                {
                    logger.log(Level.FINE, "AppShareHost$NotificationHandler: SHARING_TAKE_CONTROL");
                }
                boolean data = false;
                /*
                 * In order keep track of remote viewer's control state, get a flag
                 * through the take control notification event.
                 */
                final int UUIDLength = UUID.randomUUID().toString().length();
                try {
                    // The data is a String whose first 36 characters, the length of a UUID in text
                    // form, are skipped, and the rest is parsed as a boolean. For example, any
                    // 36-character prefix followed by "true" gives true. Any other suffix gives
                    // false, and a non-String, a null or a shorter string throws and is caught as
                    // false.
                    data = Boolean.parseBoolean(((String)notification.getData()).substring(UUIDLength));
                }
                catch (final Exception ex) {
                    // To be safe, set a false value to it.
                    data = false;
                }
                // The flag is forwarded to listeners and not stored.
                updateTakeControl(data);
            }
            else if (type.equals("shareWindowClosed"))
            {
                if(logger.isLoggable(Level.FINE))
                {
                    logger.log(Level.FINE, "AppShareHost$NotificationHandler: SHARING_WINDOW_CLOSED");
                }

                // Listeners are told through windowRemoved; no host state changes.
                shareWindowClosed();
            }

            if(logger.isLoggable(Level.FINE))
            {
                logger.log(Level.FINE, "Trace exiting method: AppShareHost$NotificationHandler()");
            }
        }
    }

    /**
     * Join the created session
     */
    private void joinSession() {
        if (logger.isLoggable(Level.FINE)) {
            logger.log(Level.FINE, "Trace entering method: joinSession()");
        }

        // All six types are registered before logging in, so the LoginSuccess or LoginFailed that
        // follows is not missed. Each call registers a further handler.
        final NotificationHandler notificationHandler = new NotificationHandler();
        this._session.getNotificationCenter().addNotificationListener("LoginSuccess", notificationHandler);
        this._session.getNotificationCenter().addNotificationListener("LoginFailed", notificationHandler);
        this._session.getNotificationCenter().addNotificationListener("Joined", notificationHandler);
        this._session.getNotificationCenter().addNotificationListener("JoinError", notificationHandler);
        this._session.getNotificationCenter().addNotificationListener("takeControl", notificationHandler);
        this._session.getNotificationCenter().addNotificationListener("shareWindowClosed", notificationHandler);

        if (logger.isLoggable(Level.FINE)) {
            logger.log(Level.FINE, "joinSession: session[username={0}, spacedisplayname={1}, hosturl={2}]",
                       new Object[] {this._session.getUserName(), this._session.getSpaceDisplayName(), this._session.getHostURL()});
        }
        /*
         * Log in to the session; the registered handler joins the session after a
         * successful login.
         */
        if (this._useAlternateServer) {
            // The alternate host performs the login for the alternate server; either way the
            // outcome arrives as a LoginSuccess or LoginFailed notification.
            this._alternateHost.sessionLogin(this._session);
        } else {
            this._session.login();
        }

        if (logger.isLoggable(Level.FINE)) {
            logger.log(Level.FINE, "Trace exiting method: joinSession()");
        }
    }

    /*
     * Notify listeners that the appshare service is not available.
     */
    private void notAvailable(final int reason) {
        if(logger.isLoggable(Level.FINER))
        {
            logger.log(Level.FINER, "Trace entering method: notAvailable({0})", Integer.toHexString(reason));
        }
        // The reason is stored before broadcasting, so addListener replays it to listeners that
        // register later.
        this.notAvailableReason = reason;
        this.isAppshareAvailable = false;

        // Every listener registered at this moment gets the same reason.
        if (this.listeners != null) {
            final Iterator iter = this.listeners.iterator();
            while (iter.hasNext()) {
                final Host85Listener listener = (Host85Listener)iter.next();
                listener.appshareNotAvailable(reason);
            }
        }

        if(logger.isLoggable(Level.FINER))
        {
            logger.log(Level.FINER, "Trace exiting method: notAvailable()");
        }
    }

    /*
     * Notify listeners that the appshare service is available.
     */
    private void appshareAvailable() {
        if(logger.isLoggable(Level.FINER))
        {
            logger.log(Level.FINER, "Trace entering method: appshareAvailable()");
        }

        // notAvailableReason is left unchanged, but addListener checks availability first, so the
        // stored reason is not replayed while available.
        this.isAppshareAvailable = true;

        if(logger.isLoggable(Level.FINER))
        {
            logger.finer("appshareAvailable().  Notify host listeners.");
        }

        if (this.listeners != null) {
            final Iterator iter = this.listeners.iterator();
            while (iter.hasNext()) {
                final Host85Listener listener = (Host85Listener)iter.next();
                listener.appshareAvailable();
            }
        }

        if(logger.isLoggable(Level.FINER))
        {
            logger.log(Level.FINER, "Trace exiting method: appshareAvailable()");
        }
    }

    /**
     * Listener will tell whether the remote viewer is driving or not.
     *
     */
    private void updateTakeControl(final boolean remoteViewerDriving) {
        if(logger.isLoggable(Level.FINER))
        {
            logger.log(Level.FINER, "Trace entering method: updateTakeControl({0})", remoteViewerDriving);
        }

        // Unlike availability, the driving state is not stored, so listeners added later do not
        // receive it.
        if (this.listeners != null) {
            final Iterator iter = this.listeners.iterator();
            while (iter.hasNext()) {
                final Host85Listener listener = (Host85Listener)iter.next();
                listener.remoteViewerDriving(remoteViewerDriving);
            }
        }

        if(logger.isLoggable(Level.FINER))
        {
            logger.log(Level.FINER, "Trace exiting method: updateTakeControl()");
        }
    }

    /**
     * Provide progress bar in the initial pending window, it is not necessary to update
     * the progress really, just a responsive UI would be fine.
     *
     */
    private void updateProgress() {
        if(logger.isLoggable(Level.FINER))
        {
            logger.log(Level.FINER, "Trace entering method: updateProgress()");
        }

        if (this.listeners != null) {
            final Iterator iter = this.listeners.iterator();
            while (iter.hasNext()) {
                final Host85Listener listener = (Host85Listener)iter.next();
                // Every call reports 5 of 10. It is called at the start of the server lookup, in
                // createRoom and in createSession, so the reported value does not advance.
                listener.progressUpdate(5, 10);
            }
        }

        if(logger.isLoggable(Level.FINER))
        {
            logger.log(Level.FINER, "Trace exiting method: updateProgress()");
        }
    }

    /**
     * Use to notify UI that the share window was been closed
     */
    private void shareWindowClosed() {
        if (logger.isLoggable(Level.FINER))
        {
            logger.log(Level.FINER, "Trace entering method: shareWindowClosed()");
        }

        if (this.listeners != null) {
            final Iterator iter = this.listeners.iterator();
            while (iter.hasNext()) {
                final Host85Listener listener = (Host85Listener)iter.next();
                // Each listener is told through windowRemoved.
                listener.windowRemoved();
            }
        }
        if (logger.isLoggable(Level.FINER))
        {
            logger.log(Level.FINER, "Trace exiting method: shareWindowClosed()");
        }
    }

    @Override
	public void stopSharing() {
        if(logger.isLoggable(Level.FINER))
        {
            logger.log(Level.FINER, "Trace entering method: stopSharing()");
        }
        // Like every other controller call here, it needs the Joined notification to have set
        // _controller.
        this._controller.doStopSharingCommand(true);
        if(logger.isLoggable(Level.FINER))
        {
            logger.log(Level.FINER, "Trace exiting method: stopSharing()");
        }
	}

    /**
     * Delete room with id=roomId from the server
     */
    public void deleteRoom() {
        if(logger.isLoggable(Level.FINER))
        {
            logger.log(Level.FINER, "Trace entering method: deleteRoom()");
        }

        /*
         * Call to OOTB ShelfSession's deleteMeetingOnServer() function.
         */
        final int statusOfDeletion =  this._shelfSession.deleteMeetingOnServer(this._roomId);
        // Only status 200 counts as deleted. Any other status is logged at FINER and otherwise
        // ignored, so destroy carries on either way.
        if(statusOfDeletion != 200)
        {
            if(logger.isLoggable(Level.FINER))
            {
                logger.log(Level.FINER, "deleteRoom: Failed to delete room {0} (id: {1}) with reason {2}",
                        new Object[] {this._meetingName, this._roomId, new Integer(statusOfDeletion)});
            }
        }
        else
        {
            if(logger.isLoggable(Level.FINER))
            {
                logger.log(Level.FINER, "deleteRoom: room {0} (id: {1}) has been deleted", new Object[] {this._meetingName, this._roomId});
            }
        }

        if(logger.isLoggable(Level.FINER))
        {
            logger.log(Level.FINER, "Trace exiting method: deleteRoom()");
        }
    }

    /**
     * Replace characters namely space, '-', '\t', '\n', '\r' with '_'.
     */
    protected static String normalizeString(final String outputData) {
        // Each matching character is replaced on its own: "a-b c\td" becomes "a_b_c_d" and two
        // spaces become two underscores. The '-' comes first in the class, so it is a literal.
        return outputData.replaceAll("[- \t\n\r]", "_");
    }

    /**
     * Return a list of monitors available.  Each list item is a MonitorInfo.
     * <p>This method should never return null.</p>
     *
     * @see MonitorInfo
     */
    @Override
	public List getMonitorsList() {
        List returnedValue = null;

        if (logger.isLoggable(Level.FINE))
        {
            logger.log(Level.FINE, "Trace entering method: getMonitorsList()");
        }
        // Get the monitors list from the controller
        final List monitors = AppshareController.getMonitorsList();
        // A null list from the controller gives an empty ArrayList, so the caller always gets a
        // list.
        if (null != monitors)
        {
            if (logger.isLoggable(Level.FINEST)){
                logger.fine("getMonitorsList: " + monitors.size());
            }
            returnedValue = new Vector(monitors.size());
            final Iterator iter = monitors.iterator();
            while(iter.hasNext())
            {
                final MonitorInfo monitor =
                        (MonitorInfo)iter.next();
                // Each controller MonitorInfo is copied field by field into the host-side
                // MonitorInfo: handle, name, left, top, right, bottom and primary flag.
                returnedValue.add(
                        new com.lotus.sametime.appshare.MonitorInfo(
                                monitor.handle,
                                monitor.name,
                                monitor.left,
                                monitor.top,
                                monitor.right,
                                monitor.bottom,
                                monitor.isPrimaryMonitor
                                ));
            }
            // The controller's list is emptied only after every monitor has been copied.
            monitors.clear();
        } else {
            returnedValue = new ArrayList(0);
        }

        if (logger.isLoggable(Level.FINE))
        {
            logger.log(Level.FINE, "Trace exiting method: getMonitorsList({0})", Integer.toString(returnedValue.size()));
        }

        return returnedValue;
    }

    /**
     * Does nothing; monitors are highlighted through the selection service in
     * createSharedDesktopWindow and switchTo.
     */
    @Override
	public void highlightMonitor(final int monitorHandle, final boolean status) {
    }

    /**
     * Does nothing; switchTo calls the selection service to remove a highlight.
     */
    @Override
	public void unHighlightMonitor(final int monitorHandle) {
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ibm.collaboration.realtime.appshare85tk.Host85#switchTo(int, int, java.lang.String)
     */
    @Override
    public void switchTo(final int newSharingType, final int newHandle, final String windowName) {
        if (logger.isLoggable(Level.FINER)) {
            logger.log(Level.FINER, "Trace entering method: switchTo({0}, {1}, {2})", new Object[] { newSharingType, newHandle, windowName });
        }

        /*
         * Tell the controller that we're going to change the sharing type; set up a temporary state, to hold off screen
         * share until the new type is set up.
         */
        this._controller.pauseHosting(true);

        // Unregister the old window
        final int oldSharingType = this._controller.getSharingType();
        // The old type and handle are read after pausing, before anything is released or selected.
        final int oldHandle = this._controller.getSharingHandle();

        // The old type uses the controller codes 1 for window, 2 for desktop and 3 for frame; any
        // other value matches no case and nothing is released.
        switch (oldSharingType) {
            case 1:
                this._controller.getSelectionService().deselectWindow();
                break;

            case 2:
                this._controller.getSelectionService().unHighlightMonitor();
                break;

              case 3:
                // The old frame is deleted by its handle; window and monitor releases take no
                // handle.
                this._controller.getSelectionService().deleteSharedFrame(oldHandle);
                break;
        }

        // Register the new window; the new type is 0 for desktop, 1 for frame and 2 for window
        switch (newSharingType) {
            // Example: switchTo(2, h, name) while a frame with handle f is shared runs
            // deleteSharedFrame(f), selectWindow(h), bringWindowToFront(h) and resumeHosting(1,
            // h).
            case 2:
                this._controller.getSelectionService().selectWindow(newHandle);
                this._controller.getSelectionService().bringWindowToFront(newHandle);
                // resumeHosting takes the controller's codes, which differ from newSharingType: 2
                // becomes 1, 0 becomes 2 and 1 becomes 3. For any other newSharingType no case
                // runs and resumeHosting is not called.
                this._controller.resumeHosting(1, newHandle);
                break;

            case 0:
                this._controller.getSelectionService().highlightMonitor(newHandle, true);
                this._controller.resumeHosting(2, newHandle);
                break;

              // The handle resumed in this branch is the fresh one returned by createSharedFrame.
              case 1:
                // Create a new shared frame; don't mirror the window on bidi systems
                final int frameHandle = this._controller.getSelectionService().createSharedFrame
                        (!SwtUtils.isRunningBidiUI());

                // Notify the selection service that the selected window has changed
                this._controller.getSelectionService().selectWindow(frameHandle);
                this._controller.getSelectionService().bringWindowToFront(frameHandle);
                this._controller.resumeHosting(3, frameHandle);
                break;
          }

        if (logger.isLoggable(Level.FINER)) {
            logger.log(Level.FINER, "Trace exiting method: switchTo()");
        }
    } // switchTo

    /**
     * Set a value and save state of which Meetings server will be used for the
     * current session
     */
    private void setMeetingsServer(final AppshareAlternateHost altAppShareHost, final ShelfSession currentSession) {
        if (logger.isLoggable(Level.FINER)) {
            logger.log(Level.FINER, "Trace entering method: setMeetingsServer()");
        }

        // For sharing window using the alternate server
        if (this._useAlternateServer) {
            // Any of these may come back null; getMeetingsServerAndCreateRoom checks name and URL
            // but not port.
            this._serverName = altAppShareHost.getCurrentServerName();
            this._serverUrl = altAppShareHost.getCurrentServerURL();
            this._serverPort = altAppShareHost.getCurrentServerPort();
        } else {
            this._serverName = currentSession.getCurrentServerName();
            this._serverUrl = currentSession.getCurrentServerURL();
            this._serverPort = currentSession.getCurrentServerPort();
        }

        if (logger.isLoggable(Level.FINER)) {
            logger.log(Level.FINER, "Trace exiting method: setMeetingsServer()");
        }
    }

    /**
     * Determine the meetings server to use and create a temporary room on it,
     * logging in to the server first when needed.
     */
    private void getMeetingsServerAndCreateRoom() {
        if(logger.isLoggable(Level.FINER))
        {
            logger.log(Level.FINER, "Trace entering method: getMeetingsServerAndCreateRoom()");
        }

        // Update the progress bar solely for UI
        updateProgress();

        // A new alternate host is created on each call, and its useAlternateServer answer fixes
        // the server source and the login path for this host.
        this._alternateHost = new AppshareAlternateHost();
        // The default shelf session is used unless the login path below swaps in the alternate
        // one.
        this._shelfSession = MeetingShelfController.getDefault().getShelfSession();
        // set a value and save state of which Meetings server will be used for the current Appshare host
        this._useAlternateServer = this._alternateHost.useAlternateServer();

        // setMeetingsServer will setup server info base on the need of current session or alternate host if it selected
        setMeetingsServer(this._alternateHost, this._shelfSession);

        if (logger.isLoggable(Level.FINER)) {
            logger.log(Level.FINER, "getMeetingsServerAndCreateRoom: currentServerName={0}, serverUrl={1}, serverPort={2}",
                    new Object[] {this._serverName, this._serverUrl, this._serverPort});
        }

        // Meeting name, server name and server URL must all be present; otherwise listeners get
        // the missing-parameter code and nothing is sent.
        if (this._meetingName == null || this._serverName == null || this._serverUrl == null) {
            if (logger.isLoggable(Level.INFO)) {
                logger.log(Level.INFO, "getMeetingsServerAndCreateRoom: cannot proceed due to missing parameter(s)");
                logger.log(Level.INFO, "getMeetingsServerAndCreateRoom: [meetingName={0}, currentServerName={1}, serverUrl={2}]",
                        new Object [] { this._meetingName, this._serverName, this._serverUrl });
            }
            notAvailable(-2147483647);
        } else {
            // A room is created at once, inside this job, only when the default shelf is logged in
            // and the alternate server is not chosen.
            if (MeetingShelfController.getDefault().isLoggedIn() && !this._useAlternateServer) {
                this._userName = this._shelfSession.getCurrentServerUserName();
                if (logger.isLoggable(Level.FINER)) {
                    logger.log(Level.FINER, "getMeetingsServerAndCreateRoom: userName={0}", this._userName);
                }
                final int reason = createRoom();
                if (reason != 0) {
                    if (logger.isLoggable(Level.FINER)) {
                        logger.log(Level.FINER, "getMeetingsServerAndCreateRoom: failed to create a meeting room");
                    }
                    notAvailable(reason);
                }
            } else {
                // The server config comes from the alternate host or from preferences looked up by
                // server name, and is needed for the community check and the non-alternate login.
                final MeetingServerConfig config = this._useAlternateServer.booleanValue() ?
                        this._alternateHost.getAlternateMeetingsServerConfig() :
                            PreferencesUtil.getServerConfigByServerName(this._serverName);
                // Without a community for that config the host reports the same code as for
                // missing parameters.
                if (ShelfUtils.doesCommunityForServerExist(config)) {
                    // From here on createRoom and deleteRoom use the alternate shelf session,
                    // including its password and HTTP client.
                    this._shelfSession = MeetingShelfController.getDefault().getAltShelfSession();
                    final IShelfSessionLoginListener listener = new IShelfSessionLoginListener() {
                        @Override
                        public void login(final boolean loggedIn) {
                            // The null check on _userName lets only the first successful callback
                            // create a room. Later callbacks, successful or failed, do nothing
                            // once the name is set.
                            if (loggedIn && AppshareHost.this._userName == null) {
                                AppshareHost.this._userName = AppshareHost.this._shelfSession.getCurrentServerUserName();
                                if (logger.isLoggable(Level.FINER)) {
                                    logger.log(Level.FINER, "getMeetingsServerAndCreateRoom.login: userName={0}", AppshareHost.this._userName);
                                }
                                final int reason = createRoom();
                                if (reason != 0) {
                                    if (logger.isLoggable(Level.FINER)) {
                                        logger.log(Level.FINER, "getMeetingsServerAndCreateRoom.login: failed to create a meeting room, reason {0}", reason);
                                    }
                                    notAvailable(reason);
                                }
                            } else {
                                if (!loggedIn && AppshareHost.this._userName == null) {
                                    // Login failed; cannot proceed
                                    if (logger.isLoggable(Level.INFO)) {
                                        logger.log(Level.INFO, "getMeetingsServerAndCreateRoom: cannot proceed due to failed login");
                                    }
                                    // A failed login before any user name was set reports the same
                                    // code as a LoginFailed notification without error data.
                                    notAvailable(-2147483631);
                                }
                            }
                        }
                    };

                    // The login runs in a second system job, so this method returns right after
                    // scheduling it and the room is created from the listener callback.
                    final Job launchSessionJob = new Job("launchSession_loginToMeetingServerJob") {

                        @Override
                        protected IStatus run(final IProgressMonitor monitor) {
                            if (logger.isLoggable(Level.FINER)) {
                                logger.log(Level.FINER, "launchSession: call MeetingShelfController.getDefault().loginAltServer");
                            }
                            // The alternate host logs in to its own server with the shelf session;
                            // otherwise the shelf controller logs in with the config looked up
                            // above.
                            if (AppshareHost.this._useAlternateServer) {
                                AppshareHost.this._alternateHost.loginAlternateServer(AppshareHost.this._shelfSession, listener);
                            } else {
                                MeetingShelfController.getDefault().loginAltServer(config, listener);
                            }
                            return Status.OK_STATUS;
                        }

                    };
                    launchSessionJob.setSystem(true);
                    launchSessionJob.schedule();
                } else {
                    notAvailable(-2147483647);
                }
            }
        }

        if(logger.isLoggable(Level.FINER))
        {
            logger.log(Level.FINER, "Trace exiting method: getMeetingsServerAndCreateRoom()");
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ibm.collaboration.realtime.appshare85tk.Host85#toggleRemoteControlAllowed(boolean)
     */
    @Override
	public void toggleRemoteControlAllowed(final boolean boValue) {
        if(logger.isLoggable(Level.FINER))
        {
            logger.log(Level.FINER, "Trace entering method: toggleRemoteControlAllowed({0})", boValue);
        }
        // Only forwards the flag; the controller must already be set by the Joined notification.
        this._controller.toggleRemoteControlAllowed(boValue);
        if(logger.isLoggable(Level.FINER))
        {
            logger.log(Level.FINER, "Trace exiting method: toggleRemoteControlAllowed()");
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ibm.collaboration.realtime.appshare85tk.Host85#getMeetings85Server()
     */
    @Override
	public String getMeetings85Server() {
        // Reads the default shelf session's server each time, not _serverName, so it can name
        // another server than the one the room was created on when the alternate server is used.
        return MeetingShelfController.getDefault().getShelfSession().getCurrentServerName();
    }
}
