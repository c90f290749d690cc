package com.ibm.collaboration.realtime.magiccarpet;

/**
 * Well-known MessageEventCodes for the MagicCarpet framework.  Applications
 * should use a prefix other than those listed for its own events.
 *
 */
public class MessageEventConstants {
    /**
     * A request to test to see if an offline IM connection can be opened to the
     * given partner
     * <p/>
     * Data: Partner
     */
    public final static MessageEventCode OfflineImOpen = new MessageEventCode(
              "/transport/1-1/offlinetext/connection/open");

    /**
     * The offline IM connection is ready to send messages.
     * <p/>
     * Data: Partner
     */
    public final static MessageEventCode OfflineImOpenSuccess = new MessageEventCode(
            "/transport/1-1/offlinetext/connection/open/success");

    /**
     * There was an error at some point during the request to open the offline IM
     * connection, typically denoting that the people listed are grey.
     * <p/>
     * Data: Partner
     */
    public final static MessageEventCode OfflineImOpenFailed = new MessageEventCode(
            "/transport/1-1/offlinetext/connection/open/failed");

    /**
     * The offline came back from the server saying it timed out.
     * <p/>
     * Data: Partner and original message text
     */
    public final static MessageEventCode OfflineIMOpenTimeOut = new MessageEventCode(
            "/transport/1-1/offlinetext/connection/open/timeout");

    /**
     * Send text to the given partner.
     * <p/>
     * Data: Partner, short. Data again: Partner, message length, LiveTextDocument
     * <p/>
     * Second piece of data needed only for offline IM connections.
     */
    public final static MessageEventCode ImOfflineTextSend = new MessageEventCode(
            "/transport/1-1/offlinetext/send");

    /**
     * A generic failure indication when an offline IM message cannot be sent;
     * attempt to re-open offline connection.
     * <p/>
     * Data: Partner, message length
     */
    public final static MessageEventCode ImOfflineTextSendFailed = new MessageEventCode(
            "/transport/1-1/offlinetext/send/failed");

    /**
     * Plug-in: Request the shutdown of the communications for an Offline Message
     * session
     * <p/>
     * Data: Partner.
     */
    public final static MessageEventCode OfflineImClose = new MessageEventCode(
            "/transport/1-1/offlinetext/connection/close");

    /**
     * Offline Message session has been completely closed
     * <p/>
     * Data: Partner.
     */
    public final static MessageEventCode OfflineImClosed = new MessageEventCode(
            "/transport/1-1/offlinetext/connection/reset");

    /**
     * Server: Sent when a piece of text (LiveTextDocument) is received from the
     * given person
     * <p/>
     * Data: Person (the person message came from), Sending Person, LiveTextDocument
     */
    public final static MessageEventCode ImOfflineTextReceived = new MessageEventCode(
            "/transport/1-1/offlinetext/received");

    /**
     * Agent: Open the offline message reader
     * Data: Partner
     */
    public final static MessageEventCode ImOfflineMsgViewerOpen = new MessageEventCode(
            "/offlinemessage/viewer/open");

    /**
     * Message raised when the top-level GUI object has been created. Plug-ins take
     * this opportunity to create their own GUI objects.
     * <p/>
     */
    public final static MessageEventCode InitializeGuiCommand = new MessageEventCode(
            "/system/initialize/gui");

    /**
     * Plug-in: This message will be raised by the MagicCarpet framework on shutdown.
     * Sent to all plug-ins asking them to destroy and clean up their GUI if it
     * exists.
     */
    public final static MessageEventCode ShutdownGuiCommand = new MessageEventCode(
            "/system/shutdown/gui");

    /**
     * This command asks a specific plug-in to display its window.
     */
    public final static MessageEventCode PlugInShowWindow = new MessageEventCode(
            "/system/plugin/showwindow");

    /**
     * This command asks a specific plug-in to display its configuration window.
     */
    public final static MessageEventCode PlugInShowConfigurationWindow = new MessageEventCode(
            "/system/plugin/showconfigurationwindow");

    /**
     * Plug-in: Show the version information about a particular plug-in
     */
    public final static MessageEventCode SystemVersionInfo = new MessageEventCode(
            "/system/version");

    /**
     * Command sent to plug-ins that have added function to the settings configure
     * dialog. A plug-in that has added a configuration page to the dialog should
     * respond when it receives this event code by changing its state to match what
     * is on the dialog, per the page's parameter-control connector.
     */
    public static final MessageEventCode SystemConfigureSettings = new MessageEventCode("/system/settings/configure");
    
    /**
     * Plug-in: The client has turned on Do Not Disturb mode. Not to be confused
     * with a Sametime "lock"! Do Not Disturb simply means a plug-in should not
     * interrupt the user -- don't show the ginie balloon, and if on a call, don't
     * pick up the ring and put anybody on hold, for example
     * <p/>
     * Data: Boolean: True if turning DND mode on. False if turning DND mode off.
     */
    public final static MessageEventCode DoNotDisturbMode = new MessageEventCode(
            "/system/ginie/donotdisturb");

    /**
     * Plug-in: Used by Ginie to alert user to status changes of interest. String
     * parameter should be the message to display.
     */
    public final static MessageEventCode AlertUser = new MessageEventCode(
            "/system/ginie/alertuser");

    /**
     * Plug-in: Tells Ginie to close any open alert prompts.
     */
    public final static MessageEventCode AlertUserClose = new MessageEventCode(
            "/system/ginie/alertuser/close");

    /**
     * Plug-in: Show alert configuration settings
     */
    public final static MessageEventCode ConfigureAlerts = new MessageEventCode(
            "/system/ginie/configurealerts");

    /**
     * Plug-in: Restore alert configuration defaults.
     * Data: The ConfigureGeneric object corresponding to the alerter configuration
     * pane.
     */
    public final static MessageEventCode ConfigureAlertDefaults = new MessageEventCode(
            "/system/ginie/configurealertdefaults");

    /**
     * Plug-in: Display that alerts are available for display (if previously un-viewed)
     */
    public static final MessageEventCode AlertUserAction = new MessageEventCode("/app/custom/alertuseraction");
    
    /**
     * Plug-in: The client wants Ginie to display a balloon alert of the contained data.
     * <p/>
     * Data: a MessageEventCode containing the balloon to be displayed.
     */
    public final static MessageEventCode ShowBalloonAlert = new MessageEventCode(
            "/system/ginie/showballoonalert");

    /**
     * Plug-in: Request that information about a wizard page is sent to the client
     * for display.
     */
    public final static MessageEventCode WizardPageRequest = new MessageEventCode(
            "/system/ginie/wizard/request");

    /**
     * Plug-in: Information about a wizard page being sent to the client for display.
     */
    public final static MessageEventCode WizardPageSend = new MessageEventCode(
            "/system/ginie/wizard/send");

    /**
     * Plug-In & Client: The wizard has been closed.
     */
    public final static MessageEventCode WizardClosed = new MessageEventCode(
            "/system/ginie/wizard/closed");

    /**
     * Plug-In: Client wants a wizard to be displayed, if possible.
     */
    public final static MessageEventCode WizardOpened = new MessageEventCode(
            "/system/ginie/wizard/opened");

    /**
     * Client: A network connection is associated with this request. Watch for
     * sub-events such as /loggedin, /loggedout, and otherwise. This event is passed
     * to us by the RtC client.
     * <p/>
     * Data: Nothing. The sub-events tell the story.
     */
    public final static MessageEventCode ImConnectionEvents = new MessageEventCode(
            "/transport/1-1/login/*");

    /**
     * Agent/Plug-in: The IM connection is established.
     * <p/>
     * Data: The connection type used.
     */
    public final static MessageEventCode ImConnected = new MessageEventCode(
            "/transport/1-1/login/loggedin");

    /**
     * Agent/Plug-in: The IM connection is dropped.
     * <p/>
     * Data: The connection type used.
     */
    public final static MessageEventCode ImDisconnected = new MessageEventCode(
            "/transport/1-1/login/loggedout");

    /**
     * Plug-in: Request the opening of a Sametime communications session
     * Data: Primary server to login on
     * Data: Secondary server to login on
     * Data: Preference to use
     */
    public final static MessageEventCode ImConnectRequest = new MessageEventCode(
            "/transport/1-1/login/login_request");

    /**
     * Plug-in: Request the shutdown of the Sametime communications session
     */
    public final static MessageEventCode ImDisconnectRequest = new MessageEventCode(
            "/transport/1-1/login/logout_request");

    /**
     * Agent: Sent when a piece of text (LiveTextDocument) is received from the
     * given person
     * <p/>
     * Data: Person (the person message came from), Longest
     */
    public final static MessageEventCode ImTextReceived = new MessageEventCode(
            "/transport/1-1/text/received");

    /**
     * Plug-in: Server: Send text to the given partner. String (four bytes of short)
     * length followed by the String.
     * <p/>
     * Data: Partner, short.
     */
    public final static MessageEventCode ImTextSend = new MessageEventCode(
            "/transport/1-1/text/send");

    /**
     * Plug-in: Server: The user typed a single character. That character shall
     * positively be sent to the server buffer to be displayed when appropriate.
     * <p/>
     * Generally nothing happens if the use does this and there is no IM connection
     * <p/>
     * Data: Partner, short, Data Partner, single char
     */
    public final static MessageEventCode ImTextSendBuffered = new MessageEventCode(
            "/transport/1-1/text/sendbuffered");

    /**
     * Basic technologies plug-in: User action to open a new outgoing typing session
     * <p/>
     * data: Partner
     */
    public final static MessageEventCode ImTextTyping = new MessageEventCode(
            "/transport/1-1/text/typing");

    /**
     * SessionID (short)
     * Handle of the requested partner
     * Server: the person on the other side of the text window is typing
     * <p/>
     * Data: Partner, short, SessionID (short)
     */
    public final static MessageEventCode ImTextTypingRequest = new MessageEventCode(
            "/transport/1-1/text/typing/request");

    /**
     * Plug-in: Request the opening of a Sametime text communications session. Data:
     * Partner to communicate with. Data: Prologue or Prompt Text to open session
     * with
     */
    public final static MessageEventCode ImTextConnectionOpen = new MessageEventCode(
            "/transport/1-1/text/connection/open");

    /**
     * Agent: Text session was successfully opened by the client
     * <p/>
     * Data: Partner to communicate with, short identifying connection, SessionId this
     * connection is using
     */
    public final static MessageEventCode ImTextConnectionOpenSuccess = new MessageEventCode(
            "/transport/1-1/text/connection/open/success");

    /**
     * Agent: Text session has failed to be opened by the client; typically this is
     * an indication the partner requested has the status grey
     * <p/>
     * Data: Partner to communicate with, and message sent
     */
    public final static MessageEventCode ImTextConnectionOpenFailed = new MessageEventCode(
            "/transport/1-1/text/connection/open/failed");

    /**
     * Agent: User has aborted from the request to join the M-M conversation after
     * it has failed. This can be caused by a suspension event.
     * <p/>
     * Data: partner that invited them
     */
    public final static MessageEventCode ImTextConnectionJoinFailed = new MessageEventCode(
            "/transport/1-1/text/connection/join/failed");

    /**
     * Agent: Send message to be displayed in the conversation window
     * <p/>
     * Data: partner, and message sent
     */
    public final static MessageEventCode ImTextSendFailed = new MessageEventCode(
            "/transport/1-1/text/send/failed");

    /**
     * Server: Request the shutdown of a Sametime communications session
     * <p/>
     * Data: Partner, Longest
     * <p/>
     * This request will not go out for piggyback connections until the
     * conversationEnd is reached *and* this connection close is reached.
     */
    public final static MessageEventCode ImTextConnectionClose = new MessageEventCode(
            "/transport/1-1/text/connection/close");

    /**
     * Server: Sent when the last conversation in a piggyback connection is closed
     * <p/>
     * Data: Partner
     */
    public final static MessageEventCode ImTextConversationEnd = new MessageEventCode(
            "/transport/1-1/text/conversation/end");

    /**
     * Agent: Request the client to close the given text session. This is a *single*
     * piggyback conversation and doesn't mean the connection is torn down (for
     * piggyback connections) !!!
     * <p/>
     * Data: partner
     */
    public final static MessageEventCode ImTextConnectionClosed = new MessageEventCode(
            "/transport/1-1/text/connection/closed");

    /**
     * Plug-in: Convert a one-to-one IM connection to a many-to-many session.
     * Requires permission to a) converse in Many to Many sessions b) the other user
     * to allow a one-to-one connection to be converted to a many-to-many connection.
     * Data 1: Partner Data 2: Partner
     */
    public final static MessageEventCode ImTextConversionManyToMany = new MessageEventCode(
            "/transport/1-1/text/conversion/manytomany");

    /**
     * Server: Text transcript has started. Send any transcript data (the AV
     * recording). Note that it might be stuck to the end of a conversation and
     * contain the text "Session Ended" instead.
     * <p/>
     * Data: Person, SessionId (short)
     * <p/>
     */
    public final static MessageEventCode ImTextTranscriptStarted = new MessageEventCode(
            "/transport/1-1/text/transcript/start");

    /**
     * You broadcast this event code to register a subscription to partner status.
     *
     * Note that the data MUST the VectorElement.
     */
    public static final MessageEventCode PartnerWatch = new MessageEventCode(
            "/transport/1-1/partner/status/watch");

    /**
     * You broadcast this event code to ignore the status of partners.
     *
     * Note that the data MUST be a String (e.g. the IDs of the ignored partners).
     * Pass an empty string to clear the ignored list.
     */
    public static final MessageEventCode PartnerIgnore = new MessageEventCode(
            "/transport/1-1/partner/status/ignore");

    /**
     * An IM session will provide this event code when information about a Partner's
     * status has been received.
     *
     * Data (in an Object[]):
     *  0: The PersonId being watched
     *  1: Boolean, if interested in the status
     *  2: newStatus (Integer)
     *  3: Display Name (null if not received)
     *  4: Location (null if not received, empty string if received but location is
     *     empty)
     *
     */
    public static final MessageEventCode PartnerStatusUpdate = new MessageEventCode(
            "/transport/1-1/partner/status/update");

    /**
     * An IM session will provide this event code when information about a status
     * needing alerting information.
     *
     * This event code is sent in addition to the PartnerStatusUpdate.
     *
     * Data (in an Object[]):
     *  0: The PersonId being watched
     *  1: newStatus (Integer)
     *  2: Boolean - whether status was an alerting status or not
     */
    public static final MessageEventCode PartnerStatusAlertUpdate = new MessageEventCode(
            "/transport/1-1/partner/status/alertupdate");
    
    /**
     * An IM session will provide this event code when information about a partner's
     * contactID has changed.
     *
     * data: PersonId, oldContactId, newContactId
     */
    public static final MessageEventCode PartnerContactIdChanged = new MessageEventCode(
            "/partner/contactId/changed");
    
    /**
     * An IM session will provide this event code when information about a partner's
     * displayName has changed.
     *
     * data: PersonId, oldDisplayName, newDisplayName
     */
    public static final MessageEventCode PartnerDisplayNameChanged = new MessageEventCode(
            "/partner/displayname/changed");
    
    /**
     * You broadcast this event code to set your own status. (There is no need to
     * reply to this event code given that we don't do return receipt of status
     * changes from the server.)
     *
     * Included DueTo types:
     * UserSetStatus Happens every time the user navigates the menu and selects a
     * status option. This event code will happen *even* if the current and new
     * statuses are the same.
     *
     * ServerSetStatus The status change occurred because the server asked us to
     * change the status.
     *
     * GinieSetStatus Happens when the ginie automatically sets the status, like for
     * example if the computer takes too long to be idle and the ginie automatically
     * sets the status to Away.
     *
     * LockSetStatus The client auto-set the status due to a Messaging Policy
     * without asking the user whether or not it's okay to do this.
     *
     * Data (in an Object[]):
     *  0: newStatus (Integer)
     *  1: User Action (StatusUpdater.STATUS_DUE_TO_USER_CHANGE / STATUS_DUE_TO_SERVER_CHANGE)
     *
     */
    public static final MessageEventCode ImConnectionStatusChangeRequest = new MessageEventCode("/transport/1-1/connection/status/change/request");

    /**
     * Send new location to the server. (Only applies to connections to servers that
     * can do this, e.g. Blackbird.)
     *
     * This event code can either be send by by itself or with a
     * ImConnectionStatusChangeRequest.
     * Data: String, new location.
     */
    public static final MessageEventCode ImConnectionStatusLocationChange = new MessageEventCode("/transport/1-1/connection/status/location/change");

    /**
     * Receive new location update from the server. (Only applies to connections to servers that
     * can do this, e.g. Blackbird.)
     *
     * Data: String personID, String userID, String location, String Comment
     */
    public static final MessageEventCode PartnerLocationFromServer = new MessageEventCode("/transport/1-1/connection/status/location/response");

    /**
     * Send the locations the user has been at to the server.
     */
    public static final MessageEventCode SubmitLocationToServer = new MessageEventCode("/transport/1-1/connection/status/location/submit");

    /**
     * Ask whether the user was at a location.
     */
    public static final MessageEventCode QueryWasAtLocation = new MessageEventCode("/transport/1-1/connection/status/location/query");

    /**
     * The server sent the offline messages kept for me (asked for, or pushed at login).
     *
     * Data: String communityId, List offlineMessages, Boolean pushedByServer
     */
    public static final MessageEventCode ImOfflineMsgQuerySuccess = new MessageEventCode("/transport/1-1/offlinetext/query/success");

    /**
     * Asking the server for my offline messages failed.
     *
     * Data: String communityId, String title, String errorMsg
     */
    public static final MessageEventCode ImOfflineMsgQueryFailed = new MessageEventCode("/transport/1-1/offlinetext/query/failed");

    /**
     * The user's own connection status has changed.
     */
    public static final MessageEventCode ImConnectionStatusChange = new MessageEventCode("/transport/1-1/connection/status/change");

    /**
     * Negative codes mean no real presence is known: the watch limit was hit, the ID was bad, or
     * the status is unknown. Zero and up are actual presence states. Each value must stay
     * distinct, because mapPartnerStatusToText tells them apart with == alone.
     */
    public static final int PARTNER_STATUS_OVER_LIMIT = -3; // watch list limit exceeded!
    public static final int PARTNER_STATUS_INVALID = -2; // invalid partner, bad ID!
    public static final int PARTNER_STATUS_UNKNOWN = -1; // unknown status
    public static final int PARTNER_STATUS_OFFLINE = 0; // off-line
    public static final int PARTNER_STATUS_ONLINE = 1; // available
    public static final int PARTNER_STATUS_AWAY = 2; // away
    public static final int PARTNER_STATUS_DND = 3; // do not disturb
    public static final int PARTNER_STATUS_NOT_USING = 4; // auto set away
    public static final int PARTNER_STATUS_IN_A_MTG = 5; // in a meeting
    /**
     * Codes 6 to 10 are mobile variants of the states above them. mapPartnerStatusToText has no
     * text for these, so they show as a quoted number.
     */
    public static final int PARTNER_STATUS_ONLINE_MOBILE = 6; // M-IM status: available
    public static final int PARTNER_STATUS_AWAY_MOBILE = 7; // M-IM status: away (Blackbird, WV-IM7)
    public static final int PARTNER_STATUS_DND_MOBILE = 8; // M-IM status: dnd (Blackbird, WV-IM7)
    public static final int PARTNER_STATUS_CONNECTING = 9; // M-IM status: connecting
    public static final int PARTNER_STATUS_IN_A_MTG_MOBILE = 10; // M-IM status: in a meeting
    /**
     * Map a status value to visual text. Not fully supported, yet.
     *
     * @param status
     *            Raw status value
     * @return "Invalid ID", "Unknown", "Offline", "Available", "Away", "Do Not Disturb",
     *         "Auto-away", "Buddy list limit reached", "In a Meeting" or "\"<value>\""
     *         for other values
     */
    public static String mapPartnerStatusToText(int status) {
        // Every branch below assigns retv, so the method never returns null.
        String retv = null;
        // The constants are distinct ints, so the order of these checks has no effect on the
        // result. Over-limit (-3) is tested late but is still matched.
        if (status == PARTNER_STATUS_INVALID) {
            retv = "Invalid ID";
        } else if (status == PARTNER_STATUS_UNKNOWN) {
            retv = "Unknown";
        } else if (status == PARTNER_STATUS_OFFLINE) {
            retv = "Offline";
        } else if (status == PARTNER_STATUS_ONLINE) {
            retv = "Available";
        } else if (status == PARTNER_STATUS_AWAY) {
            retv = "Away";
        } else if (status == PARTNER_STATUS_DND) {
            retv = "Do Not Disturb";
        } else if (status == PARTNER_STATUS_NOT_USING) {
            retv = "Auto-away";
        } else if (status == PARTNER_STATUS_OVER_LIMIT) {
            retv = "Buddy list limit reached";
        } else if (status == PARTNER_STATUS_IN_A_MTG) {
            retv = "In a Meeting";
        } else {
            // Any value without its own branch comes back as its decimal form in double quotes.
            // For example, 7 gives "\"7\"" and -5 gives "\"-5\"". This covers the codes 6 to 10
            // and anything outside -3 to 10.
            retv = "\"" + status + "\"";
        }

        return retv;
    }


    /**
     * Plug-in notification that an IM window has become active.
     * <p/>
     * Data: PersonId
     */
    public static final MessageEventCode ImWindowOpened = new MessageEventCode(
            "/transport/1-1/windowopened");

    /**
     * Plug-in notification that an IM window has been closed.
     * <p/>
     * Data: PersonId
     */
    public static final MessageEventCode ImWindowClosed = new MessageEventCode(
            "/transport/1-1/windowclosed");

    /**
     * Client: Meeting URL received from instant meeting successful
     * <p/>
     * Data: URL
     */
    public static final MessageEventCode ImMrcMeetingUrlRecieved = new MessageEventCode(
            "/transport/mrc/meeting_url_received");

    /**
     * Plug-in: User response to request to join instant meeting
     */
    public static final MessageEventCode ImMrcMeetingJoin = new MessageEventCode(
            "/transport/mrc/meeting_join");

    /**
     * Plug-in: User response to request to decline instant meeting
     */
    public static final MessageEventCode ImMrcMeetingDecline = new MessageEventCode(
            "/transport/mrc/meeting_decline");

    /**
     * Client: request to the server to create an instant meeting
     * <p/>
     * Data: TransferPair: PersonID who is inviting to the meeting and the array of
     * PersonID IDs that are being invited to the meeting
     */
    public static final MessageEventCode StartInstantMeetingSession = new MessageEventCode(
            "/transport/meeting/connection/openInvitation");

    /**
     * Client: request to the server to create an instant meeting
     * <p/>
     * Data: like StartInstantMeetingSession
     */
    public static final MessageEventCode StartInstantMeeting85Session = new MessageEventCode(
            "/transport/meeting/connection/open85Invitation");

    /**
     * Agent: The number of people added to the buddy list as of this update exceeds
     * the limit
     */
    public static final MessageEventCode ImWatchLimitExceeded = new MessageEventCode(
            "/transport/watch_limit_exceeded");

    /**
     * Plug-in: Create a many-to-many server call session. The sole sends this only
     * when the creation of an M-M call isn't assumed.
     * <p/>
     * Data 1: none Data 2: partners
     */
    public final static MessageEventCode ManyToManyCreate = new MessageEventCode(
            "/transport/M-M/create");

    /**
     * Server: A 1-1 IM has been converted to a M-M IM.
     * <p/>
     * Data 1: topic Data 2: Partner[] - The list of partners involved in this
     * conversation, not including the client.
     */
    public final static MessageEventCode ManyToManyCreateSuccess = new MessageEventCode(
            "/transport/M-M/create/success");

    /**
     * Server or one of the agents listed below: The conversion from a 1-1
     * conversation to a M-M conversation.
     * <p/>
     * For this message to go out you must have set the desired conversation
     * type on the ConversationBean with the use of baseScriptHandle.
     * <p/>
     * Data: SessionId : int, PartnerList: Collection
     */
    public final static MessageEventCode ManyToManyCreateFailed = new MessageEventCode(
            "/transport/M-M/create/failed");

    /**
     * Plug-in: Invite someone (or multiple people) to the given text session.
     * Generally the Awareness list plug-in or other UI element would send this
     * unless a parameterless "join" event is raised instead.
     * <p/>
     * This event code will *not* be accepted when there is no M-M
     * conversation opened.
     * <p/>
     * Data 1: int - M-M call session ID, Data 2: Partner of the one to-be-invited
     */
    public final static MessageEventCode ManyToManyInvite = new MessageEventCode(
            "/transport/M-M/invite");

    /**
     * Plug-in: Invite someone to join your M-M Call *and* immediately initiate a
     * voice chat with that person.
     * <p/>
     * You *might* get an event with the /msg flag appended with a &lt;Msg&gt;
     * classtype that tells you why the invite failed.
     */
    public final static MessageEventCode ManyToManyInviteVoice = new MessageEventCode(
            "/transport/M-M/invite/voice");

    /**
     * Plug-in: Invite someone to join your M-M Call *and* immediately initiate a
     * video chat with that person.
     * <p/>
     * You *might* get an event with the /msg flag appended with a &lt;Msg&gt;
     * classtype that tells you why the invite failed.
     */
    public final static MessageEventCode ManyToManyInviteVideo = new MessageEventCode(
            "/transport/M-M/invite/video");

    /**
     * You *might* get an event with the /msg flag appended with a &lt;Msg&gt;
     * classtype that tells you why the invite failed.
     */
    public final static MessageEventCode ManyToManyInviteTelephony = new MessageEventCode(
            "/transport/M-M/invite/telephony");

    /**
     * Plug-in: Invite someone else plug in to join your sessions! Generally this is
     * considered "drag-n-drop" for invites. You would send an event with the other
     * plug-in's received code appended as a payload field.
     * 
     * Whether or not the other plug-in actually listens to such an event depends on
     * the other plug-in.
     */
    public final static MessageEventCode ManyToManyInviteOthers = new MessageEventCode(
            "/transport/M-M/invite/others");
    /**
     * Server: This says a particular PersonId has received this invite, but nothing
     * else yet. A "user entered" event generally goes out after this when there is
     * something to send.
     * <p/>
     * Data: PersonId, Integer (SessionID), String (name, may be empty)
     */
    public final static MessageEventCode ManyToManyInviteAccept = new MessageEventCode(
            "/transport/M-M/invite/accept");

    /**
     * Plug-in: Send this event back if you wish to remove the event code
     * corresponding to the invitation from the plug-in's event queue. This does not
     * change any behavior in the core M-M call system.
     * <p/>
     * Data: Original Invite, int message code, originator, and specific text.
     * <p/>
     * Decline only applies to M-M sessions.
     */
    public final static MessageEventCode ManyToManyInviteDecline = new MessageEventCode(
            "/transport/M-M/invite/decline");

    /**
     * Client: This says at least one PersonId has declined the invite. This is the
     * http version which tells *all* plug-ins (and the core-client) that the invite
     * has been declined. It is only used for telephony invites sent via HTTP. For
     * telephony invites via IMPS, see ManyToManyInviteAccept.
     * <p/>
     * Data: Object[4] containing String (PersonID of the person who declined),
     * DisposalReason (int), TextMessage if any (String), PersonID originator ID
     * (String)
     */
    public final static MessageEventCode ManyToManyInviteDeclined = new MessageEventCode(
            "/transport/M-M/invite/declined");

    /**
     * Server: User(s) have entered or exited a M-M conversation.
     * <p/>
     * Data: int (M-M call ID), Integer (new status -- 0 exiting, 1 entering),
     * ArrayList (handles), ArrayList (usernames) They are sent back in pairs, e.g.
     * get(2), get(2345993230) would be the username and personId (address) to match
     * for a single user ID for a user entering a conversation.
     */
    public final static MessageEventCode ManyToManyUserEnterExit = new MessageEventCode(
            "/transport/M-M/user/enterexit");

    /**
     * Agent: Please leave the given M-M call, and drop all other text connections
     * and IM connections (NOT ripple).
     * <p/>
     * Data: None. Sent and received. It either regards the local (sent) or local
     * (received) user.
     */
    public static final MessageEventCode ManyToManyLeave = new MessageEventCode(
            "/transport/M-M/leave");

    /**
     * Agent: Sent when a piece of text (LiveTextDocument) is received from the given
     * person
     * <p/>
     * Data: Person (the person message came from), Longest
     */
    public final static MessageEventCode ManyToManyTextReceived = new MessageEventCode(
            "/transport/M-M/text/received");

    /**
     * Agent: Sent when a piece of transcript is received from the given person
     * <p/>
     * Data: PersonId, Message
     */
    public final static MessageEventCode ManyToManyTranscriptReceived = new MessageEventCode(
            "/transport/M-M/transcript/received");

    /**
     * Server: Send text to the person in the MMCall window.
     * <p/>
     * Data: Longest
     */
    public static final MessageEventCode ManyToManyTextSend = new MessageEventCode(
            "/transport/M-M/text/send");

    /**
     * Slap up the window with the invite dialog
     */
    public final static MessageEventCode ManyToManyShowInviteDialog = new MessageEventCode(
            "/transport/M-M/invitedialog/show");

    /**
     * Plug-in: Request the M-M call message plugin to close the main text window.
     * This emits *only* when a client wants to shutdown the plugin.
     * <p/>
     * Data: None
     */
    public final static MessageEventCode ManyToManyTextConnectionClosed = new MessageEventCode(
            "/transport/M-M/text/closed");

    /**
     * Client: Join the M-M call failed. Either we never joined one, or joined the
     * wrong one.
     * <p/>
     * Data: Message (text - may be NULL)
     */
    public final static MessageEventCode ManyToManyJoinFailed = new MessageEventCode(
            "/transport/M-M/join/failed");

    // -----------------------------------------------------

    /**
     * General event code for a user and app for service level communications
     *
     * This event code goes to a specific user on a specific service.
     *
     * Data 1: To whom the event is going, e.g. a PersonID. Data 2: EventCode
     * <b>prototype</b>. This means append "/" plus your event code. (Can be
     * null.) Data 3: data: This data is the payload of the event.
     */
    public final static MessageEventCode UserText = new MessageEventCode(
            "/user/text");

    // -----------------------------------------------------

    /**
     * Client: Per-conversation pub-sub registration. Apps that are now interested in
     * 1-M messages should send this event.
     * <p/>
     * Data: conversation GUID (String)
     */
    public final static MessageEventCode PubSubSubscribeRequest = new MessageEventCode(
            "/1-M/subscribe/request");

    /**
     * Server: Subscription to the given conversation was successful. The event has
     * PersonIds of all the people who are currently subscribed to the per-text
     * conversation. *Order is NOT guaranteed* so for a "client who am I" question
     * you'd do a data.isequalto(clientper...); NEVER data.get(0).
     * <p/>
     * Data (Object[2]): Vector[PersonId] of subscribed IDs, conversation GUID
     * (String)
     */
    public final static MessageEventCode PubSubSubscribeSuccess = new MessageEventCode(
            "/1-M/subscribe/success");

    /**
     * Client: Unsubscribe request.
     * <p/>
     * Data: conversation GUID (String)
     */
    public final static MessageEventCode PubSubUnsubscribeRequest = new MessageEventCode(
            "/1-M/unsubscribe/request");

    /**
     * Server: Unsubscription to the given conversation was successful.
     * <p/>
     * Data: conversation GUID (String)
     */
    public final static MessageEventCode PubSubUnsubscribeSuccess = new MessageEventCode(
            "/1-M/unsubscribe/success");

    /**
     * Server: A pub-sub message has been received.
     * <p/>
     * Data: message received (e.g. as a Field)
     */
    public final static MessageEventCode PubSubMessageReceived = new MessageEventCode(
            "/1-M/message/received");

    /**
     * Client: Publish a pub-sub message.
     * <p/>
     * Data: message to send (e.g. as a Field)
     */
    public final static MessageEventCode PubSubMessageSend = new MessageEventCode(
            "/1-M/message/send");
    
    
    /**
     * Server: Publish is guaranteed to have happened. The publish happened and 
     * the data packet was sent off to all the clients correctly.
     * <p/>
     * Data: message received (e.g. as a Field)
     */
    public final static MessageEventCode PubSubMessageSendResult = new MessageEventCode(
            "/1-M/message/send/result");    

    /**
     * Server: IM for pub-sub messages is starting. Please open a session to this
     * server.
     * <p/>
     * Data: server IDs (Vector) (e.g. as a Field)
     */
    public final static MessageEventCode PubSubConnectionConnecting = new MessageEventCode(
            "/1-M/connection/connecting");

    /**
     * Server: IM for pub-sub messages is now live. The server connection was
     * established and the user can now subscribe to items.
     * <p/>
     * Data: server ID that has successfully connected to Sametime IM (String)
     */
    public final static MessageEventCode PubSubConnectionConnected = new MessageEventCode(
            "/1-M/connection/connected");

    /**
     * Server: IM for pub-sub messages couldn't get connected. The failure might be
     * that a permanent failure occurred or perhaps one or more retries happened
     * already.
     * <p/>
     * Data: server ID that has failed to connect to Sametime IM (String)
     */
    public final static MessageEventCode PubSubConnectionFailed = new MessageEventCode(
            "/1-M/connection/failed");

    // ---------------------- Shotgun ---------------------------------

    /**
     * Server: The server has merged a new Quickpoll, and the client should activate
     * that image in the status bar. The code told us that a Quickpoll item has
     * arrived in the mail box.
     * <p/>
     * Data: none.
     *
     */
    public final static MessageEventCode ShotgunQuickpollActivate = new MessageEventCode(
            "/1-M/shotgun/quickpoll/activate");

    // ---------------------------------------------------

    /**
     * Agent: File message reply from agent to the server.
     *
     * Data: either a com.sametime.com.sametime.protocol.filetransfer. filetransferlet.FileInvitation
     * or a
     * com.sametime.com.sametime.protocol.filetransfer.filetransferlet.XrchError
     * object
     *
     */
    public final static MessageEventCode FileReceived = new MessageEventCode(
            "/1-1/file/received");

    /**
     * Client: send file to the server.
     *
     * Data: either a com.sametime.com.sametime.protocol.filetransfer.filetransferlet.FileInvitation
     * or a
     * com.sametime.com.sametime.protocol.filetransfer.filetransferlet.XrchError
     * object
     *
     */
    public final static MessageEventCode FileSend = new MessageEventCode(
            "/1-1/file/send");

    /**
     * Client: request send file to the server.
     *
     * Data: either a com.sametime.com.sametime.protocol.filetransfer.filetransferlet.FileInvitation
     * or a
     * com.sametime.com.sametime.protocol.filetransfer.filetransferlet.XrchError
     * object
     */
    public final static MessageEventCode FileSendRequest = new MessageEventCode(
            "/1-1/file/send/request");

    /*
     * Client: Server Side Buddy list request code. Data: Null
     * Server: Server Side Buddy list response code.
     *           Data: Server Side Buddylist
     */
    public static final MessageEventCode ServerSideBuddyListRequest = new MessageEventCode(
            "/1-1/st/serverbuddylist/request");

    /**
     * This is the reply to ServerSideBuddyListRequest, and its data is the server-side buddy list.
     * Both codes sit under /1-1/st/serverbuddylist, as does ServerSideBuddyListExportRequest.
     */
    public static final MessageEventCode ServerSideBuddyListResponse = new MessageEventCode(
            "/1-1/st/serverbuddylist/response");

    /*
     * Client: Server Side Buddy list Export request code.  Data: Null
     */
    public static final MessageEventCode ServerSideBuddyListExportRequest = new MessageEventCode(
            "/1-1/st/serverbuddylist/export/request");

    /**
     * Plug-in: Track idle time until the number of seconds described in the payload
     * (described as short) is reached, at which point a /system/ginie/user/idle
     * event is raised.
     * <p/>
     * Data: short, Data: int
     */
    public final static MessageEventCode UserIdleTrack = new MessageEventCode(
            "/system/idletracker");

    /**
     * Plugin: Called to indicate that a buddy has been selected
     */
    public final static MessageEventCode BuddySelected = new MessageEventCode(
            "/app/imh/click/select");

    /**
     * Plugin: Called in order to find out if anybody thinks they need to save the
     * contact list
     */
    public final static MessageEventCode BuddyListNeedsSaving = new MessageEventCode(
            "/app/imh/buddylist/needsSaving");

    /**
     * Agent: Reported when the ImHub has finished being created. This is the place
     * massive GUI container changes might happen.
     */
    public static final MessageEventCode ImHubViewCreated = new MessageEventCode(
            "/app/imh/view/created");

    /**
     * Agent: Broadcast right after the main GUI has had all of its core pieces
     * created and plug-ins now might want to execute for the first time.
     */
    public static final MessageEventCode MainWindowCreated = new MessageEventCode(
            "/app/mainwindow/created");

    /**
     * Legacy: Client: add contact to user's contact list
     * <p/>
     * data: 2-Dim Array of Strings (addresses and buddy names)
     */
    public final static MessageEventCode AddContactToBuddyList = new MessageEventCode(
            "/app/imh/person/addtocontactlist");

    /**
     * Client: add group to user's contact list
     * <p/>
     * data: 2-Dim Array of Strings (addresses and buddy names)
     */
    public final static MessageEventCode AddGroupToBuddyList = new MessageEventCode(
            "/app/imh/person/addgrouptocontactlist");

    /**
     * Plugin: Called in order to start an instant share session
     */
    public final static MessageEventCode StartInstantShareSession = new MessageEventCode(
            "/app/imh/startinstantsharesession");

    /**
     * Plug-in: Track user activity until the workstation goes to the lock screen.
     */
    public final static MessageEventCode WorkstationLockTrack = new MessageEventCode(
            "/system/workstationlocktracker");

    // -------------------------------------------------------

    /**
     * Agent: Plug-in: Add the following buttons on the toolbar.
     * <p/>
     * Data: null. The buttons added here have to be placed into the buttonManager as
     * a MultiMap with keys, "SendFile", "CapabilityToggle", and "Additions". Plus
     * they need to pass along the PersonId of the negotiation window as it starts up.
     */
    public final static MessageEventCode ImChatWindowAddition = new MessageEventCode(
            "/1-1/chatwindow/addition"); // Data: null.

    /**
     * Plug-in: Redraw the toolbars because the capabilities have been changed, as
     * driven by the client.
     */
    public final static MessageEventCode ImChatWindowToolbarRedraw = new MessageEventCode(
            "/1-1/chatwindow/toolbar/redraw");

    /**
     * Agent: Plug-in: flash the IM window to get the user's attention.
     *
     * No data. Data: Integer = number of times to flash. (-1) = continuous
     * flashing.
     */
    public final static MessageEventCode ImChatWindowFlashWindow = new MessageEventCode(
            "/1-1/chatwindow/flash");

    /**
     * Agent: Plug-in: puts user's focus on the input field Data: Integer = coming
     * from the event field put into the XrchTextOpen
     */
    public final static MessageEventCode ImChatWindowForceFocus = new MessageEventCode(
            "/1-1/chatwindow/forcefocus"); 

    /**
     * Agent: Plug-in: update the existing toolbars because the toolbar button
     * enabling is now available.
     * <p/>
     * Data: null. The buttons added here have to be placed into the buttonManager as
     * a MultiMap with keys, "SendFile", "CapabilityToggle", and "Additions". Plus
     * they need to pass along the PersonId of the negotiation window as it starts up.
     */
    public final static MessageEventCode ImChatWindowAdditionUpdate = new MessageEventCode(
            "/1-1/chatwindow/additions/update"); // Data: null.

    /**
     * Agent: Standardized error code result for events that are (apparently)
     * unrecognized by the GUI plug-in. Tries to indicate gracefully that component
     * is out of date or something.
     */
    public final static MessageEventCode ImChatWindowEventResponse = new MessageEventCode(
            "/1-1/chatwindow/response"); 

    /**
     * Server: Asks the user if they *really* wish to close the IM window because
     * the transcript will be unsaved.
     * <p/>
     * Data: Int - Severity (Information, question, warning, error), Texts to your
     * stealth UI
     */
    public final static MessageEventCode ImChatWindowCloseWarning = new MessageEventCode(
            "/1-1/chatwindow/close/warning"); 

    /**
     * This code sits under the /1-1/chatwindow prefix along with the other chat window codes above
     * it.
     */
    public final static MessageEventCode ImDisplayChatPartnerCannotAccept =
            new MessageEventCode("/1-1/chatwindow/displaycannotaccept");

    /* send mail in the connection of Notes */
    public final static MessageEventCode NotesSendMail =
            new MessageEventCode("/notes/send/mail");

    /* Event code for a capability */
    public final static MessageEventCode capabilityEvent =
            new MessageEventCode("/capability/event");

    /* Event code for a capability */
    public final static MessageEventCode CapabilityEvent =
            new MessageEventCode("/capability/event");

    /**
     * Plug-in/Client: Request to open a voice chat connection
     * <p/>
     * Data 1: (String) Other user's name/anything which can turn into a Partner
     * object Data 2: (Prompt) text data to be shown on the validation window Data 3:
     * (String) The name of the call. Can be empty.
     */
    public final static MessageEventCode ImVoiceConnectionOpen = new MessageEventCode(
            "/transport/voice/connection/open");

    /**
     * Plug-in/Client: (none)
     */
    public final static MessageEventCode ImVoiceConnectionPause = new MessageEventCode(
            "/transport/voice/connection/pause");

    /**
     * Plug-in/Client: (none)
     */
    public final static MessageEventCode ImVoiceConnectionResume = new MessageEventCode(
            "/transport/voice/connection/resume");

    /**
     * Plug-in/Client: Request to open a voice conference connection
     *
     * Data 1: (none) Data 2: (String) The call topic. Data 3-N-1: (String) Other
     * user's names Data N: delay (int) How much to wait before picking up the phone.
     */
    public final static MessageEventCode ImVoiceConnectionOpenConf = new MessageEventCode(
            "/transport/voice/connection/openconf");

    /**
     * Plug-in/Client: Close a voice chat connection.
     *
     * Data: Integer (CallID) to hang up on. If this event code *can't* be fielded by
     * a later plug-in, then the client will hang up on *all* calls.
     */
    public final static MessageEventCode ImVoiceConnectionClose = new MessageEventCode(
            "/transport/voice/connection/close");

    /**
     * Plug-in/Client: Join a voice call. Data is the group name. Generally used if
     * you were transferred (blind transfer via hooking or "warm" transfer via
     * callee's office phone mapping), and now you wish to be on the call.
     *
     * Data 1: (String) The call name for CalleeInRepresentation.getCallNames(). Data
     * 2: (Prompt) Dialog text to display to the user that comes after "Make a New
     * Call To" and is above the book.
     */
    public final static MessageEventCode ImVoiceConnectionJoin = new MessageEventCode(
            "/transport/voice/connection/join");

    /**
     * Plug-in/Client: Leave a voice call.
     *
     * Data: Integer (CallID) to hang up on. If this event code *can't* be fielded by
     * a later plug-in, then the client will hang up on *all* calls.
     */
    public final static MessageEventCode ImVoiceConnectionLeave = new MessageEventCode(
            "/transport/voice/connection/leave");

    /**
     * Plug-in/Client: Ring message.
     * <p/>
     * Data: (Integer) CallID
     */
    public final static MessageEventCode ImVoiceConnectionRing = new MessageEventCode(
            "/transport/voice/connection/ring");

    /**
     * Plug-in/Client: Mute the mic on the call name specified.
     * <p/>
     * Data 1: <b>CallName</b> Data 2A-C: <b>Object[]</b>
     * <ul>
     * <li>(0) isCurrentCall (Boolean)</li>
     * <li>(1) CallID (Integer)</li>
     * <li>(2) designatedUser (BigPersonId), may be null. If isCurrentCall it's our id
     * </li>
     * <li>(3) shouldMuteUser (Boolean)</li>
     * </ul>
     */
    public final static MessageEventCode ImVoiceConnectionMuteToggle = new MessageEventCode(
            "/transport/voice/connection/mute");

    /**
     * Plug-in/Client: Mod wants to mute someone on the call specified
     * <p/>
     * Data 1: (String) The call name for CalleeInRepresentation.getCallNames().
     * Data 2: (String) The name of the other user to mute
     *
     */
    public final static MessageEventCode ImVoiceConnectionMuteOtherOn = new MessageEventCode(
            "/transport/voice/connection/mod/mute/on");

    /**
     * Plug-in/Client: Mod has unmuted someone on the call they're currently in.
     * <p/>
     * Data 1: (String) The call name for CalleeInRepresentation.getCallNames().
     * Data 2: (String) The name of the other user to unmute
     *
     */
    public final static MessageEventCode ImVoiceConnectionMuteOtherOff = new MessageEventCode(
            "/transport/voice/connection/mod/mute/off");

    /**
     * Plug-in/Client: Mod wants to Play File to someone on the call specified
     * <p/>
     * Data 1: (String) The call ID for CalleeInRepresentation.getCallNames(). Data
     * 2: (String) The name of the other user to Play To
     *
     */
    public final static MessageEventCode ImVoiceConnectionPlayFile = new MessageEventCode(
            "/transport/voice/connection/mod/playfile/start");

    /**
     * Plug-in/Client: Mod wants to stop the Play File to someone on the call
     * specified
     * <p/>
     * Data 1: (String) The call ID for CalleeInRepresentation.getCallNames(). Data
     * 2: (String) The name of the other user to Play To
     *
     */
    public final static MessageEventCode ImVoiceConnectionStopPlayingFile = new MessageEventCode(
            "/transport/voice/connection/mod/playfile/stop");

    /**
     * Plug-In/Client: Accept invitation to a call. String of call name only as
     * payload.
     * <p/>
     * Data: Callee name, Callee name
     */
    public final static MessageEventCode ImVoiceConnectionAccept = new MessageEventCode(
            "/transport/voice/connection/accept");

    /**
     * Plug-In/Client: Stop recording
     *
     * Data: (String) The call name for CalleeInRepresentation.getCallNames().
     */
    public final static MessageEventCode ImVoiceConnectionRecordStop = new MessageEventCode(
            "/transport/voice/connection/record/stop");

    /**
     * Plug-In/Client: Start recording
     *
     * Data: (String) The call name for CalleeInRepresentation.getCallNames().
     */
    public final static MessageEventCode ImVoiceConnectionRecordStart = new MessageEventCode(
            "/transport/voice/connection/record/start");

    /**
     * Plug-In/Client: Start playback
     */
    public final static MessageEventCode ImVoiceConnectionReplay = new MessageEventCode(
            "/transport/voice/connection/replay");

    /**
     * Plug-In/Client: Reject invitation to call. Send call name only as payload.
     */
    public final static MessageEventCode ImVoiceConnectionReject = new MessageEventCode(
            "/transport/voice/connection/reject");

    /**
     * Plug-In/Client: Enable settings. Send call name only as payload.
     */
    public final static MessageEventCode ImVoiceConnectionEnable = new MessageEventCode(
            "/transport/voice/connection/enable");

    /**
     * Plug-In/Client: Disable settings. Send call name only as payload.
     */
    public final static MessageEventCode ImVoiceConnectionDisable = new MessageEventCode(
            "/transport/voice/connection/disable");

    /**
     * Plug-In/Client: A remote caller is talking.
     *
     * Data: String - callee name, Boolean - isSpeaking
     */
    public final static MessageEventCode ImVoiceConnectionCalleeSpeaking = new MessageEventCode(
            "/transport/voice/connection/callee/speaking");

    /**
     * Plug-In/Client: A remote caller's microphone mute state changed.
     *
     * Data: String - callee name
     */
    public final static MessageEventCode ImVoiceConnectionCalleeMuted = new MessageEventCode(
            "/transport/voice/connection/callee/muted");

    /**
     * Plug-In/Client: Call paused. String of call name only as payload.
     */
    public final static MessageEventCode ImVoiceConnectionCallPaused = new MessageEventCode(
            "/transport/voice/connection/call/paused");

    /**
     * Plug-In/Client: Call resumed. String of call name only as payload.
     */
    public final static MessageEventCode ImVoiceConnectionCallResumed = new MessageEventCode(
            "/transport/voice/connection/call/resumed");

    /**
     * Plug-In/Client: Callee has entering/exited a call. String of call name only as
     * payload.
     *
     * Data 1: String callname Data 2: Object[] callees - null if everyone has left
     * the call. Data 3: Object[] int meeting status
     */
    public final static MessageEventCode ImVoiceConnectionCalleeEnterExitCall = new MessageEventCode(
            "/transport/voice/connection/callee/enterexit");

    /**
     * Plug-In/Client: Callee has been added as a moderator.
     *
     * Data *may* include a call name.
     */
    public final static MessageEventCode ImVoiceConnectionModeratorAdded = new MessageEventCode(
            "/transport/voice/connection/moderator/added");

    /**
     * Plug-In/Client: Callee has been removed as a moderator.
     *
     * Data *may* include a call name.
     */
    public final static MessageEventCode ImVoiceConnectionModeratorRemoved = new MessageEventCode(
            "/transport/voice/connection/moderator/removed");

    /**
     * Plug-in/Client: Callee wants to try to become a moderator of the designated
     * call.
     *
     * Data 1: (String) The call name for CalleeInRepresentation.getCallNames(). Data
     * 2: (String) The name of the other user who whants mod.
     *
     */
    public final static MessageEventCode ImVoiceConnectionModeratorAdd = new MessageEventCode(
            "/transport/voice/connection/moderator/add");

    /**
     * Plug-in/Client: Callee wants to remove themselves or someon else as a
     * moderator.
     *
     * Data 1: (String) The call name for CalleeInRepresentation.getCallNames(). Data
     * 2: (String) The name of the other user who we don't want to be mod.
     */
    public final static MessageEventCode ImVoiceConnectionModeratorRemove = new MessageEventCode(
            "/transport/voice/connection/moderator/remove");

    /**
     * Plug-In/Client: Update the call's topic
     *
     * Data 1: (String) The call name for CalleeInRepresentation.getCallNames() Data
     * 2: (String) The new name
     */
    public final static MessageEventCode ImVoiceConnectionTopic = new MessageEventCode(
            "/transport/voice/connection/topic");

    /**
     * Plug-In/Client: Show preferences
     */
    public final static MessageEventCode ImVoiceConnectionViewOptions = new MessageEventCode(
            "/transport/voice/connection/options/view");

    /**
     * Plug-In/Client: Turn on DND Mode
     */
    public final static MessageEventCode ImVoiceConnectionDNDModeOn = new MessageEventCode(
            "/transport/voice/connection/options/dnd/on");

    /**
     * Plug-In/Client: Turn off DND Mode
     */
    public final static MessageEventCode ImVoiceConnectionDNDModeOff = new MessageEventCode(
            "/transport/voice/connection/options/dnd/off");

    /**
     * Plug-In/Client: Set codec to low quality
     */
    public final static MessageEventCode ImVoiceConnectionLowQuality = new MessageEventCode(
            "/transport/voice/connection/codec/low");

    /**
     * Plug-In/Client: Set codec to medium quality
     */
    public final static MessageEventCode ImVoiceConnectionMediumQuality = new MessageEventCode(
            "/transport/voice/connection/codec/medium");

    /**
     * Plug-In/Client: Set codec to high quality
     */
    public final static MessageEventCode ImVoiceConnectionHighQuality = new MessageEventCode(
            "/transport/voice/connection/codec/high");

    /**
     * Plug-In/Client: Show the moderator menu
     */
    public final static MessageEventCode ImVoiceConnectionModMenu = new MessageEventCode(
            "/transport/voice/connection/mod/menu");

    /**
     * Plug-In/Client: Show the context menu for all callees
     */
    public final static MessageEventCode ImVoiceConnectionGetContextMenu = new MessageEventCode(
            "/transport/voice/connection/context/menu");

    /**
     * Plug-In/Client: Allow Callee to enter the call. String of call name only as
     * payload.
     */
    public final static MessageEventCode ImVoiceConnectionAllowUser = new MessageEventCode(
            "/transport/voice/connection/user/allow");

    /**
     * Plug-In/Client: Ban Callee from entering the call. String of call name only as
     * payload.
     */
    public final static MessageEventCode ImVoiceConnectionBanUser = new MessageEventCode(
            "/transport/voice/connection/user/ban");

    /**
     * Request a list of voice numbers. (The order in which the multiple numbers
     * appear in the list will depend on the user's preference order in their client
     * preferences.)
     */
    public final static MessageEventCode ImVoicePreferredNumberListRequest = new MessageEventCode(
            "/transport/voice/preferred/numbers/list/request");

    /**
     * Response from the server containing a list of voice numbers. Plugin has to
     * filter this list for ext or int and the right preferred number codes.
     */
    public final static MessageEventCode ImVoicePreferredNumberListResponse = new MessageEventCode(
            "/transport/voice/preferred/numbers/list/response");

    /**
     * Inform plugin that the user changed a preferred number in a Sametime client.
     */
    public final static MessageEventCode ImVoiceExternalPreferredNumberChange = new MessageEventCode(
            "/transport/voice/external/preferred/number/change");

    /**
     * Server: If there is no current server connection, plugin makes one and sends a
     * ImVoiceExternalPreferredNumberChange after a successful connection.
     */
    public final static MessageEventCode ImVoiceClientPreferredNumberChange = new MessageEventCode(
            "/transport/voice/client/preferred/number/change");

    /**
     * Plugin/Client: show dialog/simulated dialog for phone number changes
     */
    public final static MessageEventCode ImVoiceShowDialog = new MessageEventCode(
            "/transport/voice/dialog/show");

    // -------------------------------------------------------

    /**
     * Client: Plug-in: General informational message (like a central alert)
     *
     * <p/>
     * Data:(MessageEventCode) delivered through the msgbody
     */
    public final static MessageEventCode GeneralInformationMesseage = new MessageEventCode(
            "/general/information/message");


    /**
     * Plug-in: Agent: Mini applications only. Broadcast this message to add a new
     * mini application to the main window.
     *
     * Data: MiniAppButton that gets added. This is a point of extensibility,
     * whereas MiniApp component plug-ins can have some say in the matter of whether
     * or not the button gets displayed, etc.
     *
     * The main point, whether you play with MiniApp components or not, is that you
     * must let the MagicCarpet know that there's a new MiniApp out there.
     */
    public final static MessageEventCode MiniAppAddition = new MessageEventCode(
            "/app/imh/miniapp/add"); // Data: The MiniAppButton that was added.

    /**
     * Plug-in: Mini applications only must broadcast this if if changes MiniApp data
     * at run-time. Alerts the main IM window to redraw its toolbar if it is in-focus.
     * Send this event code without any payload.
     *
     * Data: none. The buttons added here have to be placed into the buttonManager as
     * a MultiMap with keys, "SendFile", "CapabilityToggle", and "Additions".
     */
    public final static MessageEventCode MiniAppUpdate = new MessageEventCode(
            "/app/imh/miniapp/update"); // Data: null.

    /**
     * Plug-in: Agent: Mini applications only. If you wish to remove a MiniApp button
     * from the mini app button bar then send this event code.
     */
    public final static MessageEventCode MiniAppDelete = new MessageEventCode(
            "/app/imh/miniapp/delete"); // Data: the button id that was used
    // to add the button

    /**
     * Plug-In: Adds the toolbar buttons for the MiniApp extensions.
     */
    public final static MessageEventCode MiniAppInitAddition = new MessageEventCode(
            "/app/imh/miniapp/initadd"); // Data: null.

    /**
     * Plug-in: highlighting a buddy. indicating user's attention is required
     *
     * Data: personId.
     */
    public final static MessageEventCode AttentionForChatOn = new MessageEventCode(
            "/app/imh/msgattention/on");

    /**
     * Plug-in: get rid of highlighting on a buddy. The user does not need the focus
     * on this buddy now
     *
     * Data: personId.
     */
    public final static MessageEventCode AttentionForChatOff = new MessageEventCode(
            "/app/imh/msgattention/off");

    /**
     * This is a plain String, not a MessageEventCode, so it cannot be passed where an event code
     * is expected. Compare it with equals.
     */
    public final static String PERSON_ACTION_BROADCAST = "personAction";

    /**
     * This is the group counterpart of PERSON_ACTION_BROADCAST, and is also a plain String.
     */
    public final static String GROUP_ACTION_BROADCAST = "groupAction";

    // ---------------------------------------------------------

    /**
     * Plug-in: External messages get sent here so the OpenGrid plug-in can figure
     * out what is happening. The OpenGrid Plug-in will be responsible for this event
     * code so it will negotiation with the server concerning plug-in updates.
     *
     * @protocol OpenGrid protocol
     */
    public final static MessageEventCode PluginUpdate = new MessageEventCode(
            "/app/dgrid/update");

    /**
     * Sent to the DGrid by a DGrid client plugin when it has received information
     * necessary to reply to a dgrid/update query. Do not send this event yourself if
     * you are not implementing a DGrid client.
     */
    public final static MessageEventCode DGridPluginUpdateInfo = new MessageEventCode(
            "/app/dgrid/update/info");

    /**
     * This event code is meant to use within Offline Application to record events to
     * be used in future processing.
     *
     * @protocol OpenGrid protocol
     */
    public final static MessageEventCode ApplicationReportingRecord = new MessageEventCode(
            "/app/record//info");

    /**
     * Hover Biz Card: this event will be sent to plugins to indicate that Hover Biz
     * Card has been opened.
     */
    public final static MessageEventCode HoverBizCardOpened = new MessageEventCode(
            "/app/imh/bizcardopened");

    /**
     * Plugin: show the play dialog.
     */
    public final static MessageEventCode PlugInShowPlayFileDialog = new MessageEventCode(
            "/system/plugin/showplayfiledialog");

    // -------------------------------------------------------

    /**
     * Policy changed for runtime
     */
    public final static MessageEventCode PolicyChanged = new MessageEventCode(
            "app/policy/changed");

    /**
     * Policy changed for policy reload login required
     */
    public final static MessageEventCode AddonPolicyChanged = new MessageEventCode(
            "app/addonPolicy/changed");

    /**
     * Addon attribute changed for runtime
     */
    public final static MessageEventCode AddonAttributeChanged = new MessageEventCode(
            "app/addonattribute/changed");

    /**
     * Clear profile folders
     */
    public static MessageEventCode ResetUser = new MessageEventCode(
            "/app/login/resetUser");

    /**
     * This field is declared without final, like ResetUser above. It can therefore be reassigned
     * at run time, and each use reads whatever it holds then.
     */
    public static MessageEventCode ShowLoginDialog = new MessageEventCode(
            "/app/login/showDialog");

    // -------------------------------------------------------

    /**
     * Custom: specifically designated for agents.
     * <p/>
     * Data: Plug-ins have to determine themselves.
     */
    public final static MessageEventCode ApplicationDefinedMessage = new MessageEventCode(
            "/app/custom/message");

    /**
     * Web API module is available and we can use its address.
     */
    public final static MessageEventCode StartWebContainer = new MessageEventCode(
            "/app/webapi/startWebContainer");

    /**
     * This event code will be sent every time when an attribute has been changed.
     */
    public final static MessageEventCode PersonAttributeChanged = new MessageEventCode(
            "/attribute/changed");

    /**
     * This is the counterpart of PersonAttributeChanged. Both live directly under /attribute/,
     * with no /app prefix.
     */
    public final static MessageEventCode PersonAttributeRemoved = new MessageEventCode(
            "/attribute/removed");

    /**
     * The path starts at /update, outside the /app and /system trees used by most codes here.
     */
    public final static MessageEventCode UpdateProvisioningProgress = new MessageEventCode(
            "/update/provisioning");

    // -----------------------------------------------------------------------

    /**
     * Broadcast whenever one (or several) partners have been added to an IMHUB.
     *
     * Data: Array of PersonIdentifiers
     */
    public final static MessageEventCode ImHubPartnerAdded = new MessageEventCode(
            "/contactlist/partner/added");

    /**
     * Broadcast whenever one (or several) partners have been removed from an IMHUB.
     *
     * Data: Array of PersonIdentifiers
     */
    public final static MessageEventCode ImHubPartnerRemoved = new MessageEventCode(
            "/contactlist/partner/removed");

    /**
     * Broadcast whenever one (or several) groups have been added to an IMHUB.
     *
     * Data: Array of GroupIdentifiers
     */
    public final static MessageEventCode ImHubGroupAdded = new MessageEventCode(
            "/contactlist/group/added");

    /**
     * Broadcast whenever one (or several) groups have been removed from an IMHUB.
     *
     * Data: Array of GroupIdentifiers
     */
    public final static MessageEventCode ImHubGroupRemoved = new MessageEventCode(
            "/contactlist/group/removed");

    /**
     * Broadcast to lock the phone.
     */
    public final static MessageEventCode NotesLocked = new MessageEventCode(
            "/system/notesLocked");

    /**
     * Broadcast to unlock the phone.
     */
    public final static MessageEventCode NotesUnLocked = new MessageEventCode(
            "/system/notesUnLocked");

    /**
     * Broadcast to inform that the GIPS audio player should be shown.
     */
    public final static MessageEventCode GipsAudioPlayerAvailable = new MessageEventCode(
            "/audio/gips/available");

    /**
     * Platform events broadcast to the plugins.
     */
    public final static MessageEventCode PlatformEvents = new MessageEventCode(
            "/platform/event");

    /**
     * The path sits under /app/open, next to no other code in this class.
     */
    public static final MessageEventCode OpenChatHistory = new MessageEventCode(
            "/app/open/chathistory");

    /**
     * Rebuild the managed prefs.
     */
    public final static MessageEventCode ManagedPrefsRestart = new MessageEventCode(
          "/app/managedprefs/restart");

    /**
     * Rebuild the managed Communities configurations.
     */
    public final static MessageEventCode ManagedCommunityConfigsRestart = new MessageEventCode(
          "/app/managedCommConfigs/restart");
    
    /**
     * The path sits under /app/livetext/pref. LiveText preferences are kept apart from the managed
     * prefs codes above.
     */
    public final static MessageEventCode LiveTextPrefUpdate = new MessageEventCode(
            "/app/livetext/pref/update");

    // ---------------------------------------

    /**
     * Indicates that SUT Lite has been enabled.
     */
    public static final MessageEventCode SutLiteEnabled = new MessageEventCode("/app/sutlite/enabled");

    /**
     * Indicates that SUT Lite has been disabled.
     */
    public static final MessageEventCode SutLiteDisabled = new MessageEventCode("/app/sutlite/disabled");

    // ---------------------------------------

    /**
     * The client uses this to notify plugins that FPCC has been enabled.
     */
    public static final MessageEventCode FpccEnabled = new MessageEventCode("/app/fpcc/enabled"); 

    /**
     * The client uses this to notify plugins that FPCC has been disabled.
     */
    public static final MessageEventCode FpccDisabled = new MessageEventCode("/app/fpcc/disabled");

    // ---------------------------------------

    // Phone book add enty event code.
    public final static MessageEventCode PhonebookAddEntry = new MessageEventCode(
            "/app/phonebook/addentry");

    // ---------------------------------------

    /**
     * A particular service has notified the client that it is available.
     *
     * Data: String id of the service being added
     */
    public final static MessageEventCode ServiceAvailable = new MessageEventCode(
            "/service/available");

    /**
     * A service has asked to be removed from the client service registry.
     * (Must be previously added).
     *
     * Data: String id of the service being removed
     */
    public final static MessageEventCode ServiceUnavailable = new MessageEventCode(
            "/service/unavailable");

    /**
     * A particular service has notified the client that it is starting up. Generally
     * this service will *not* be available via a direct query.
     *
     * Data: String id of the service being added
     */
    public final static MessageEventCode ServiceStarting = new MessageEventCode(
            "/service/starting");

    // SUT (telephony) and AV (conference) services.

    public final static String SERVICE_ID_SAMETIME_AV = "com.ibm.mediaserver.telephony.conferencing.service.ConferenceService";

    /**
     * The SERVICE_ID_ constants are full dotted names, while the SERVICE_TYPE_ constants below are
     * short tags. A string from one set therefore never equals one from the other.
     */
    public final static String SERVICE_ID_SUT = "com.ibm.collaboration.realtime.telephony.sti.service";

    /**
     * The SERVICE_TYPE_ values are compared as text. Use equals rather than == when matching them.
     */
    public final static String SERVICE_TYPE_AUDIO_VIDEO = "typeAudioVideo";

    /**
     * This is a type tag, distinct from SERVICE_TYPE_AUDIO_VIDEO and SERVICE_TYPE_TELEPHONY.
     */
    public final static String SERVICE_TYPE_SOFTPHONE = "typeSoftphone";

    /**
     * This is a type tag, distinct from the audio-video and softphone tags above.
     */
    public final static String SERVICE_TYPE_TELEPHONY = "typeTelephony";


    // ----------------------------------------

    /**
     * Plug-in: This event is to be broadcast when changes in the availability of
     * the user's computer occur, things like network connectivity, etc.
     *
     * Data: Boolean, true if computer is available, false if not.
     */
    public final static MessageEventCode ComputerAvailabilityChanged = new MessageEventCode(
            "/app/computer/availability");

    /**
     * Plug-in: Tell the titlebar anywhere it happens to be that a new website is now
     * being displayed, or equivalent.
     *
     * Data: Ribbon name/ Document Title.
     */
    public final static MessageEventCode updateRibbonTitle = new MessageEventCode(
            "/app/ribbon/update/title");

    /**
     * The path sits under /app/debug, which no other code here uses.
     */
    public final static MessageEventCode debugCachedMeetings = new MessageEventCode(
            "/app/debug/cached/meetings");

    /**
     * This code sits under /transport/1-1/text with the other one-to-one text codes.
     */
    public final static MessageEventCode ImLedgerCreated = new MessageEventCode(
            "/transport/1-1/text/ledger/created");
    
    /**
     * This is one of four codes under the singular /conversation/ prefix, together with
     * ConversationReset, ConversationRemove and ConversationScroll.
     */
    public final static MessageEventCode ConversationSync = new MessageEventCode(
            "/conversation/sync");
    
    /**
     * The path is /conversation/reset. It is distinct from OfflineImClosed, whose path ends in
     * /connection/reset.
     */
    public final static MessageEventCode ConversationReset = new MessageEventCode(
            "/conversation/reset");
    
    /**
     * This shares the singular /conversation/ prefix with the codes just above.
     */
    public final static MessageEventCode ConversationRemove = new MessageEventCode(
            "/conversation/remove");
    
    /**
     * This shares the singular /conversation/ prefix with the codes just above.
     */
    public final static MessageEventCode ConversationScroll = new MessageEventCode(
            "/conversation/scroll");
    
    /**
     * This code uses the plural /conversations/ prefix, unlike the singular /conversation/ of
     * ConversationSync, ConversationReset, ConversationRemove and ConversationScroll. A path under
     * /conversation/ does not cover it.
     */
    public final static MessageEventCode ConversationsLoading = new MessageEventCode(
            "/conversations/loading");
    
    /**
     * This code shares the plural /conversations/ prefix with ConversationsLoading.
     */
    public final static MessageEventCode ConversationsSorted = new MessageEventCode(
            "/conversations/sorted");
    
    /**
     * The path ends in /sent and differs from ImTextSend (/send) by one letter. A listener
     * registered on one of them does not receive the other.
     */
    public final static MessageEventCode ImTextSent = new MessageEventCode(
            "/transport/1-1/text/sent");
    
    /**
     * The path ends in /sent and differs from ManyToManyTextSend (/send) by one letter. It is the
     * M-M counterpart of ImTextSent.
     */
    public final static MessageEventCode ManyToMantTextSent = new MessageEventCode(
            "/transport/M-M/text/sent");


    /**
     * Filter hints to send with an ImTextConnection open, as bit flags.
     */
    public final static int IMTEXT_HIDE_PRELOGUE_TEXT = 0x0001;

    /**
     * Each hint occupies its own bit, so hints combine with bitwise OR. Hiding both prologue and
     * epilogue is 0x0002 | 0x0004 = 0x0006.
     */
    public final static int IMTEXT_HIDE_PROLOGUE_TEXT = 0x0002;
    
    /**
     * A new hint should take the next single bit, 0x0008, so that a test like (hints &
     * IMTEXT_HIDE_EPILOGUE_TEXT) != 0 still picks out exactly one flag.
     */
    public final static int IMTEXT_HIDE_EPILOGUE_TEXT = 0x0004;
}
