/*
 * Starts instant meetings, invites chosen people to them, and turns incoming meeting invitations
 * into user alerts. handleInstantMeeting either opens a dialog or reads the server and room from
 * preferences. Background jobs then reuse the current shelf session or log in to an alternate
 * server. An existing room goes through loadRoomDataAndLaunch and useAsInstantMeetingSendInvite; a
 * disposable room is created by an HTTP post in doInstantCreateSend. sendMeetingInvite groups the
 * invitees by community and creates one meeting per group. On the receiving side,
 * invitationReceived spots the invite tool and posts an alert, and the alert's join event ends in
 * inviteJoinButtonPressed and callLaunchMeeting.
 */
package com.ibm.rtc.meetings.integration.actions;

import com.ibm.collaboration.realtime.im.community.Community;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityServiceInternal;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.invitations.BasicInviteDialog;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;
import com.ibm.collaboration.realtime.meeting.InvitationEvent;
import com.ibm.collaboration.realtime.meeting.InvitationHandler;
import com.ibm.collaboration.realtime.meeting.Meeting;
import com.ibm.collaboration.realtime.meeting.MeetingService;
import com.ibm.collaboration.realtime.meeting.Tool;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.quickfind.QuickFindFilter;
import com.ibm.collaboration.realtime.quickfind.QuickFindPersonResult;
import com.ibm.collaboration.realtime.quickfind.QuickFindResult;
import com.ibm.collaboration.realtime.servicehub.ServiceException;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;
import com.ibm.collaboration.realtime.ui.AlertInfo;
import com.ibm.collaboration.realtime.ui.MessageEventMenuMap;
import com.ibm.collaboration.realtime.ui.util.ImageCache;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.rtc.meetings.preferences.InvitationNotificationSettings;
import com.ibm.rtc.meetings.shelf.MeetingRoomDataContainer;
import com.ibm.rtc.meetings.shelf.MeetingShelfController;
import com.ibm.rtc.meetings.shelf.MeetingsPlugin;
import com.ibm.rtc.meetings.shelf.PolicyController;
import com.ibm.rtc.meetings.shelf.jobs.CreateRoomResponseJob;
import com.ibm.rtc.meetings.shelf.strings.Messages;
import com.ibm.rtc.meetings.shelf.ui.dialogs.DlgInstantMeeting;
import com.ibm.rtc.meetings.shelf.ui.dialogs.DlgRoomInvite;
import com.ibm.rtc.meetings.shelf.utilities.IShelfSessionLoginListener;
import com.ibm.rtc.meetings.shelf.utilities.ShelfSession;
import com.ibm.rtc.meetings.util.MeetingServerConfig;
import com.ibm.rtc.meetings.util.PreferencesUtil;
import com.ibm.rtc.meetings.util.ShelfMeeting;
import com.ibm.rtccore.connection.ResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.URI;
import org.apache.commons.httpclient.methods.PostMethod;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

/**
 * The only instance member is invitationReceived, from InvitationHandler; every other entry point
 * is static and keeps no state of its own beyond the logger.
 */
@SuppressWarnings("unchecked")
public class InvitePeopleActionUtils implements InvitationHandler {

    /**
     * sendInviteChatMessage puts this prefix in front of every chat invitation text, so the text
     * always begins with it.
     */
    public static final String INVITE_IDENTIFIER = "inviteaction::";

    /**
     * doInstantCreateSend appends this to a millisecond timestamp to form the permaName of a
     * disposable room; a timestamp of 12345 gives "1234542disp42".
     */
    public static final String DISPOSABLEROOM_PERMANAMESUFFIX = "42disp42";

    // Alert Strings
    private static final String ALERT_INVITEJOINSERVER = "server";
    /**
     * joinMeeting writes each of these keys onto the join MessageEvent, and
     * inviteJoinButtonPressed reads them back, so both ends must use the same constants.
     */
    private static final String ALERT_INVITEJOINPORT = "port";
    private static final String ALERT_INVITEJOINSERVERURL = "serverURL";
    private static final String ALERT_INVITEJOINOWNER = "owner";
    private static final String ALERT_INVITEJOINPERMANAME = "permaName";

    /**
     * Most methods check isLoggable before building log text, so no strings are built when the
     * level is disabled.
     */
    final static Logger _logger = Logger.getLogger(InvitePeopleActionUtils.class.getName());

    /**
     * Builds and configures the invite dialog but does not open it; the caller opens it and reads
     * the result. The dialog is parented to the shell of the active workbench window and is bound
     * to the default community's id.
     */
    public static BasicInviteDialog createPeoplePickerDialog(String meetingName) {

        if (_logger.isLoggable(Level.FINER)) {
            String methodName = "createPeoplePickerDialog";
            _logger.entering(InvitePeopleActionUtils.class.getName(), methodName, meetingName);
        }

        // The local person's display name is shown as the inviter, and the default community's id
        // scopes the dialog.
        CommunityInternal defaultCommunity = CommunityUtil.getDefaultCommunity();
        Person localPerson = PeopleUtil.getLocalPerson(defaultCommunity);

        DlgRoomInvite diag = new DlgRoomInvite(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
                defaultCommunity.getId());
        // The meeting name is substituted into the localized join_meeting pattern to prefill the
        // topic.
        diag.setTopicInitialText(NLS.bind(Messages.join_meeting, meetingName));
        diag.setText(Messages.invitePeopleTitle);
        diag.setInstructionText(Messages.invitePeopleMessage);
        diag.setInviterName(localPerson.getDisplayName());

        if (_logger.isLoggable(Level.FINER)) {
            _logger.finer("Setting the flag to check for different communities to be false");
        }
        // Quick-find results are passed through MeetingFindFilter, so offline people are dropped
        // before they can be picked.
        diag.setFindFilter(new MeetingFindFilter());

        // With this check turned off, a selection may span communities; sendMeetingInvite already
        // splits a mixed list by community.
        diag.setCheckDifferentCommunitiesAdded(false);

        // User cannot start a meeting to just those people who are off line.
        diag.setCheckForOffline(true);

        if (_logger.isLoggable(Level.FINER)) {
            String methodName = "createPeoplePickerDialog";
            _logger.exiting(InvitePeopleActionUtils.class.getName(), methodName);
        }

        return diag;
    }

    /*
     * MeetingFindFilter
     */
    private static class MeetingFindFilter implements QuickFindFilter {

        /**
         * Accepts a result only when it is a QuickFindPersonResult whose data is a Person with a
         * nonzero status. Status 0 counts as offline and is rejected, and every other kind of
         * result is rejected too.
         */
        @Override
        public boolean isAllowable(QuickFindResult result) {
            boolean answer = false;
            if (result instanceof QuickFindPersonResult) {
                QuickFindPersonResult personResult = (QuickFindPersonResult) result;
                if (personResult.getData() instanceof Person) {
                    // Check if the returned person is offline.
                    if (((Person) personResult.getData()).getStatus() != 0) {
                        // Allow the person if not offline.
                        answer = true;
                    } else {
                        answer = false;
                    }

                }
            }
            return answer;
        }
    }

    /**
     * Entry point for starting an instant meeting with the given people. When the
     * instantMeetingShowDialog preference is set, the dialog opens directly on the calling thread.
     * Otherwise the server and room come from preferences, and the rest of the work is handed to
     * background jobs. Those jobs reach the UI only through showIMDialogAsync or the controller's
     * error messages.
     */
    public static void handleInstantMeeting(final Person[] people) {

        if (_logger.isLoggable(Level.FINER)) {

            // The participant list is built only when FINER logging is on; a null array leaves
            // pList null.
            String pList = null;
            if (people != null) {
                StringBuffer sb = new StringBuffer();
                sb.append("People: ");
                for (int i = 0; i < people.length; i++) {
                    sb.append(" [");
                    sb.append(people[i].getDisplayName());
                }
                sb.append("]");
                pList = sb.toString();
            }
            String methodName = "handleInstantMeeting";
            _logger.entering(InvitePeopleActionUtils.class.getName(), methodName, pList);
        }

        if (MeetingsPlugin.getDefault().getPreferenceStore().getBoolean("instantMeetingShowDialog")) {
            // Popup the dialog
            showInstantMeetingDialog(people);

        } else {
            // Get initial values for MeetingServer and Room
            final IPreferenceStore prefStore = MeetingsPlugin.getDefault().getPreferenceStore();
            // An empty default-server preference falls back to the host name of the last active
            // server config.
            String initServer = prefStore.getString("instantMeetingDefaultServer");
            if (initServer == null || initServer.length() == 0) {
                initServer = PreferencesUtil.getLastActiveServerConfig().getHostName();
            }
            final String serverName = initServer;
            if (_logger.isLoggable(Level.FINE)) {
                _logger.fine("Using Meeting Server: " + serverName);
            }

            final String room = prefStore.getString("instantMeetingDefaultRoom");
            if (_logger.isLoggable(Level.FINE)) {
                _logger.fine("Default Room Name: " + room);
            }

            // If the temporary room is configured just use a temporary meeting room
            if (room != null && room.equals("<Temporary Room>")) {
                if (_logger.isLoggable(Level.FINE)) {
                    _logger.fine("Using the Default, Instant Meeting Room");
                }
                createInstantMeetingSendInvite(serverName, people);
            } else {
                // First look to see if we have the server, room in our list and
                // get the data.
                // If we don't have it then show the dialog.
                Job job = new Job("loadRoomData") { //$NON-NLS-1$
                    protected IStatus run(IProgressMonitor monitor) {
                        if (_logger.isLoggable(Level.FINER)) {
                            String methodName = "loadRoomData Job";
                            _logger.entering(InvitePeopleActionUtils.class.getName(), methodName);
                        }
                        final MeetingShelfController msc = MeetingShelfController.getDefault();
                        String curServer = ShelfSession.getShelfSession().getCurrentServerName();
                        // If already logged in and no server specified or the
                        // same one, call loadRoomDataAndLaunch with current
                        // ShelfSession.
                        if (msc.isLoggedIn() && (serverName == null || serverName.length() <= 0 || curServer == null || curServer.equals(serverName))) {
                            if (_logger.isLoggable(Level.FINE)) {
                                _logger.fine("Using current MeetingServerConfig, calling loadRoomDataAndLaunch");
                            }
                            loadRoomDataAndLaunch(msc.getShelfSession(), serverName, room, people);
                            // Else need to find serverConfig
                        } else {
                            // When no config matches the server name, the flow ends with an error
                            // message and no dialog is shown.
                            final MeetingServerConfig psc = PreferencesUtil.getServerConfigByServerName(serverName);
                            if (psc == null) {
                                // Error no serverConfig by that name
                                msc.showErrorMessage(Messages.errLaunchRoomTitle, NLS.bind(Messages.msgServerNotConfigured, serverName));

                                // Else login to that server
                            } else {
                                // The listener runs after the login attempt. On success the
                                // alternate session loads the room; on failure the dialog is
                                // queued to the UI thread so the user can choose by hand.
                                msc.loginAltServer(psc, new IShelfSessionLoginListener() {
                                    @Override
                                    public void login(boolean success) {
                                        if (success) {
                                            if (_logger.isLoggable(Level.FINE)) {
                                                _logger.fine("In handleInstantMeeting(), successfully logged into alt server, calling loadRoomDataAndLaunch");
                                            }
                                            loadRoomDataAndLaunch(msc.getAltShelfSession(), serverName, room, people);
                                        }
                                        // Not logged in show the dialog
                                        else {
                                            showIMDialogAsync(people);
                                        }
                                    }
                                });
                            }
                        }

                        if (_logger.isLoggable(Level.FINER)) {
                            String methodName = "loadRoomData Job";
                            _logger.exiting(InvitePeopleActionUtils.class.getName(), methodName);
                        }
                        // The job reports OK on every path; failures reach the user through the
                        // controller's error message or through the dialog.
                        return Status.OK_STATUS;
                    }
                };
                job.setSystem(true);
                job.schedule();
            }
        }

        if (_logger.isLoggable(Level.FINER)) {
            String methodName = "handleInstantMeeting";
            _logger.exiting(InvitePeopleActionUtils.class.getName(), methodName);
        }
    }

    /*
     * Retrieves the room data and launches it.
     */
    static void loadRoomDataAndLaunch(ShelfSession session, final String serverName, String room, final Person[] people) {
        if (_logger.isLoggable(Level.FINER)) {
            String methodName = "loadRoomDataAndLaunch";
            _logger.entering(InvitePeopleActionUtils.class.getName(), methodName, new String[] { serverName, room });
            if (session == null) {
                _logger.finer("ShelfSession was null!!");
            }
        }
        final boolean showDialog = MeetingsPlugin.getDefault().getPreferenceStore().getBoolean("instantMeetingShowDialog");
        // When no room is saved and the dialog is not forced, the first room from getMyRooms is
        // taken and saved as the default. If that id is "r1", later calls read "r1" from the
        // preference and skip this lookup.
        if ((room == null || room.equals("")) && !showDialog) {
            if (session == null) {
                session = MeetingShelfController.getDefault().getShelfSession();
            }
            JSONArray json = session.getMyRooms();
            if (json != null && json.size() > 0) {
                JSONObject obj = (JSONObject) json.get(0);
                room = (String) obj.get("id");
                MeetingsPlugin.getDefault().getPreferenceStore().setValue("instantMeetingDefaultRoom", room);
            }
        }
        // If there is no saved room then show the dialog
        if (room == null || room.equals("")) {
            showIMDialogAsync(people);
            // Otherwise continue
        } else {
            JSONArray json = session.getRoom(room);
            // A null answer from getRoom means the saved room could not be loaded, so the dialog
            // is shown instead.
            if (json == null) {
                showIMDialogAsync(people);
            } else {
                JSONObject obj = (JSONObject) json.get(0);
                useAsInstantMeetingSendInvite(obj, serverName, (String) obj.get("name"), people, (String) obj.get("owner"), (String) obj.get("callData"));
            }
        }

        if (_logger.isLoggable(Level.FINER)) {
            String methodName = "loadRoomDataAndLaunch";
            _logger.exiting(InvitePeopleActionUtils.class.getName(), methodName);
        }

    }

    /**
     * asyncExec queues the dialog on the SWT display thread and returns at once, so jobs and login
     * callbacks can use it from any thread.
     */
    static void showIMDialogAsync(final Person[] people) {
        Display.getDefault().asyncExec(new Runnable() {
            @Override
            public void run() {
                showInstantMeetingDialog(people);
            }

        });
    }

    /**
     * Opens the instant-meeting dialog modally and acts on what the user chose. Nothing happens if
     * the dialog is not closed with OK. A temporary-room choice goes to
     * createInstantMeetingSendInvite; otherwise the room picked from the dialog's JSON data is
     * used with its owner and callData.
     */
    private static void showInstantMeetingDialog(Person[] people) {
        DlgInstantMeeting diag = new DlgInstantMeeting(SwtUtils.getTopmostShell(), CommunityUtil.getDefaultCommunity().getId());
        diag.setPersons(people);
        int result = diag.open();
        if (result != Window.OK) {
            return;
        }

        boolean useTemp = diag.isUseTemporaryRoom();

        JSONObject roomData = null;
        // An empty roomName stays in place for the temporary-room path, which never reads it.
        String roomName = ""; // temporary meeting room

        if (!useTemp) {
            // A non-temporary choice needs both the JSON array and a selected index; if either is
            // missing, the flow is logged and abandoned.
            if (diag.getUseJSONData() == null || diag.getUseJSONRoomIndex() == -1) {
                if (_logger.isLoggable(Level.FINE)) {
                    _logger.log(Level.FINE, "Unexpected dialog response");
                }
                return;
            }
            roomData = (JSONObject) diag.getUseJSONData().get(diag.getUseJSONRoomIndex());
            roomName = (String) roomData.get("name");
        }

        // Invites go to the participants the dialog returns, not directly to the array passed in.
        final Person[] persons = diag.getParticipants();
        String server = diag.getUseServer();
        // An empty server from the dialog falls back to the server of the current shelf session.
        if (server == null || server.length() == 0) {
            final ShelfSession s = ShelfSession.getShelfSession();
            server = s.getCurrentServerName();
        }

        if (useTemp) {
            createInstantMeetingSendInvite(server, persons);
        } else {
            useAsInstantMeetingSendInvite(roomData, server, roomName, persons, (String) roomData.get("owner"), (String) roomData.get("callData"));
        }
    }

    /**
     * Derives the join URL for an existing room and invites the given people as an instant
     * meeting. It needs a server config registered under the server name, since the URL and port
     * are read from it. roomData must provide "id" and "permaName"; "joinPath" is optional.
     */
    private static void useAsInstantMeetingSendInvite(JSONObject roomData, String server, String roomName, Person[] persons, String owner, String callData) {
        if (_logger.isLoggable(Level.FINER)) {
            String methodName = "useAsInstantMeetingSendInvite";
            _logger.entering(InvitePeopleActionUtils.class.getName(), methodName);
        }
        String meetingId = (String) roomData.get("id");
        String permaName = (String) roomData.get("permaName");
        String serverUrl = PreferencesUtil.getServerConfigByServerName(server).getFullyQualifiedServerUrl();
        String serverPort = PreferencesUtil.getServerConfigByServerName(server).getMeetingServerPort();

        String joinURL = "";
        // A "joinPath" is preferred when present. Otherwise the URL is built from owner and
        // permaName: server URL S, owner "u1" and permaName "p" give "S/stmeetings/room/u1/p".
        if (roomData != null && roomData.get("joinPath") != null) {
            joinURL = serverUrl + "/stmeetings/" + roomData.get("joinPath");
        } else {
            joinURL = serverUrl + "/stmeetings/room/" + owner + "/" + permaName;
        }
        if (_logger.isLoggable(Level.FINE)) {
            _logger.fine("meetingId: " + meetingId + ", permaName: " + permaName + ", serverUrl: " + serverUrl + ", serverPort: " + serverPort);

            _logger.fine("Full URL: " + joinURL);
        }

        // Encode the url
        try {
            // URI(joinURL, false) treats the input as unescaped and escapes it. If that throws,
            // the raw URL is logged and sent as it is.
            URI u = new URI(joinURL, false);
            joinURL = u.getEscapedURI();
        } catch (Exception ex) {
            if (_logger.isLoggable(Level.INFO)) {
                _logger.log(Level.INFO, ex.getMessage(), ex);
            }
        }

        // The final true marks the invite as instant when it is passed on to ToolsEventHandler.
        sendMeetingInvite(owner, permaName, meetingId, roomName, serverUrl, server, serverPort, persons, joinURL, callData, true);
        if (_logger.isLoggable(Level.FINER)) {
            String methodName = "useAsInstantMeetingSendInvite";
            _logger.exiting(InvitePeopleActionUtils.class.getName(), methodName);
        }
    }

    /**
     * Runs the disposable-room creation in a background system job, using the same session-reuse
     * test as handleInstantMeeting. Only a successful alternate login leads on to
     * doInstantCreateSend; a failed one ends the flow without a dialog.
     */
    private static void createInstantMeetingSendInvite(final String server, final Person[] persons) {
        if (_logger.isLoggable(Level.FINER)) {
            String methodName = "createInstantMeetingSendInvite";
            _logger.entering(InvitePeopleActionUtils.class.getName(), methodName, server);
        }

        Job job = new Job("createInstantMeeting") { //$NON-NLS-1$
            protected IStatus run(IProgressMonitor monitor) {
                String curServer = ShelfSession.getShelfSession().getCurrentServerName();
                final MeetingShelfController msc = MeetingShelfController.getDefault();
                // If already logged in and no server specified or the same one,
                // call doInstantCreateSend with current ShelfSession.
                if (msc.isLoggedIn() && (server == null || server.length() <= 0 || curServer.equals(server))) {
                    doInstantCreateSend(msc.getShelfSession(), persons);
                    // Else need to find serverConfig
                } else {
                    final MeetingServerConfig psc = PreferencesUtil.getServerConfigByServerName(server);
                    msc.loginAltServer(psc, new IShelfSessionLoginListener() {
                        @Override
                        public void login(boolean success) {
                            if (success) {
                                doInstantCreateSend(msc.getAltShelfSession(), persons);
                            }
                        }
                    });
                }

                return Status.OK_STATUS;
            }
        };
        job.setSystem(true);
        job.schedule();

        if (_logger.isLoggable(Level.FINER)) {
            String methodName = "createInstantMeetingSendInvite";
            _logger.exiting(InvitePeopleActionUtils.class.getName(), methodName);
        }
    }

    /**
     * Posts a create-room request for a hidden, disposable room owned by the session's current
     * user. On a 200 response with parseable JSON, it invites the people through
     * useAsInstantMeetingSendInvite. callData is computed before the request, from the default
     * conferencing name, and captured for the response handler.
     */
    public static void doInstantCreateSend(final ShelfSession session, final Person[] people) {
        if (_logger.isLoggable(Level.FINER)) {
            String methodName = "doInstantCreateSend";
            _logger.entering(InvitePeopleActionUtils.class.getName(), methodName);
        }
        // Get all the data for the meeting about to be launched
        final String userName = session.getCurrentServerUserName();

        // The timestamp prefix makes each permaName differ per millisecond, and the suffix marks
        // it as disposable.
        final String permaName = String.valueOf(System.currentTimeMillis()) + DISPOSABLEROOM_PERMANAMESUFFIX;
        final String meetingName = Messages.temporaryMeetingRoomItem;
        final MeetingRoomDataContainer data = new MeetingRoomDataContainer();
        data.setServerId(session.getCurrentServerName());
        data.setServerUrl(session.getCurrentServerURL());
        data.setMeetingName(meetingName);
        data.setMeetingHidden(true);
        data.setPermaName(permaName);
        data.setOwnerId(userName);
        data.setOwnerCN(com.ibm.rtc.meetings.util.PeopleUtil.getUserDisplayname(userName));
        // "<UseDefaultConfName>" is a sentinel conferencing name passed through the data container
        // to the create request.
        data.setConferencingName("<UseDefaultConfName>");
        final PostMethod post = ShelfSession.prepMeetingCreatePost(data);
        final String callData = ShelfSession.getCallData(ShelfSession.getDefaultConferencingName());

        // Mark the room as disposable
        post.addParameter("isDisposable", "true");
        if (_logger.isLoggable(Level.FINE)) {
            _logger.log(Level.FINE, "Creating disposable instant meeting room");
        }
        // The handler receives the HTTP status and the method; the body is read as a string and
        // parsed as JSON, and a parse failure leaves json null.
        session.getHttpClientManager().execMethod(post, new ResponseHandler() {

            @Override
            public void processResponse(int statusCode, HttpMethod method) {
                JSONObject json = null;
                try {
                    json = JSONObject.parse(session.getHttpClientManager().getResponseAsString(method));
                } catch (Exception ex) {
                    if (_logger.isLoggable(Level.INFO)) {
                        _logger.log(Level.INFO, ex.getMessage(), ex);
                    }
                }
                boolean success = false;
                // Successfully Created Meeting
                if (statusCode == 200 && json != null) {
                    try {
                        useAsInstantMeetingSendInvite(json, session.getCurrentServerName(), meetingName, people, userName, callData);
                        success = true;
                    } catch (Exception ex) {
                        if (_logger.isLoggable(Level.INFO)) {
                            _logger.log(Level.INFO, ex.getMessage(), ex);
                        }
                    }
                }
                if (!success) {
                    // processErrorMessage gets the status and the possibly null JSON. When it
                    // returns false, the generic create-room error is shown instead.
                    if (!CreateRoomResponseJob.processErrorMessage(statusCode, json, Messages.createRoomDialogTitle, null)) {
                        MeetingShelfController.getDefault().showErrorMessage(Messages.createRoomDialogTitle, Messages.errCreateRoomMsg);
                    }
                }

            }

        });

        if (_logger.isLoggable(Level.FINER)) {
            String methodName = "doInstantCreateSend";
            _logger.exiting(InvitePeopleActionUtils.class.getName(), methodName);
        }
    }

    /**
     * Invites one community's people by creating a meeting for roomId through that community's
     * MeetingService. The room details go into a MeetingStatusHandler and the people into a
     * ToolsEventHandler. Both listeners are added before upgradeToNWay and join, so they are in
     * place for whatever those calls trigger.
     */
    private static void sendMeetingInviteForSpecificCommunity(String owner, String permaName, String roomId, String roomName, String serverUrl, String server, String serverPort, Person[] persons,
            Community community, String url, String callData, boolean instant) {
        if (_logger.isLoggable(Level.FINER)) {
            String methodName = "sendMeetingInviteForSpecificCommunity";
            _logger.entering(InvitePeopleActionUtils.class.getName(), methodName, community.getServerCommunityId());
        }

        // A person with a null display name appears as "[]" in the log.
        if (_logger.isLoggable(Level.FINER)) {
            StringBuffer sb = new StringBuffer("People List: ");
            for (int i = 0; i < persons.length; i++) {
                sb.append("[");
                if (persons[i].getDisplayName() != null)
                    sb.append(persons[i].getDisplayName());
                sb.append("]");
            }
            String msg = sb.toString();
            _logger.finer(msg);
        }

        MeetingStatusHandler msg = new MeetingStatusHandler(owner, permaName, roomName, serverUrl, server, serverPort, url, callData);
        MeetingService service = (MeetingService) community.getRtcSession().getMeetingService();

        Meeting meeting = service.createMeeting(roomId);
        meeting.addMyStatusListener(msg);
        ToolsEventHandler th = new ToolsEventHandler(persons, instant);
        meeting.addToolsListener(th);
        meeting.upgradeToNWay();
        meeting.join();

        if (_logger.isLoggable(Level.FINER)) {
            String methodName = "sendMeetingInviteForSpecificCommunity";
            _logger.exiting(InvitePeopleActionUtils.class.getName(), methodName);
        }
    }

    /**
     * Sends one meeting invitation per community represented in persons. If the
     * CommunityServiceInternal lookup fails, the exception is logged and nothing is sent. An empty
     * array creates no meetings.
     */
    public static void sendMeetingInvite(String owner, String permaName, String roomId, String roomName, String serverUrl, String server, String serverPort, Person[] persons, String url,
            String callData, boolean instant) {
        if (_logger.isLoggable(Level.FINER)) {
            String methodName = "sendMeetingInvite";
            String args[] = new String[] { owner, permaName, roomId, roomName };
            _logger.entering(InvitePeopleActionUtils.class.getName(), methodName, args);
        }

        CommunityServiceInternal communityService = null;
        try {
            communityService = (CommunityServiceInternal) ServiceHub.getService(CommunityServiceInternal.SERVICE_TYPE);
        } catch (ServiceException se) {
            if (_logger.isLoggable(Level.INFO)) {
                _logger.log(Level.INFO, se.getMessage(), se);
            }
        }

        if (communityService != null) {
            Community community = null;
            // collect all the persons from same community together
            HashMap<Community, List> mapCommunityToPeople = new HashMap<Community, List>();
            for (int i = 0; i < persons.length; i++) {
                community = communityService.getCommunity(persons[i].getCommunityId());
                if (mapCommunityToPeople.containsKey(community)) {
                    ArrayList<Person> personList = (ArrayList<Person>) mapCommunityToPeople.get(community);
                    personList.add(persons[i]);

                } else {
                    ArrayList<Person> newPersonList = new ArrayList<Person>();
                    newPersonList.add(persons[i]);
                    mapCommunityToPeople.put(community, newPersonList);

                }
            }

            Iterator<Community> keys = mapCommunityToPeople.keySet().iterator();
            while (keys.hasNext()) {
                community = keys.next();
                ArrayList<Person> personList = (ArrayList<Person>) mapCommunityToPeople.get(community);
                Person[] groupPeople = personList.toArray(new Person[0]);
                sendMeetingInviteForSpecificCommunity(owner, permaName, roomId, roomName, serverUrl, server, serverPort, groupPeople, community, url, callData, instant);

            }

        }

        if (_logger.isLoggable(Level.FINER)) {
            String methodName = "sendMeetingInvite";
            _logger.exiting(InvitePeopleActionUtils.class.getName(), methodName);
        }
    }

    /**
     * Sends a chat message to the person, addressed by contact id, person id and community id. The
     * text is the localized invitation bound with roomId, followed by the url, with
     * INVITE_IDENTIFIER in front.
     */
    public static void sendInviteChatMessage(Person person, String roomId, String url) {
        MessageEvent mev = new MessageEvent(MessageEventConstants.ImTextSend);
        mev.setProperty("partnerID", person.getContactId());
        mev.setProperty("partnerUID", person.getId());
        mev.setProperty("connectionUID", person.getCommunityId());
        String msgText = NLS.bind(Messages.nonplugin_invitation_message, roomId);
        // If we are a Cloud server, need to map RTC url to Cloud url
        if (PolicyController.getDefault().isCloud()) {
            if (url.indexOf("/apps") < 0) {
                url = url.replaceFirst("stmeetings", "apps");
                url = url.substring(0, url.indexOf("/apps/") + "/apps/".length());
                url += "meetings/guest?id=" + roomId;
            } else {
                url = url.substring(0, url.indexOf("meetings"));
                url += "meetings/guest?id=" + roomId;
            }
        }
        msgText = msgText + url;

        // Set this string so we can recognize invite messages
        String fullMsg = INVITE_IDENTIFIER + msgText;
        mev.setProperty("text", fullMsg);
        MessageProcessor.getInstance().postMessageEvent(mev);
    }

    /**
     * Handles an invitation only when one of the meeting's tools has the media name "UME Invite
     * Tool". The meeting.* media values from that tool are read through
     * MeetingStatusHandler.decodeDash and turned into an alert. The invitation meeting is then
     * declined and left, and true is returned. When no tool matches, false is returned.
     */
    @Override
    public boolean invitationReceived(InvitationEvent event) {
        if (_logger.isLoggable(Level.FINE)) {
            _logger.log(Level.FINE, "invitationReceived: " + event.getMessage() + " " + event.getNumberOfInvitees());
        }
        Meeting meeting = event.getMeeting();
        Tool[] tool = meeting.getTools();
        for (int i = 0; i < tool.length; i++) {
            // Is it the UME invite tool
            if (tool[i].getMediaInfo().getMediaName().equals("UME Invite Tool")) {
                if (_logger.isLoggable(Level.FINE)) {
                    _logger.log(Level.FINE, "Invitation was for UME Meeting");
                }
                MeetingTool t = (MeetingTool) tool[i];
                String owner = MeetingStatusHandler.decodeDash((String) t.getMediaInfo().get("meeting.owner"));
                String permaName = MeetingStatusHandler.decodeDash((String) t.getMediaInfo().get("meeting.permaName"));
                String roomName = MeetingStatusHandler.decodeDash((String) t.getMediaInfo().get("meeting.roomName"));
                String serverUrl = MeetingStatusHandler.decodeDash((String) t.getMediaInfo().get("meeting.serverurl"));
                String server = MeetingStatusHandler.decodeDash((String) t.getMediaInfo().get("meeting.serverName"));
                String serverPort = MeetingStatusHandler.decodeDash((String) t.getMediaInfo().get("meeting.serverPort"));
                String callData = MeetingStatusHandler.decodeDash((String) t.getMediaInfo().get("meeting.calldata"));
                // The sender's id comes from the event's sender key and is passed on as the
                // alert's sender.
                joinMeeting(serverUrl, server, serverPort, owner, permaName, roomName, event.getSender().getKey().getId(), callData);
                meeting.decline();
                meeting.leave();
                return true;
            }
        }
        return false;
    }

    /**
     * Does not join anything itself; it posts a user alert with Join and Decline buttons. Only the
     * Join button's event carries the server URL, name, port, owner and permaName needed to launch
     * the room later.
     */
    private void joinMeeting(String serverUrl, String server, String serverPort, String owner, String permaName, String roomName, String senderId, String callData) {
        if (_logger.isLoggable(Level.FINE)) {
            _logger.log(Level.FINE, "Joining Meeting on server=" + server + " owner=" + owner + " permaName=" + permaName + " invited by " + senderId);

        }

        // Ensure we have set the default for invitation alerts
        InvitationNotificationSettings.initializeDefaultSettings();

        AlertInfo alert = new AlertInfo();
        alert.setTitle(NLS.bind(Messages.alertJoinTitle, roomName));
        String msg = NLS.bind(Messages.alertJoinMessage, roomName);
        // Non-empty callData is appended after a blank line with its localized label.
        if (callData != null && callData.length() > 0) {
            msg += "\n\n" + Messages.alertCallData + "\n" + callData;
        }
        alert.setMessage(msg);
        alert.setSenderId(senderId);
        // The same "/app/meetinginvitealert" string serves both as the alert's key and as its
        // settings key.
        alert.setKey("/app/meetinginvitealert");
        alert.setIcons(new Image[] { ImageCache.getImage(MeetingsPlugin.getDefault(), "resources/Sametime_Meetings_16x16.png"),
                ImageCache.getImage(MeetingsPlugin.getDefault(), "resources/Sametime_Meetings_32x32.png") });
        alert.setIcon(ImageCache.getImage(MeetingsPlugin.getDefault(), "resources/Sametime_Meetings_16x16.png"));

        MessageEvent alertEvent = new MessageEvent(MessageEventConstants.AlertUser);
        alertEvent.setProperty("alert_info_key", alert);
        alertEvent.setProperty("alert_settings_key", "/app/meetinginvitealert");

        Vector<MessageEventMenuMap> actions = new Vector<MessageEventMenuMap>();

        // Join action
        MessageEvent joinevent = new MessageEvent(new MessageEventCode("/app/meetinginvite/alertinvitejoin"));
        joinevent.setProperty(ALERT_INVITEJOINSERVERURL, serverUrl);
        joinevent.setProperty(ALERT_INVITEJOINSERVER, server);
        joinevent.setProperty(ALERT_INVITEJOINPORT, serverPort);
        joinevent.setProperty(ALERT_INVITEJOINOWNER, owner);
        joinevent.setProperty(ALERT_INVITEJOINPERMANAME, permaName);

        MessageEventMenuMap joinaction = new MessageEventMenuMap(Messages.alertJoinJoinBtn, Messages.alertJoinJoinBtnTip, joinevent);
        actions.add(joinaction);
        // Decline action
        MessageEvent declineEvent = new MessageEvent(new MessageEventCode("/app/meetinginvite/alertinvitedecline"));
        MessageEventMenuMap declineaction = new MessageEventMenuMap(Messages.alertJoinDeclineBtn, Messages.alertJoinDeclineBtnTip, declineEvent);
        actions.add(declineaction);

        alert.setActionButtonsData(actions);
        MessageProcessor.getInstance().postMessageEvent(alertEvent);
    }

    // server, serverUrl, owner, permaname
    public static void inviteJoinButtonPressed(final MessageEvent event) {
        Display.getDefault().asyncExec(new Runnable() {
            @Override
            public void run() {
                String serverUrl = (String) event.getProperty(ALERT_INVITEJOINSERVERURL);
                String server = (String) event.getProperty(ALERT_INVITEJOINSERVER);
                String port = (String) event.getProperty(ALERT_INVITEJOINPORT);
                String owner = (String) event.getProperty(ALERT_INVITEJOINOWNER);
                String permaName = (String) event.getProperty(ALERT_INVITEJOINPERMANAME);

                String meetingUrl = serverUrl;
                // Prefer the URL of the locally configured server with this name
                MeetingServerConfig serverConfig = PreferencesUtil.getServerConfigByServerName(server);
                if (serverConfig != null) {
                    meetingUrl = serverConfig.getFullyQualifiedServerUrl();
                }

                if (_logger.isLoggable(Level.FINE)) {
                    _logger.log(Level.FINE, "joinMeeting=" + meetingUrl + " owner=" + owner + " permaName=" + permaName);

                }
                callLaunchMeeting(server, port, meetingUrl, owner, permaName);

            }
        });
    }

    /**
     * Wraps the server and room identity in a ShelfMeeting and hands it to the shelf controller.
     * The chair id is set both as the chair and as the chair meeting-server id.
     */
    public static void callLaunchMeeting(String serverName, String port, String url, String chair, String permaName) {
        ShelfMeeting tag = new ShelfMeeting();
        tag.setServerName(serverName);
        tag.setServerPort(port);
        tag.setServerURL(url);
        tag.setChair(chair);
        tag.setPermanentRoomIdentifier(permaName);
        tag.setChairMeetingServerId(chair);
        MeetingShelfController.getDefault().launchShelfMeeting(tag, false);
    }

}
