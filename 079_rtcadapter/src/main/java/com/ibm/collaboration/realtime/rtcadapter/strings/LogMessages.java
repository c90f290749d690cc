/*
 * Exposes a set of text strings as public static fields whose values come from a properties bundle
 * rather than from the source. When the class is first initialized, its static block hands
 * BUNDLE_NAME and the class object to NLS.initializeMessages. That call reads the matching
 * properties file and assigns each entry to the field whose name equals its key. Callers then read
 * the fields directly, and no instance is ever created.
 */
package com.ibm.collaboration.realtime.rtcadapter.strings;

import org.eclipse.osgi.util.NLS;

/**
 * Holds externalized log messages.
 */
public final class LogMessages extends NLS {
    /**
     * Dotted base name of the bundle, which NLS turns into a resource path looked up through this
     * class's loader, here
     * com/ibm/collaboration/realtime/rtcadapter/strings/logmessages.properties plus any locale
     * variants of that file. If the properties file moves to another package or is renamed without
     * this string changing to match, none of the fields below receives its text.
     */
    private static final String BUNDLE_NAME = "com.ibm.collaboration.realtime.rtcadapter.strings.logmessages"; //$NON-NLS-1$

    /**
     * Each field name is its bundle key, matched exactly and with case. If a field is renamed
     * without renaming the key in the properties file, the field gets a missing-message note
     * instead of its text. The fields must stay public, static and non-final, because NLS assigns
     * them reflectively at load time.
     */
    public static String sendingTextMsg;
    public static String sendingPlainTextMsg;
    public static String sendingBytesMsg;
    public static String sendingMsg;

    /**
     * Keys in this block are listed alphabetically, but NLS assigns by name. The order of
     * declarations, within a block or between blocks, has no effect on which text a field
     * receives.
     */
    public static String callSvcHandlerCloseOfflineIM;
    public static String callSvcHandlerCreateOfflineIM;
    public static String callSvcHandlerQueryOfflineMsg;
    public static String closeIMChannel;
    public static String closeOfflineMsgChannel;
    public static String createOfflineMsgServiceHandler;
    public static String debugSendOfflineMsg;
    public static String debugSendOfflineMsgWithText;
    /**
     * The err_, warn_ and info_ prefixes are simply part of the key and are not interpreted on
     * load. The matching entries in the properties file must carry the same prefix.
     */
    public static String err_openOfflineMsgImTimeout;
    public static String err_queryOfflineMessageFailed;
    public static String ignoreImOfflineTextSend;
    public static String ignoreOfflineImClose;
    public static String ignoreOfflineImOpen;
    public static String ignoreOfflineMsgQueryRequest;
    public static String info_exceptionCreateOfflineMsgParser;
    public static String initializeOfflineMsgService;
    public static String invalidSkipReopenOfflineImErrorCode;
    public static String loadOfflineMessageParser;
    public static String offlineChannelClosedByCL;
    public static String offlineMsgImOpenSuccess;
    public static String openOfflineIMChannel;
    public static String openOfflineMsgChannel;
    public static String postOfflineMsgToSvcHandler;
    public static String receiveOfflineMessageFromServer;
    public static String receiveOfflineMsgServerResponse;
    public static String reopenImChannel;
    public static String sendOfflineMessage;
    public static String warn_dataReceivedByOfflineIM;
    public static String warn_openOfflineMsgImFail;
    public static String willNotReopenOfflineIm;

    /**
     * Numbered names such as ChatAdapter_10 are plain keys. Their suffixes need not be contiguous
     * or ordered, and info_ChatAdapter_4 is a key of its own, found only under that exact name.
     */
    public static String ChatAdapter_10;
    public static String ChatAdapter_12;
    public static String ChatAdapter_14;
    public static String ChatAdapter_17;
    public static String ChatAdapter_18;
    public static String ChatAdapter_19;
    public static String ChatAdapter_2;
    public static String info_ChatAdapter_4;
    public static String ChatAdapter_6;
    public static String ChatAdapter_8;
    public static String ChatAdapter_20;

    /**
     * Three consecutive CommunityInvitationMgr keys, 0 to 2. Adding a key here also needs an entry
     * with the same name in the properties file, or the new field gets only the missing-message
     * note.
     */
    public static String CommunityInvitationMgr_0;
    public static String CommunityInvitationMgr_1;
    public static String CommunityInvitationMgr_2;

    public static String info_exIsUserInSelectiveStatusList;
    public static String warn_exRemovingStaleMeeting;

    public static String InviteResponseAdapter_0;
    public static String InviteResponseAdapter_2;
    public static String InviteResponseAdapter_3;

    public static String MeetingAttributesAdapter_0;

    /**
     * These entries are declared out of numeric order and interleaved with
     * warn_messageBufferTimedOut. That is harmless, because each field is filled by its name
     * alone.
     */
    public static String MeetingContext_11;
    public static String MeetingContext_12;
    public static String MeetingContext_0;
    public static String MeetingContext_13;
    public static String MeetingContext_21;
    public static String MeetingContext_3;
    public static String MeetingContext_5;
    public static String MeetingContext_6;
    public static String MeetingContext_7;
    public static String MeetingContext_8;
    public static String MeetingContext_10;
    public static String MeetingContext_15;
    public static String MeetingContext_16;
    public static String MeetingContext_17;
    public static String MeetingContext_18;
    public static String MeetingContext_19;
    public static String warn_messageBufferTimedOut;
    public static String MeetingContext_20;
    public static String MeetingContext_22;
    public static String MeetingContext_24;
    public static String MeetingContext_27;
    public static String MeetingContext_23;
    public static String MeetingContext_25;
    public static String MeetingContext_26;
    public static String MeetingContext_28;
    public static String MeetingContext_29;
    public static String MeetingContext_30;
    public static String MeetingContext_31;
    public static String MeetingContext_32;
    public static String MeetingContext_33;
    public static String MeetingContext_34;
    public static String MeetingContext_35;
    public static String MeetingContext_36;
    public static String MeetingContext_37;

    /**
     * Gaps in the numbering, such as nothing between MeetingMgr_10 and err_MeetingMgr_12, need no
     * placeholder entries. Only declared fields are looked up in the file.
     */
    public static String MeetingMgr_10;
    public static String MeetingMgr_100;
    public static String MeetingMgr_101;
    public static String MeetingMgr_104;
    public static String MeetingMgr_107;
    public static String MeetingMgr_109;
    public static String MeetingMgr_115;
    public static String MeetingMgr_117;
    public static String MeetingMgr_118;
    /**
     * err_MeetingMgr_12 and err_MeetingMgr_14 sit among unprefixed MeetingMgr keys. A caller must
     * use the prefixed name, since no MeetingMgr_12 or MeetingMgr_14 field exists.
     */
    public static String err_MeetingMgr_12;
    public static String MeetingMgr_120;
    public static String MeetingMgr_122;
    public static String MeetingMgr_128;
    public static String MeetingMgr_130;
    public static String MeetingMgr_131;
    public static String err_MeetingMgr_14;
    public static String MeetingMgr_17;
    public static String MeetingMgr_23;
    public static String MeetingMgr_37;
    public static String info_MeetingMgr_39;
    public static String MeetingMgr_53;
    public static String MeetingMgr_56;
    public static String oneToOneFoundAbandonedForTextSend;
    public static String MeetingMgr_57;
    public static String MeetingMgr_58;
    public static String createAndJoinOneToOne;
    public static String noExistingOneToOneCreatingNew;
    public static String MeetingMgr_61;
    public static String MeetingMgr_64;
    public static String MeetingMgr_65;
    public static String MeetingMgr_69;
    public static String MeetingMgr_72;
    public static String MeetingMgr_73;
    public static String MeetingMgr_8;
    public static String MeetingMgr_80;
    public static String MeetingMgr_81;
    public static String MeetingMgr_82;
    public static String MeetingMgr_83;
    public static String MeetingMgr_84;
    public static String MeetingMgr_85;
    public static String MeetingMgr_90;
    public static String MeetingMgr_96;
    public static String MeetingMgr_97;
    public static String MeetingMgr_98;
    public static String MeetingMgr_99;

    public static String MyMeetingStatusAdapter_0;
    public static String MyMeetingStatusAdapter_1;
    public static String MyMeetingStatusAdapter_2;
    public static String MyMeetingStatusAdapter_4;

    public static String ParticipantsAdapter_8;
    public static String ParticipantsAdapter_9;
    public static String ParticipantsAdapter_10;
    public static String ParticipantsAdapter_0;
    public static String ParticipantsAdapter_1;

    public static String ToolsAdapter_0;
    public static String ToolsAdapter_1;
    public static String ToolsAdapter_2;
    public static String ToolsAdapter_3;

    /**
     * Loading stores each entry's raw text in its field. Filling any placeholders that a text
     * carries is left to the code that reads the field.
     */
    public static String err_messageSendFailed;

    public static String existingMtgCtxNotFound;
    public static String existingMtgCtxFound;
    public static String createdSideMtg;
    public static String crossLinkingConversations;
    public static String debugImWindowOpenedEvent;
    public static String debugOutgoingChatMsg;
    public static String ignoringInviteNoChatTool;
    public static String receivedMtgInvitation;
    public static String warn_failedToSendTxtMsg;
    public static String warn_failedToSendDataMsg;
    public static String warn_msgNotSent;
    public static String automaticallyRejoiningChat;
    public static String rejoinMeetingsDelay;
    public static String warn_failedToJoinOneToOne;
    public static String rejoiningStaleMeetings;
    public static String checkingRejoinability;
    public static String notRejoiningAcrossSession;
    public static String notRejoiningRtcMeetingIsNull;
    public static String notRejoiningPartnersListContains;
    public static String abnormalNwayTermination;
    public static String richTextDisabled;
    public static String richTextDisabledForAnon;
    public static String richTextDisabledForConversation;
    public static String mtgTimedOutBufdMsgStartingNew;
    public static String creatingNewMtgForTimedOutMtg;
    public static String timeoutOccured;
    public static String timeoutOccuredLeavingMeetingAnyway;
    public static String notInvitingPartnerBackChatOpenInProgress;
    public static String notSendingTypingReqToAbandonedMtg;
    public static String notSendingTypingReqToTimedOutMtg;
    public static String foundExistingTimedOutMtgCreatingNew;
    public static String invitingPartnerBackToAbandonedMtg;
    public static String gotChatRequestButImOpenAlreadyInProgress;
    public static String foundInvitationPendingMtg;
    public static String foundTimedOutMtg;
    public static String foundAbandonedMtg;
    public static String rejoinMonitorNotRejoiningInvisibleMtg;
    public static String rejoinMonitorRejoiningMtg;
    public static String rejoinMonitorPartnerNotAvailForChat;
    public static String debugImWindowOpened;
    public static String gotParticipantsJoinedForTimedOutMtg;
    public static String warn_messageProcessorNotReady;
    /**
     * MeetingMgr_132 is declared apart from the other MeetingMgr keys yet is loaded in exactly the
     * same way. Its position here only affects readability.
     */
    public static String MeetingMgr_132;

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, LogMessages.class);
    }

    /**
     * Private and empty so the class cannot be instantiated. Reading any static field first
     * triggers class initialization, so the static block has filled every field before a caller
     * sees one.
     */
    private LogMessages() {

    }

}
