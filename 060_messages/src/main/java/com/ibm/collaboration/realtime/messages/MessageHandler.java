/*
 * Declares the receiving side of message dispatch: one handleMessage overload per concrete message
 * type, 122 in all, plus handleDefaultMessage for the base Message type. The adapters and
 * callbacks in this package hold an implementation and hand it to a Message's dispatchTo or
 * dispatch. Every method is abstract, so each implementer has to supply a body for all 123 of
 * them.
 */
package com.ibm.collaboration.realtime.messages;

import com.ibm.collaboration.realtime.messages.im.AttentionForChatOffMessage;
import com.ibm.collaboration.realtime.messages.im.AttentionForChatOnMessage;
import com.ibm.collaboration.realtime.messages.im.ImChatWindowAdditionMessage;
import com.ibm.collaboration.realtime.messages.im.ImChatWindowAdditionUpdateMessage;
import com.ibm.collaboration.realtime.messages.im.ImChatWindowCloseWarningMessage;
import com.ibm.collaboration.realtime.messages.im.ImChatWindowEventResponseMessage;
import com.ibm.collaboration.realtime.messages.im.ImChatWindowFlashWindowMessage;
import com.ibm.collaboration.realtime.messages.im.ImChatWindowForceFocusMessage;
import com.ibm.collaboration.realtime.messages.im.ImChatWindowToolbarRedrawMessage;
import com.ibm.collaboration.realtime.messages.im.ImConnectedMessage;
import com.ibm.collaboration.realtime.messages.im.ImConnectionStatusChangeMessage;
import com.ibm.collaboration.realtime.messages.im.ImConnectionStatusChangeRequestMessage;
import com.ibm.collaboration.realtime.messages.im.ImConnectionStatusLocationChangeMessage;
import com.ibm.collaboration.realtime.messages.im.ImConversationSyncMessage;
import com.ibm.collaboration.realtime.messages.im.ImDisconnectedMessage;
import com.ibm.collaboration.realtime.messages.im.ImDisplayChatPartnerCannotAcceptMessage;
import com.ibm.collaboration.realtime.messages.im.ImTextConnectionClosedMessage;
import com.ibm.collaboration.realtime.messages.im.ImTextConnectionOpenMessage;
import com.ibm.collaboration.realtime.messages.im.ImTextConnectionOpenSuccessMessage;
import com.ibm.collaboration.realtime.messages.im.ImTextConversationEndMessage;
import com.ibm.collaboration.realtime.messages.im.ImTextConversionManyToManyMessage;
import com.ibm.collaboration.realtime.messages.im.ImTextReceivedMessage;
import com.ibm.collaboration.realtime.messages.im.ImTextSendFailedMessage;
import com.ibm.collaboration.realtime.messages.im.ImTextSendMessage;
import com.ibm.collaboration.realtime.messages.im.ImTextTranscriptStartedMessage;
import com.ibm.collaboration.realtime.messages.im.ImTextTypingMessage;
import com.ibm.collaboration.realtime.messages.im.ImTextTypingRequestMessage;
import com.ibm.collaboration.realtime.messages.im.ImWindowClosedMessage;
import com.ibm.collaboration.realtime.messages.im.ImWindowOpenedMessage;
import com.ibm.collaboration.realtime.messages.im.ManyToManyCreateFailedMessage;
import com.ibm.collaboration.realtime.messages.im.ManyToManyCreateMessage;
import com.ibm.collaboration.realtime.messages.im.ManyToManyCreateSuccessMessage;
import com.ibm.collaboration.realtime.messages.im.ManyToManyInviteAcceptMessage;
import com.ibm.collaboration.realtime.messages.im.ManyToManyInviteDeclineMessage;
import com.ibm.collaboration.realtime.messages.im.ManyToManyInviteMessage;
import com.ibm.collaboration.realtime.messages.im.ManyToManyInviteOthersMessage;
import com.ibm.collaboration.realtime.messages.im.ManyToManyLeaveMessage;
import com.ibm.collaboration.realtime.messages.im.ManyToManyShowInviteDialogMessage;
import com.ibm.collaboration.realtime.messages.im.ManyToManyTextConnectionClosedMessage;
import com.ibm.collaboration.realtime.messages.im.ManyToManyTextReceivedMessage;
import com.ibm.collaboration.realtime.messages.im.ManyToManyTextSendMessage;
import com.ibm.collaboration.realtime.messages.im.ManyToManyTranscriptReceivedMessage;
import com.ibm.collaboration.realtime.messages.im.ManyToManyUserEnterExitMessage;
import com.ibm.collaboration.realtime.messages.im.PartnerIgnoreMessage;
import com.ibm.collaboration.realtime.messages.im.PartnerStatusUpdateMessage;
import com.ibm.collaboration.realtime.messages.search.GroupSearchRequestMessage;
import com.ibm.collaboration.realtime.messages.search.GroupSearchResponseMessage;
import com.ibm.collaboration.realtime.messages.search.InteractiveSearchRequestMessage;
import com.ibm.collaboration.realtime.messages.search.InteractiveSearchResponseMessage;
import com.ibm.collaboration.realtime.messages.search.PersonSearchRequestMessage;
import com.ibm.collaboration.realtime.messages.search.PersonSearchResponseMessage;
import com.ibm.collaboration.realtime.messages.search.PhraseSearchRequestMessage;
import com.ibm.collaboration.realtime.messages.search.PhraseSearchResponseMessage;

/**
 * Interface for message processors.
 * The methods in this interface are not defaulted and must all be implemented.
 */
public interface MessageHandler
{
	/**
	 * Java chooses among these overloads at compile time from the argument's declared type, not
	 * its runtime class. Given AlertUserMessage a, handleMessage(a) reaches the AlertUserMessage
	 * method, but the same object held in a Message variable matches no handleMessage, and that
	 * call does not compile.
	 */
	public void handleMessage( AlertUserActionMessage msg );
	/**
	 * Declaration order carries no meaning. These two location messages sit outside the
	 * alphabetical run, as do the entries from AddContactToBuddyListMessage on, and moving any
	 * line changes nothing in how calls are resolved.
	 */
	public void handleMessage( QueryWasAtLocationMessage msg );
	public void handleMessage( SubmitLocationToServerMessage msg );
	public void handleMessage( AlertUserMessage msg );
	public void handleMessage( ApplicationDefinedMessage msg );
	public void handleMessage( ApplicationReportingRecordMessage msg );
	/**
	 * Types with no import, such as the alert and buddy ones around here, resolve to this same
	 * package. The two attention types and the other imported names come from the im and search
	 * subpackages, so moving any of those classes breaks compilation here.
	 */
	public void handleMessage( AttentionForChatOffMessage msg );
	public void handleMessage( AttentionForChatOnMessage msg );
	public void handleMessage( BuddySelectedMessage msg );
	public void handleMessage( CapabilityEventMessage msg );
	public void handleMessage( ConfigureAlertDefaultsMessage msg );
	public void handleMessage( ConfigureAlertsMessage msg );
	public void handleMessage( DGridPluginUpdateInfoMessage msg );
	public void handleMessage( DoNotDisturbModeMessage msg );
	public void handleMessage( FileReceivedMessage msg );
	public void handleMessage( FileSendMessage msg );
	public void handleMessage( FileSendRequestMessage msg );
	public void handleMessage( GlobalIDInfoMessage msg );
	public void handleMessage( GlobalIDRequestMessage msg );
	/**
	 * The request and the response of each search kind are separate overloads, so an implementer
	 * interested in only one direction still has to give the other a body, even an empty one, for
	 * the class to compile.
	 */
	public void handleMessage( GroupSearchRequestMessage msg );
	public void handleMessage( GroupSearchResponseMessage msg );
	public void handleMessage( HoverBizCardOpenedMessage msg );
	/**
	 * Every method returns void, so a handler cannot report back through a return value. During
	 * pre-processing, the callbacks in this package read getSkipProcessing from the message right
	 * after dispatch, which makes the message object the only channel for stopping an event.
	 */
	public void handleMessage( ImChatWindowAdditionMessage msg );
	public void handleMessage( ImChatWindowAdditionUpdateMessage msg );
	public void handleMessage( ImChatWindowCloseWarningMessage msg );
	public void handleMessage( ImChatWindowEventResponseMessage msg );
	public void handleMessage( ImChatWindowFlashWindowMessage msg );
	public void handleMessage( ImChatWindowForceFocusMessage msg );
	public void handleMessage( ImChatWindowToolbarRedrawMessage msg );
	/**
	 * The callbacks dispatch to the same handler in both phases, with pre-processing set during
	 * one call and post-processing set during the other, and each flag is cleared right after. A
	 * handler meant to act only once per event, for connection changes or anything else, has to
	 * tell the phases apart from the message's state.
	 */
	public void handleMessage( ImConnectedMessage msg );
	public void handleMessage( ImConnectionStatusChangeMessage msg );
	public void handleMessage( ImConnectionStatusChangeRequestMessage msg );
	public void handleMessage( ImConnectionStatusLocationChangeMessage msg );
	public void handleMessage( ImDisconnectedMessage msg );
	public void handleMessage( ImDisplayChatPartnerCannotAcceptMessage msg );
	public void handleMessage( ImTextConnectionClosedMessage msg );
	public void handleMessage( ImTextConnectionOpenMessage msg );
	public void handleMessage( ImTextConnectionOpenSuccessMessage msg );
	public void handleMessage( ImTextConversationEndMessage msg );
	public void handleMessage( ImTextConversionManyToManyMessage msg );
	public void handleMessage( ImTextReceivedMessage msg );
	public void handleMessage( ImTextSendFailedMessage msg );
	public void handleMessage( ImTextSendMessage msg );
	public void handleMessage( ImTextTranscriptStartedMessage msg );
	public void handleMessage( ImTextTypingMessage msg );
	public void handleMessage( ImTextTypingRequestMessage msg );
	public void handleMessage( ImWindowClosedMessage msg );
	public void handleMessage( ImWindowOpenedMessage msg );
	public void handleMessage( InitializeCommandMessage msg );
	public void handleMessage( InitializeGuiCommandMessage msg );
	public void handleMessage( InteractiveSearchRequestMessage msg );
	public void handleMessage( InteractiveSearchResponseMessage msg );
	/**
	 * If one of these message classes extends another one listed here, an argument of the
	 * subclass's type goes to the subclass's overload as the most specific match. It falls back to
	 * the superclass's overload only if the subclass's line is removed.
	 */
	public void handleMessage( ManyToManyCreateFailedMessage msg );
	public void handleMessage( ManyToManyCreateMessage msg );
	public void handleMessage( ManyToManyCreateSuccessMessage msg );
	public void handleMessage( ManyToManyInviteAcceptMessage msg );
	public void handleMessage( ManyToManyInviteDeclineMessage msg );
	public void handleMessage( ManyToManyInviteMessage msg );
	public void handleMessage( ManyToManyInviteOthersMessage msg );
	public void handleMessage( ManyToManyLeaveMessage msg );
	public void handleMessage( ManyToManyShowInviteDialogMessage msg );
	public void handleMessage( ManyToManyTextConnectionClosedMessage msg );
	public void handleMessage( ManyToManyTextReceivedMessage msg );
	public void handleMessage( ManyToManyTextSendMessage msg );
	public void handleMessage( ManyToManyTranscriptReceivedMessage msg );
	public void handleMessage( ManyToManyUserEnterExitMessage msg );
	public void handleMessage( MiniAppAdditionMessage msg );
	public void handleMessage( MiniAppDeleteMessage msg );
	public void handleMessage( MiniAppInitAdditionMessage msg );
	public void handleMessage( MiniAppUpdateMessage msg );
	public void handleMessage( NotesSendMailMessage msg );
	public void handleMessage( PartnerIgnoreMessage msg );
	public void handleMessage( PartnerLocationFromServerMessage msg );
	public void handleMessage( PartnerStatusUpdateMessage msg );
	public void handleMessage( PartnerWatchMessage msg );
	public void handleMessage( PersonSearchRequestMessage msg );
	public void handleMessage( PersonSearchResponseMessage msg );
	public void handleMessage( PhraseSearchRequestMessage msg );
	public void handleMessage( PhraseSearchResponseMessage msg );
	/**
	 * MessageHandlerCallbackProxy creates its handler from an extension attribute and casts it to
	 * this interface. A class that does not implement MessageHandler fails that cast, which is
	 * only logged, and the proxy then lets every event pass untouched.
	 */
	public void handleMessage( PlugInBroadcastInfoMessage msg );
	public void handleMessage( PlugInBroadcastInfoRequestMessage msg );
	public void handleMessage( PlugInInitializedAllMessage msg );
	public void handleMessage( PlugInInitializedMessage msg );
	public void handleMessage( PlugInShowConfigurationWindowMessage msg );
	public void handleMessage( PlugInShowPlayFileDialogMessage msg );
	public void handleMessage( PlugInShowWindowMessage msg );
	public void handleMessage( PluginUpdateMessage msg );
	/**
	 * Adding a method here obliges every implementing class to add a body before it compiles
	 * again. An implementation compiled against the older interface and loaded as an extension
	 * would throw AbstractMethodError when the new method is called.
	 */
	public void handleMessage( PubSubConnectionConnectedMessage msg );
	public void handleMessage( PubSubConnectionConnectingMessage msg );
	public void handleMessage( PubSubConnectionFailedMessage msg );
	public void handleMessage( PubSubMessageReceivedMessage msg );
	public void handleMessage( PubSubMessageSendMessage msg );
	public void handleMessage( PubSubMessageSendResultMessage msg );
	public void handleMessage( PubSubSubscribeRequestMessage msg );
	public void handleMessage( PubSubSubscribeSuccessMessage msg );
	public void handleMessage( PubSubUnsubscribeRequestMessage msg );
	public void handleMessage( PubSubUnsubscribeSuccessMessage msg );
	public void handleMessage( ResetUserMessage msg );
	/**
	 * ImHubViewCreatedMessage has no import, so unlike the imported Im-prefixed types it belongs
	 * to this package, not to the im subpackage.
	 */
	public void handleMessage( ImHubViewCreatedMessage msg );
	public void handleMessage( ServerSideBuddyListExportRequestMessage msg );
	public void handleMessage( ServerSideBuddyListRequestMessage msg );
	public void handleMessage( ServerSideBuddyListResponseMessage msg );
	public void handleMessage( ShotgunQuickpollActivateMessage msg );
	public void handleMessage( ShowBalloonAlertMessage msg );
	public void handleMessage( ShutdownCommandMessage msg );
	public void handleMessage( ShutdownGuiCommandMessage msg );
	public void handleMessage( ShutdownRequestMessage msg );
	public void handleMessage( RestartClientRequestMessage msg );
	public void handleMessage( SystemConfigureSettingsMessage msg );
	public void handleMessage( SystemVersionInfoMessage msg );
	public void handleMessage( UserIdleTrackMessage msg );
	public void handleMessage( UserTextMessage msg );
	public void handleMessage( WizardClosedMessage msg );
	public void handleMessage( WizardOpenedMessage msg );
	public void handleMessage( WizardPageRequestMessage msg );
	public void handleMessage( WizardPageSendMessage msg );
	public void handleMessage( WorkstationLockTrackMessage msg );
	public void handleMessage( AddContactToBuddyListMessage msg );
	public void handleMessage( StartInstantShareMessage msg );
	public void handleMessage( StartInstantMeetingMessage msg );
	/**
	 * StartInstantMeetingMessage and StartInstantMeeting85Message have separate overloads, so the
	 * declared type at the call decides which one runs, not the class the object really is.
	 */
	public void handleMessage( StartInstantMeeting85Message msg );
	public void handleMessage( ImConversationSyncMessage msg );
	
	/**
	 * This is the only method that takes the base Message type, and its different name keeps it
	 * out of handleMessage overload resolution. Any message can be passed here whatever its class,
	 * while handleMessage accepts only the 122 listed types and their subclasses.
	 */
	public void handleDefaultMessage( Message msg );
}
