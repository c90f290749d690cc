package com.ibm.collaboration.realtime.rtcadapter.meeting;

import com.ibm.collaboration.realtime.core.CorePlugin;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityLoginEvent;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.internal.meeting.MeetingImpl;
import com.ibm.collaboration.realtime.internal.sametime.STChatTool;
import com.ibm.collaboration.realtime.internal.sametime.STMeeting;
import com.ibm.collaboration.realtime.internal.stchatui.Invitation;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventContext;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventUtil;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;
import com.ibm.collaboration.realtime.meeting.Meeting;
import com.ibm.collaboration.realtime.meeting.MeetingParticipant;
import com.ibm.collaboration.realtime.meeting.MeetingService;
import com.ibm.collaboration.realtime.meeting.MyMeetingStatusEvent;
import com.ibm.collaboration.realtime.people.IPersonLogin;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.collaboration.realtime.rtcadapter.RtcAdapterPlugin;
import com.ibm.collaboration.realtime.rtcadapter.RtcAdapterUtil;
import com.ibm.collaboration.realtime.rtcadapter.strings.LogMessages;
import com.ibm.collaboration.realtime.rtcadapter.strings.Messages;
import com.ibm.collaboration.realtime.tools.chat.ChatTool;
import com.ibm.collaboration.realtime.util.DataMessage;
import com.ibm.collaboration.realtime.util.LogUtils;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.osgi.util.NLS;

/**
 * The MeetingMgr manages the relationship between MeetingContext objects and
 * the meetings known to the RTC service.
 */
public class MeetingMgr implements MeetingHandler {

	/**
	 * The logger is named after the package, so there is one logger per package name.
	 */
	final static private Logger logger = Logger.getLogger(MeetingMgr.class.getPackage().getName());

	static private final String lineSeparator = System.getProperty("line.separator");

	/**
	 * Instance of the MeetingMgr.
	 */
	final static private MeetingMgr meetingMgr = new MeetingMgr();

	/**
	 * @return Get the singleton MeetingMgr.
	 */
	static public MeetingMgr getInstance() {
		// The instance is created eagerly at class load, and the private constructor keeps it the
		// only one.
		return meetingMgr;
	}

	/**
	 * Most recent buffer timeouts, created lazily.
	 */
	private LinkedList<TimeoutContext> timeoutCtxs;
	/**
	 * This counts timeouts across all contexts and is changed only inside the synchronized
	 * messageBufferTimedOut.
	 */
	private int timeoutCount = 0;

	/**
	 * Create a MeetingMgr.
	 */
	private MeetingMgr() {
		// make sure only one instance is constructed.
	}

	/** Invitation managers, keyed by community id. */
	private final Map<String, CommunityInvitationMgr> communityInvitationMgrs = new Hashtable<String, CommunityInvitationMgr>(50);

	/**
	 * All open meeting contexts. The string key is a rtc adapter conversation
	 * id.
	 */
	private final HashMap<String, MeetingContext> meetingContexts = new HashMap<String, MeetingContext>(50);

	/**
	 * The map is keyed by conversation id, and a new monitor replaces the old entry. It is wrapped
	 * as synchronized because monitors remove themselves from jobs and listener callbacks.
	 */
	private final Map<String, RejoinMonitor> rejoinMonitors = Collections.synchronizedMap(new HashMap<String, RejoinMonitor>(20));

	/**
	 * Default capabilities to request for {@link IPersonLogin} objects of
	 * invitees.
	 */
	private final String[] DEFAULT_INVITEE_CAPS = {"richText", "fileTransfer"};

	/**
	 * This is the entry point for an outgoing chat message. Only a type 1 context that is neither
	 * waiting for an invitation response nor abandoned is flushed first. In those two states
	 * sendChatText buffers the new message behind the existing ones.
	 */
	public void handleImTextSend(MessageEvent imTextSend) {
		MeetingContext meetingCtx = getMeetingContext(imTextSend);
		// Flush buffered messages of an active 1-on-1 before sending the new one.
		if (meetingCtx != null
				&& MeetingContext.TYPE_ONE_TO_ONE == meetingCtx.getMeetingType()
				&& !meetingCtx.isWaitingForInvitationResponse()
				&& !meetingCtx.isMeetingAbandoned()) {
			checkMessageBuffer(meetingCtx, (String) imTextSend.getProperty("partnerID"), (String) imTextSend.getProperty("partnerLoginID"));
		}
		sendChatText(imTextSend);
	}

	/**
	 * Precondition: the event carries a non-null meetingCtx property.
	 */
	public void handleImTextSendBuffered(MessageEvent messageEvent) {
		MeetingContext meetingCtx = (MeetingContext) messageEvent.getProperty("meetingCtx");

		if (LogUtils.logChatMessagesOut()) {
			List messageBuffer = meetingCtx.getMessageBuffer();
			if (messageBuffer != null) {
				if (messageBuffer.size() > 0) {
					StringBuilder buffer = new StringBuilder("RTCADAPTER::::Sending messages buffered count=");
					buffer.append(messageBuffer.size());
					String msg = buffer.toString();
					LogUtils.LOGGER_CHAT_MSG_OUT.finest(msg);
				}
			}
		}

		if (meetingCtx.isMeetingAbandoned()) {
			// A partner who left again before this job ran (a chat declined as soon as it opened)
			// leaves the meeting abandoned and the messages buffered for the next join.
			if (meetingCtx.getMeeting().getParticipants().length == 0) {
				return;
			}
			// The buffered messages are being sent, so the meeting is no longer abandoned.
			meetingCtx.setIsMeetingAbandoned(false);
		}
		checkMessageBuffer(meetingCtx, (String) messageEvent.getProperty("partnerID"), (String) messageEvent.getProperty("partnerLoginID"));

	}

	public void handleExNotificationSend(MessageEvent messageEvent) {

		// Extended notification to be sent as text message
		String text = (String) messageEvent.getProperty("text");
		// A missing text is dropped without any failure event.
		if (text == null) {
			return;
		}

		// Send message in a temp meeting
		boolean failed = false;
		try {
			CommunityInternal community = CommunityUtil.getCommunity((String) messageEvent.getProperty("connectionUID"));
			String partnerId = (String) messageEvent.getProperty("partnerID");
			if (community != null && partnerId != null) {
				PersonInternal partner = PeopleUtil.getPerson(partnerId, community.getId());
				String contactId = partner.getContactId();
				Meeting meeting = createMeeting(community, contactId);
				// allowLooping false keeps a newly created context out of the cache. An already
				// cached context for the conversation or the same meeting is returned instead, and
				// that one is then left too.
				final MeetingContext meetingCtx = createMeetingContext((String) messageEvent.getProperty("conversationID"), meeting, community, false);
				meetingCtx.setMeetingType(MeetingContext.TYPE_ONE_TO_ONE);
				meetingCtx.setInvitees(getInvitees(new String[] { contactId }, community));
				meetingCtx.setTools(new String[] { "Chat" });

				// The notification is sent once the meeting is joined.
				meetingCtx.bufferMessage(text);

				meetingCtx.setInitiator(CommunityUtil.getLocalUserId(community));
				meetingCtx.joinMeeting();

				// leave the temp meeting later, after sending is complete
				final Job eventSendCleanUpJob = new Job("leaveExNotifMeeting") {
					protected IStatus run(IProgressMonitor arg0) {
						meetingCtx.leaveMeeting();
						return Status.OK_STATUS;
					}
				};
				eventSendCleanUpJob.setSystem(true);
				eventSendCleanUpJob.setPriority(Job.SHORT);
				// The leave runs 2000 ms after scheduling, as a system job at short priority.
				eventSendCleanUpJob.schedule(2000);
			}
			else {
				failed = true;
			}
		}
		catch (Throwable t) {
			// Any Throwable, as well as a missing community or partner id, becomes
			// ImTextSendFailed.
			failed = true;
		}
		if (failed) {
			sendImTextSendFailed(messageEvent);
		}
	}

	public void sendChatText(MessageEvent imTextSend) {
		String text = null; // plain text OR plain text representation of
		// message

		byte[] bytesMessageBody = null;

		debugOutgoingChat(imTextSend);

		text = (String) imTextSend.getProperty("text");
		bytesMessageBody = (byte[]) imTextSend.getProperty("bytes");

		Object[] contentBuffer = (Object[]) imTextSend.getProperty("buffer");

		// A mixed-content event carries its parts in the buffer property as String, byte[] or
		// DataMessage entries. Each part is sent in turn through the same event object.
		if (contentBuffer != null) {
			MeetingContext meetingCtx = getMeetingContext(imTextSend);
			if (meetingCtx != null) {
				// Forwarding happens before the buffer property is cleared, so persistent chat
				// receives the event with its mixed content intact.
				if (meetingCtx.getChatAdapter() == null) {
					// No chat adapter: hand the message over to persistent chat
					MessageEvent messageEvent = new MessageEvent(new MessageEventCode("/app/persistentchat/sendtext"));
					MessageEventUtil.setLeftoverProperties(imTextSend, messageEvent);
					MessageProcessor.getInstance().postMessageEvent(messageEvent);
					return;
				}
			}

			/**
			 * We have content that needs to be sent in a mixed content message.
			 * Reset the buffer on the message event, then start processing it.
			 */
			imTextSend.setProperty("buffer", null);

			// The buffer was cleared on the event just above, so each per-part send and its
			// logging treat the part as plain text or bytes. Text and bytes are reset for every
			// part so that a part never carries the previous part's payload.
			for (int i = 0; i < contentBuffer.length; i++) {
				/**
				 * Reset text and bytes and set them with the buffer
				 * information.
				 */
				imTextSend.setProperty("text", null);
				imTextSend.setProperty("bytes", null);
				Object o = contentBuffer[i];
				if (o instanceof String) {
					imTextSend.setProperty("text", (String) o);
				}
				else if (o instanceof byte[]) {
					imTextSend.setProperty("bytes", (byte[]) o);
				}
				else if (o instanceof DataMessage) {
					DataMessage dm = (DataMessage) o;
					imTextSend.setProperty("msgType", dm.msgType);
					imTextSend.setProperty("msgSubtype", dm.msgSubtype);
					imTextSend.setProperty("bytes", dm.bytes);
				}

				// These checks run in this order, and the first match decides the path of the
				// part.
				if (meetingCtx == null) {
					handleSendChatNullMeeting(imTextSend);
				}
				else if ((MeetingContext.TYPE_ONE_TO_ONE == meetingCtx.getMeetingType()) && meetingCtx.isMeetingAbandoned()) {
					handleSendChatAbandonedMeeting(imTextSend, meetingCtx);
				}
				else if ((MeetingContext.TYPE_ONE_TO_ONE == meetingCtx.getMeetingType())
						&& meetingCtx.isWaitingForInvitationResponse()) {
					handleSendChatWaitingForInvitationResponse(imTextSend, meetingCtx);
				}
				else if ((MeetingContext.TYPE_ONE_TO_ONE == meetingCtx.getMeetingType()) && meetingCtx.leftMeeting()) {
					handleSendChatLeftMeeting(imTextSend, meetingCtx, TimeoutContext.CTX_SEND_MSG_LEFT_CHAT);
				}
				else if (meetingCtx.getCommunity().getRtcSession() == null) {
					sendImTextSendFailed(imTextSend);
				}
				else {
					doSendChatText(imTextSend, meetingCtx);
				}
			}
			// End of mixed content buffer processing
			return;
		}

		/**
		 * Plain text or bytes are being sent
		 */
		if (text != null || bytesMessageBody != null) {

			/**
			 * Get the meeting using either the placeId or the conversationId.
			 */
			MeetingContext meetingCtx = getMeetingContext(imTextSend);

			if (meetingCtx == null) {
				handleSendChatNullMeeting(imTextSend);
			}
			else if ((MeetingContext.TYPE_ONE_TO_ONE == meetingCtx.getMeetingType()) && (!meetingCtx.isJoined() || meetingCtx.leftMeeting())) {
				if (meetingCtx.isTimedOut()) {
					if (logger.isLoggable(Level.FINE)) {
						String msg = NLS.bind(LogMessages.mtgTimedOutBufdMsgStartingNew,
								meetingCtx.getConversationId(), meetingCtx.getOneToOnePartnerId());
						logger.fine(msg);
					}
					handleSendChatLeftMeeting(imTextSend, meetingCtx, TimeoutContext.CTX_SEND_MSG_CHAT_TIMED_OUT);
				}
				else {
					// Not joined and not timed out: the message cannot be sent.
					if (logger.isLoggable(Level.WARNING)) {
						String txt = NLS.bind(LogMessages.warn_msgNotSent, meetingCtx.getOneToOnePartner().getDisplayName());
						logger.log(Level.WARNING, txt);
					}
					// Posting the failure through the context also clears its message buffer.
					sendImTextSendFailed(meetingCtx, NLS.bind(Messages.msgNotSentChatNotAvail, meetingCtx.getOneToOnePartner().getDisplayName()));
				}

			}
			else if ((MeetingContext.TYPE_ONE_TO_ONE == meetingCtx.getMeetingType()) && meetingCtx.isMeetingAbandoned()) {
				handleSendChatAbandonedMeeting(imTextSend, meetingCtx);
			}
			else if ((MeetingContext.TYPE_ONE_TO_ONE == meetingCtx.getMeetingType()) && meetingCtx.isWaitingForInvitationResponse()) {
				handleSendChatWaitingForInvitationResponse(imTextSend, meetingCtx);
			}
			else if ((MeetingContext.TYPE_ONE_TO_ONE == meetingCtx.getMeetingType()) && meetingCtx.leftMeeting()) {
				handleSendChatLeftMeeting(imTextSend, meetingCtx, TimeoutContext.CTX_SEND_MSG_LEFT_CHAT);
			}
			else if (meetingCtx.getCommunity().getRtcSession() == null) {
				sendImTextSendFailed(imTextSend);
			}
			else {
				doSendChatText(imTextSend, meetingCtx);
			}

		} /* End of plain text or bytes message being sent */

	}

	/**
	 * Sends and then clears the context's buffer. Entries are String, byte[], a {plain, html}
	 * Object[] pair or BytesMessage, and other entries are skipped. The context must have a chat
	 * adapter.
	 */
	private static void checkMessageBuffer(MeetingContext meetingCtx, String recipientId, String recipientlogin_id) {
		Object messageObject = null;
		List buffer = meetingCtx.getMessageBuffer();
		if (buffer != null) {
			for (Iterator iter = buffer.iterator(); iter.hasNext();) {
				messageObject = iter.next();
				if (messageObject instanceof String) {
					String text = (String) messageObject;
					// Empty strings are not sent.
					if (text != null && !"".equals(text)) {
						meetingCtx.getChatAdapter().sendMessage(text);
					}
				}
				else if (messageObject instanceof byte[]) {
					byte[] bytes = (byte[]) messageObject;
					meetingCtx.getChatAdapter().sendMessage(bytes);
				}
				else if (messageObject instanceof Object[]) {
					// Plain text and html versions of the same message.
					Object[] htmlObjects = (Object[]) messageObject;
					// A pair is sent only when the recipient id is known and the array has two
					// entries. Otherwise the clear below discards it.
					if (recipientId != null && htmlObjects.length == 2) {
						if (recipientlogin_id != null) {
							// The html version goes only to a login whose configured subtype is
							// html. Any other login gets rich text disabled and then receives the
							// plain version.
							if ("html".equals(meetingCtx.getChatAdapter().getLoginIdToMsgSubType().get(recipientlogin_id))) {
								meetingCtx.getChatAdapter().sendMessage("text", "html", RtcAdapterUtil.getUTFBytes((String) htmlObjects[1]));
							}
							else {
								meetingCtx.getChatAdapter().sendEnableDisableRichText(recipientId, recipientlogin_id, false, false);
								meetingCtx.getChatAdapter().sendMessage((String) htmlObjects[0]);
							}
						}
						else {
							meetingCtx.getChatAdapter().sendMessage((String) htmlObjects[0]);
						}
					}
				}
				else if (messageObject instanceof BytesMessage) {
					BytesMessage bm = (BytesMessage) messageObject;
					meetingCtx.getChatAdapter().sendMessage(bm.msgType, bm.msgSubtype, bm.bytes);
				}

			}
		}
		// This runs even when the buffer is null.
		meetingCtx.clearMessageBuffer();
	}

	/**
	 * If in debug mode log contents of outgoing chat message.
	 */
	private void debugOutgoingChat(MessageEvent imTextSend) {
		// Event properties are read only when at least one of the two loggers will write.
		if (!logger.isLoggable(Level.FINER) && !LogUtils.logChatMessagesOut()) {
			return;
		}

		String partnerID = (String) imTextSend.getProperty("partnerID");
		String conversationID = (String) imTextSend.getProperty("conversationID");
		String msgType = (String) imTextSend.getProperty("msgType");
		String msgSubType = (String) imTextSend.getProperty("msgSubtype");
		String connectionUID = (String) imTextSend.getProperty("connectionUID");

		if (logger.isLoggable(Level.FINER)) {
			String[] props = { partnerID, conversationID, msgType, msgSubType, connectionUID };
			StringBuilder buffer = new StringBuilder("Sending chat msg [partnerID={0}, conversationId={1}, msgType={2}, msgSubType={3}, communityId={4}");
			String msg = NLS.bind(buffer.toString(), props);
			logger.finer(msg);
		}

		if (LogUtils.logChatMessagesOut()) {
			byte[] bytes = (byte[]) imTextSend.getProperty("bytes");
			String text = (String) imTextSend.getProperty("text");
			Object[] props = new Object[] { partnerID, conversationID, msgType, msgSubType, connectionUID, text };
			StringBuilder buffer = new StringBuilder("RTCADAPTER::::Sending chat msg [partnerID={0}, conversationId={1}, msgType={2}, msgSubType={3}, communityId={4}, text={5}, bytes=");
			String msg = NLS.bind(buffer.toString(), props);
			// buffer to include mixed content if applicable
			Object[] bufferContent = (Object[]) imTextSend.getProperty("buffer");
			if (bufferContent != null) { // this is mixed content, log it
				buffer = new StringBuilder("RTCADAPTER::::Sending chat msg [partnerID={0}, conversationId={1}, msgType={2}, msgSubType={3}, communityId={4}] ...");
				msg = NLS.bind(buffer.toString(), props);

				buffer = new StringBuilder();
				buffer.append(lineSeparator);
				buffer.append(
						"- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - ");
				buffer.append(lineSeparator);
				buffer.append(msg);
				buffer.append(lineSeparator);
				buffer.append(lineSeparator);
				buffer.append("Mixed content message coming...");
				buffer.append(lineSeparator);
				buffer.append(lineSeparator);
				String underlyingContent = "Message Content";
				for (int i = 0; i < bufferContent.length; i++) {
					Object o = bufferContent[i];
					if (o instanceof String) {
						buffer.append(underlyingContent + "(" + i + ") :: String: " + ((String) o));
					}
					else if (o instanceof byte[]) {
						buffer.append(underlyingContent + "(" + i + ") :: Bytes: " + LogUtils.formatBytes((byte[]) o));
					}
					else if (o instanceof DataMessage) {
						buffer.append(underlyingContent + "(" + i + ") :: DataMessage: ");
						DataMessage dm = (DataMessage) o;
						buffer.append(lineSeparator);
						buffer.append("                   :: msgType    :: " + dm.msgType);
						buffer.append(lineSeparator);
						buffer.append("                   :: msgSubtype :: " + dm.msgSubtype);
						buffer.append(lineSeparator);
						buffer.append("                   :: bytes      :: " + LogUtils.formatBytes(dm.bytes));
					}
					buffer.append(lineSeparator);
				}
				buffer.append(
						"- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - ");
				buffer.append(lineSeparator);

				LogUtils.LOGGER_CHAT_MSG_OUT.finest(buffer.toString());
			}
			else if (bytes != null) {
				buffer = new StringBuilder();
				buffer.append(msg);
				buffer.append(lineSeparator);
				buffer.append(lineSeparator);
				buffer.append(LogUtils.formatBytes(bytes));
				buffer.append(lineSeparator);
				buffer.append(lineSeparator);
				LogUtils.LOGGER_CHAT_MSG_OUT.finest(buffer.toString());
			}
			else {
				LogUtils.LOGGER_CHAT_MSG_OUT.finest(msg);
			}
		}
	}

	/**
	 * Called when no meeting context can be associated with an imTextSend
	 * message.
	 */
	synchronized private void handleSendChatNullMeeting(MessageEvent imTextSend) {

		// This runs under the manager's own lock, shared with messageBufferTimedOut, so these
		// calls never overlap. A send for a conversation without a context opens a one-to-one and
		// passes the message along for buffering.
		boolean failed = false;
		try {
			String conversationID = (String) imTextSend.getProperty("conversationID");
			CommunityInternal community = CommunityUtil.getCommunity((String) imTextSend.getProperty("connectionUID"));
			String partnerId = (String) imTextSend.getProperty("partnerID");
			String message = null;
			byte[] bytes = (byte[]) imTextSend.getProperty("bytes");
			if (bytes == null) {
				message = (String) imTextSend.getProperty("text");
			}
			else { // data messages are not decoded as text
				if ("data".equals((String) imTextSend.getProperty("msgType"))) {
					message = null;
				}
				else {
					// Other bytes are decoded as UTF text and passed on as the initial message.
					message = RtcAdapterUtil.getUTFString(bytes);
				}
			}
			if (community != null && partnerId != null) {
				if (logger.isLoggable(Level.FINE)) {
					logger.log(Level.FINE, NLS.bind(LogMessages.MeetingMgr_8, conversationID, partnerId));
				}
				// The event is passed too, so the new one-to-one reuses its conversation id, typed
				// bytes and flags.
				createAndJoinOneToOne(community, partnerId, message, imTextSend);
			}
			else {
				failed = true;
			}
		}
		catch (Throwable e) {
			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, LogMessages.MeetingMgr_10, e);
			}
			// Any failure, like a missing community or partner id, ends in ImTextSendFailed.
			failed = true;
		}

		if (failed) {
			sendImTextSendFailed(imTextSend);
		}
	}

	/**
	 * If the meeting for a given conversation cannot be found, then call this
	 * method to send an ImTextSendFailed message.
	 *
	 * @param imTextSend
	 *            The message received from the uiPlugin, which will contain a
	 *            conversation id.
	 */
	private void sendImTextSendFailed(MessageEvent imTextSend) {

		// Only the conversation id is taken from the event. No meeting context is touched and no
		// buffer is cleared.
		String conversationID = (String) imTextSend.getProperty("conversationID");
		MessageEventContext ctx = new MessageEventContext(MessageEventConstants.ImTextSendFailed);
		ctx.setConversationID(conversationID);
		MessageEventUtil.postMessageEvent(ctx);

		if (logger.isLoggable(Level.SEVERE)) {
			logger.severe(NLS.bind(LogMessages.err_MeetingMgr_12, conversationID));

			// log the conversations currently associated with our meetings.
			String conversationIds = meetingContexts.keySet().toString();
			logger.severe(NLS.bind(LogMessages.err_MeetingMgr_14, conversationIds));
		}
	}

	/**
	 * If the meeting for a given conversation is abandoned, then call this
	 * method to buffer the message and ask the other participant to
	 * join the meeting again.
	 *
	 * @param imTextSend
	 *            The message received from the uiPlugin, which will contain a
	 *            conversation id.
	 */
	private void handleSendChatAbandonedMeeting(MessageEvent imTextSend, MeetingContext meetingCtx) {
		String text = (String) imTextSend.getProperty("text");
		byte[] bytes = (byte[]) imTextSend.getProperty("bytes");

		if (logger.isLoggable(Level.FINE)) {
			logger.fine(LogMessages.MeetingMgr_17);
		}
		// Only a text send starts the buffer timer; bytes are buffered without one.
		if (text != null) {

			/* Start a timeout in case we can't get the other user back */
			meetingCtx.startBufferTimer(this, TimeoutContext.CTX_SEND_MSG_CHAT_ABANDONED);

			// The html version, if any, is buffered along with the plain text.
			String html = (String) imTextSend.getProperty("richText");
			if (html != null) {
				// The text is buffered as a {plain, html} pair, and checkMessageBuffer later picks
				// the version for each recipient login.
				meetingCtx.bufferMessage(new Object[] { text, html });
			} else {
				meetingCtx.bufferMessage(text);
			}
		}
		else if (bytes != null) {
			String msgType = (String) imTextSend.getProperty("msgType");
			String msgSubType = (String) imTextSend.getProperty("msgSubtype");
			// Typed bytes keep their type and subtype in a BytesMessage, while untyped bytes are
			// buffered raw.
			if (msgType != null && msgSubType != null)
			{
				final BytesMessage bm = new BytesMessage();
				bm.msgType = msgType;
				bm.msgSubtype = msgSubType;
				bm.bytes = bytes;

				meetingCtx.bufferMessage(bm);
			} else {
				meetingCtx.bufferMessage(bytes);
			}
		}

		/**
		 * Ask the other user to join this meeting again, if we can send an
		 * invitation.
		 */
		invitePartnerBackToMeeting(meetingCtx);
	}

	/**
	 * Sends a message for a 1-on-1 that was left: rejoins the partner in a
	 * new meeting context with the message buffered, or reports the send as
	 * failed if the partner cannot accept a chat.
	 */
	private void handleSendChatLeftMeeting(MessageEvent imTextSend, MeetingContext meetingCtx, int reason) {
		String text = (String) imTextSend.getProperty("text");
		byte[] bytes = (byte[]) imTextSend.getProperty("bytes");

		String abandonedMeetingConvID = meetingCtx.getConversationId();
		String newMeetingConvID = null;

		// A timed-out context stays cached under its id, and the rejoin gets a fresh conversation
		// id. Otherwise the old context is removed and the rejoin reuses its id.
		if (meetingCtx.isTimedOut()) {
			newMeetingConvID = createConversationId();
			if (logger.isLoggable(Level.FINE)) {
				Object[] params = { newMeetingConvID, meetingCtx.getConversationId() };
				String msg = NLS.bind(LogMessages.creatingNewMtgForTimedOutMtg, params);
				logger.fine(msg);
			}
		}
		else {
			newMeetingConvID = meetingCtx.getConversationId();
			removeMeeting(abandonedMeetingConvID, true, null); // remove abandoned meeting
		}

		PersonInternal newPartner = PeopleUtil.getPerson(meetingCtx.getOneToOnePartnerId(), meetingCtx.getCommunityId());

		// Only text, a {text, html} pair or raw bytes are carried over. Bytes travel without their
		// type and subtype.
		Object properties = null;
		if (text != null) {
			String html = (String) imTextSend.getProperty("richText");
			if (html != null) {
				properties = new Object[] { text, html };
			} else {
				properties = text;
			}

		}
		else if (bytes != null) {
			properties = bytes;
		}

		// The reason becomes the rejoin cause. Callers here pass 4, 6 or 7, none of which makes
		// the rejoin auto connect.
		if (PeopleUtil.canAcceptChat(newPartner)) {
			rejoinOneToOne(newMeetingConvID, newPartner, properties, reason);
		}
		else {
			MessageEventContext failedEventContext = new MessageEventContext(MessageEventConstants.ImTextSendFailed);
			// The failure names the old conversation id, even when a new one was created above.
			failedEventContext.setConversationID(meetingCtx.getConversationId());
			failedEventContext.setMessage(
					NLS.bind(Messages.msgNotSentChatNotAvail, meetingCtx.getOneToOnePartner().getDisplayName()));
			MessageEventUtil.postMessageEvent(failedEventContext);
		}
	}

	/**
	 * When text is sent for a 1-on-1 chat Meeting Context that is waiting for
	 * an invitation response, this method starts a message buffer timer (if
	 * the timer is not already running) and buffers the message.
	 *
	 * @param imTextSend
	 * @param meetingCtx
	 */
	private void handleSendChatWaitingForInvitationResponse(MessageEvent imTextSend, MeetingContext meetingCtx) {

		// A timeout of 0 turns buffering off. The failure text carries what is already buffered,
		// the new message is not added, and the buffer is cleared.
		if (0 == RtcAdapterPlugin.getMessageBufferTimeoutSeconds()) {
			// buffering is disabled
			String bufferedMessage = meetingCtx.getMessageBufferContents(true, true);
			sendImTextSendFailed(meetingCtx, NLS.bind(Messages.chatBufferTimedOut, meetingCtx.getOneToOnePartnerId(), bufferedMessage));

		}
		else {
			// No running timer combined with a timed-out buffer means the earlier wait expired, so
			// this send restarts the one-to-one instead of buffering.
			if (!meetingCtx.isBufferTimerRunning()) {
				if (meetingCtx.bufferTimedOut()) {
					handleSendChatLeftMeeting(imTextSend, meetingCtx, TimeoutContext.CTX_SEND_MSG_CHAT_OPEN_WAIT);
				}
				else {
					// Start a timeout in case we can't get the other user back
					meetingCtx.startBufferTimer(this, TimeoutContext.CTX_SEND_MSG_CHAT_OPEN_WAIT);
					bufferMessage(meetingCtx, imTextSend);
				}
			}
			else {
				bufferMessage(meetingCtx, imTextSend);
			}
		}
	}

	/**
	 * Text wins over bytes, and rich text on the event is not buffered here. Bytes are always
	 * wrapped in a BytesMessage, even when the type or subtype is null.
	 */
	private void bufferMessage(MeetingContext meetingCtx, MessageEvent imTextSend) {
		if (logger.isLoggable(Level.FINE)) {
			logger.fine(LogMessages.MeetingMgr_23 + meetingCtx.getConversationId());
		}

		String text = (String) imTextSend.getProperty("text");
		if (text != null) {
			meetingCtx.bufferMessage(text);
		}
		else {
			byte[] bytes = (byte[]) imTextSend.getProperty("bytes");
			if (bytes != null) {
				String msgType = (String) imTextSend.getProperty("msgType");
				String msgSubType = (String) imTextSend.getProperty("msgSubtype");
				final BytesMessage bm = new BytesMessage();
				bm.msgType = msgType;
				bm.msgSubtype = msgSubType;
				bm.bytes = bytes;
				meetingCtx.bufferMessage(bm);
			}
		}
	}

	/**
	 * Posts an ImTextSendFailed message for the meeting context and clears
	 * its message buffer.
	 *
	 * @param meetingCtx
	 *            the meeting context whose send failed.
	 * @param message
	 *            optional message for the event.
	 */
	public void sendImTextSendFailed(MeetingContext meetingCtx, String message) {
		// The finally block clears the buffer even if building or posting the event throws.
		try {
			MessageEventContext ctx = meetingCtx.getMessageEventContext(MessageEventConstants.ImTextSendFailed, meetingCtx.getOneToOnePartnerId(), false, null);
			if (message != null) {
				ctx.setMessage(message);
			}

			MessageEventUtil.postMessageEvent(ctx);
		}
		finally {
			meetingCtx.clearMessageBuffer();
		}
	}

	/**
	 * The message buffer associated with this MeetingContext has timed out.
	 *
	 * @param meetingCtx
	 * @param timedOut
	 */
	@Override
	public synchronized void messageBufferTimedOut(MeetingContext meetingCtx, TimeoutContext timedOut) {
		// This runs under the manager's lock. The counter numbers timeouts across all contexts
		// starting at 1, and each number is stored on its timeout context as the incident.
		try {
			timeoutCount++;
			if (logger.isLoggable(Level.FINE)) {
				String[] txtParms = { String.valueOf(timeoutCount), meetingCtx.getConversationId(), timedOut.getContextDesc(), String.valueOf(timedOut.getTimeoutDuration()) };
				String statement = NLS.bind(LogMessages.timeoutOccured, txtParms);
				logger.fine(statement);
			}

			/**
			 * If a status message is on the timeout, send the ImTextSendFailed
			 * message.
			 */
			String statusMsg = timedOut.getMessage();
			// A timeout that carries a status message only reports the failed send.
			if (statusMsg != null) {
				sendImTextSendFailed(meetingCtx, statusMsg);
			}
			else {
				/**
				 * If the user has left the meeting, then just return.
				 */
				String partnerId = meetingCtx.getOneToOnePartnerId();
				if ((meetingCtx.leftMeeting() || meetingCtx.isLeavingMeeting() )) {
					if (logger.isLoggable(Level.FINE)) {
						String statement = NLS.bind(LogMessages.timeoutOccuredLeavingMeetingAnyway, meetingCtx.getConversationId(), partnerId);
						logger.fine(statement);
					}
					// The return still runs the finally block, so the context is marked timed out
					// and the timeout is recorded.
					return;
				}

				if (logger.isLoggable(Level.WARNING)) {
					String warning = NLS.bind(LogMessages.warn_failedToJoinOneToOne, partnerId, meetingCtx.getConversationId());
					logger.log(Level.WARNING, warning);
				}
				MessageEventContext context = meetingCtx.getMessageEventContext(MessageEventConstants.ImTextConnectionJoinFailed, partnerId, false, null);
				context.setTimeoutContext(timedOut.getContext());
				MessageEventUtil.postMessageEvent(context);
			}
		}
		finally {
			/**
			 * Indicate the context has timed out, so that we know to buffer a
			 * message if the user attempts to send anymore.
			 */
			meetingCtx.handleTimeout();
			/**
			 * Add the timeout context to the list of recent timeouts.
			 */
			timedOut.setPartnerContactId(meetingCtx.getOneToOnePartnerId());
			timedOut.setCommunityId(meetingCtx.getCommunityId());
			timedOut.setTimeoutIncident(timeoutCount);

			// The capacity comes from the plug-in preference and is 25 by default.
			final int capacity = Platform.getPreferencesService().getInt(
                    "com.ibm.collaboration.realtime.rtcadapter",
                    RtcAdapterPlugin.PREF_TIMEOUT_TRACKER_CAPACITY,
                    25, null);

			final LinkedList<TimeoutContext> timeouts = getTimeoutContexts(true);
			synchronized (timeouts) {
				// The oldest entry is dropped first. With a capacity of 25, the 26th timeout
				// evicts the first one recorded.
				if (timeouts.size() == capacity) {
					timeouts.removeFirst();
				}
				timeouts.addLast(timedOut);
			}
		}
	}

	/**
	 * With autoPopulate false this returns null until the first timeout. The list is created on
	 * the first call with true, which messageBufferTimedOut makes under the manager lock.
	 */
	LinkedList<TimeoutContext> getTimeoutContexts(boolean autoPopulate) {
		if (timeoutCtxs == null && autoPopulate) {
			timeoutCtxs = new LinkedList<TimeoutContext>();
		}
		return timeoutCtxs;
	}

	/**
	 * Send text for a meetingCtx.
	 *
	 * @param imTextSend
	 * @param meetingCtx
	 */
	private void doSendChatText(MessageEvent imTextSend, MeetingContext meetingCtx) {
		String text = (String) imTextSend.getProperty("text");
		byte[] bytesMessageBody = (byte[]) imTextSend.getProperty("bytes");
		if (meetingCtx.getChatAdapter() == null) {
			/**
			 * No chat adapter: hand text over to persistent chat.
			 */
			if (text != null) {
				// Create a new event based on the old one
				MessageEvent ev = new MessageEvent(new MessageEventCode("/app/persistentchat/sendtext"));
				// copy over the properties
				MessageEventUtil.setLeftoverProperties(imTextSend, ev);
				// And resubmit
				MessageProcessor.getInstance().postMessageEvent(ev);
			}

			// Without a chat adapter only text is forwarded. A bytes-only send ends here without
			// being sent or reported.
			return;
		}

		String errMsg = null;
		String failMsg = null;
		try {
			// errMsg and failMsg are set before each send so that the catch below reports the
			// matching kind of message.
			if (bytesMessageBody != null) {
				/**
				 * Bytes are being sent across.
				 */
				errMsg = LogMessages.warn_failedToSendDataMsg;
				failMsg = Messages.chatDataNotSent;
				final String msgType = (String) imTextSend.getProperty("msgType");
				final String msgSubType = (String) imTextSend.getProperty("msgSubtype");
				final String partnerLoginId = (String) imTextSend.getProperty("partnerLoginID");
				if (partnerLoginId != null) {
					final String msgSubTypeConfig = meetingCtx.getChatAdapter().getLoginIdToMsgSubType().get(partnerLoginId);

					// Only html text is sent for a known partner login
					if ("text".equals(msgType)
							&& "html".equals(msgSubType)) {
						// A beta login gets the html bytes decoded and sent as a plain string.
						// Bytes of any type other than text/html are not sent when a partner login
						// id is present.
						if ("beta".equals(msgSubTypeConfig)) {
							// send it as straight text
							meetingCtx.getChatAdapter().sendMessage(RtcAdapterUtil.getUTFString(bytesMessageBody));
						}
						else {
							meetingCtx.getChatAdapter().sendMessage(msgType, msgSubType, bytesMessageBody);
						}
					}
				}
				else if (msgType != null && msgSubType != null) {
					String transcriptTargetId = (String) imTextSend.getProperty("transcriptMsgTargetContactId");
					// A transcript target sends to one n-way participant, and only through an
					// STChatTool. With any other tool nothing is sent.
					if (transcriptTargetId != null) {
						ChatTool tool = meetingCtx.getChatAdapter().getChatTool();
						if (tool instanceof STChatTool) {
							final STChatTool stTool = (STChatTool) tool;
							if (logger.isLoggable(Level.FINE)) {
								logger.log(Level.FINE, LogMessages.ChatAdapter_20 + transcriptTargetId);
							}
							stTool.sendMessageToNwayParticipant(msgType, msgSubType, bytesMessageBody, transcriptTargetId);
						}
					}
					else {
						meetingCtx.getChatAdapter().sendMessage(msgType, msgSubType, bytesMessageBody);
					}
				}
				else {
					meetingCtx.getChatAdapter().sendMessage(bytesMessageBody);
				}
			}
			else if (text != null) {
				errMsg = LogMessages.warn_failedToSendTxtMsg;
				failMsg = Messages.chatTextNotSent;

				// Do we need to send HTML?
				String richText = (String) imTextSend.getProperty("richText");
                final String partnerLoginId = (String) imTextSend.getProperty("partnerLoginID");
                // Rich text needs both the html and a partner login id. The login's configured
                // subtype then decides whether html or plain text goes out.
                if (richText != null && partnerLoginId != null) {
					if ("html".equals(meetingCtx.getChatAdapter().getLoginIdToMsgSubType().get(partnerLoginId))) {

						meetingCtx.getChatAdapter().sendMessage(richText);
					}
					else {
						// Does not support html, so send it as straight text.
						meetingCtx.getChatAdapter().sendPlainTextMessage(text);
					}
				}
				else {
					/**
					 * Plain text message is being sent across.
					 */
					meetingCtx.getChatAdapter().sendMessage(text);
				}
			}
		}
		catch (Throwable e) {
			logger.log(Level.SEVERE, errMsg, e);
			/**
			 * Report the failed send.
			 */
			MessageEventContext ctx = new MessageEventContext(MessageEventConstants.ImTextSendFailed);
			ctx.setConversationID((String) imTextSend.getProperty("conversationID"));
			// failMsg is a format with one argument, which is filled with the exception message.
			ctx.setMessage(NLS.bind(failMsg, e.getMessage()));
			MessageEventUtil.postMessageEvent(ctx);
		}

	}

	/**
	 * Ask the other user to join this meeting again if we can send an
	 * invitation.
	 */
	private void invitePartnerBackToMeeting(MeetingContext meetingCtx) {
		boolean sendInviteBackToPartner = false;

		/**
		 * Only the first buffered message causes an invitation to be sent.
		 */
		if ((null == meetingCtx.getMessageBuffer()) || (1 == meetingCtx.getMessageBuffer().size())) {
			sendInviteBackToPartner = true;
		}

		// An invitation already in flight is not repeated.
		if (sendInviteBackToPartner && meetingCtx.isWaitingForInvitationResponse()) {
			sendInviteBackToPartner = false;

			if (logger.isLoggable(Level.FINE)) {
				String statement = NLS.bind(LogMessages.notInvitingPartnerBackChatOpenInProgress, meetingCtx.getConversationId());
				logger.finest(statement);
			}
		}

		if (sendInviteBackToPartner) {
			// The invited state is cleared so the same partner can be invited again.
			meetingCtx.clearInvited();
			IPersonLogin[] invitees = meetingCtx.getInvitees();
			if (invitees != null && invitees.length == 1) {
				// With a single invitee, its login is looked up again from the contact id before
				// inviting. Otherwise the initiator is invited.
				meetingCtx.setInvitees(getInvitees(new String[] { invitees[0].getPerson().getContactId() }, meetingCtx.getCommunity()));
				meetingCtx.sendInvites();
			}
			else {
				String initiator = meetingCtx.getInitiator();
				meetingCtx.sendInvites(getInvitees(new String[] { initiator }, meetingCtx.getCommunity()));
			}
		}
	}

	/**
	 * Send an istyping notification message to the chat tool of the meeting.
	 *
	 * @param imTextTypingRequest
	 */
	public void handleImTextTypingRequest(MessageEvent imTextTypingRequest) {
		/**
		 * Get matching meeting context.
		 */
		MeetingContext meetingCtx = getMeetingContext(imTextTypingRequest);
		try {
			/**
			 * Verify context.
			 */
			if (null == meetingCtx) {
				return;
			}

			if (meetingCtx.isMeetingAbandoned()) {
				if (logger.isLoggable(Level.FINEST)) {
					String statement = NLS.bind(LogMessages.notSendingTypingReqToAbandonedMtg, meetingCtx.getConversationId());
					logger.fine(statement);
				}
				/**
				 * If our meeting has been abandoned, stop here.
				 */
				return;
			}

			if (meetingCtx.isTimedOut()) {
				if (logger.isLoggable(Level.FINEST)) {
					String statement = NLS.bind(LogMessages.notSendingTypingReqToTimedOutMtg, meetingCtx.getConversationId());
					logger.fine(statement);
				}
				/**
				 * If our meeting has timed out, stop here.
				 */
				return;
			}

			Meeting meeting = meetingCtx.getMeeting();
			// A context without an RTC meeting is served by persistent chat.
			if (meeting == null) {
				// hand over to persistent chat
				MessageEvent ev = new MessageEvent(new MessageEventCode("/app/persistentchat/istyping"));
				MessageEventUtil.setLeftoverProperties(imTextTypingRequest, ev);
				MessageProcessor.getInstance().postMessageEvent(ev);
				return;
			}
			if (!meeting.isJoined() || meetingCtx.leftMeeting()) {
				if (logger.isLoggable(Level.FINE)) {
					logger.fine(LogMessages.MeetingMgr_37);
				}
				return;
			}
			if (meeting.isJoined()) {
				// A missing isTyping property fails the unboxing, and the catch below logs it at
				// INFO.
				boolean isTyping = (Boolean) imTextTypingRequest.getProperty("isTyping");
				if (isTyping) {
					meetingCtx.getChatAdapter().getChatTool().startTyping();
				}
				else {
					meetingCtx.getChatAdapter().getChatTool().stopTyping();
				}
			}

		}
		catch (Throwable e) {
			if (logger.isLoggable(Level.INFO)) {
				String statement = NLS.bind(LogMessages.info_MeetingMgr_39, meetingCtx.getConversationId());
				logger.log(Level.INFO, statement, e);
			}
		}
	}

	/**
	 * Open a one to one conversation with the user specified by the partner
	 * id, or reuse an existing one.
	 *
	 * @param imTextConnectionOpen
	 *            the contact id specifies the partner.
	 */
	public void handleImTextConnectionOpen(MessageEvent imTextConnectionOpen) {
		// Get the partner ID out of the event
		final String partnerId = (String) imTextConnectionOpen.getProperty("partnerID");

		// Get the community we're targeting
		CommunityInvitationMgr invMgr = getCommunityInvitationMgr(imTextConnectionOpen);

		if (invMgr == null)
		{
			// Look up the community by provider, server and user instead
			final String connHost = (String) imTextConnectionOpen.getProperty("connectionServer");
			final String connUser = (String) imTextConnectionOpen.getProperty("connectionUser");
			final String connProvider = (String) imTextConnectionOpen.getProperty("providerID");
			CommunityInternal community2Use = CommunityUtil.getCommunity(connProvider , connHost, connUser);
			if(community2Use !=null)
			{
				// Setting connectionUID on the event lets the retry and any later consumer of the
				// event use the community that was found.
				imTextConnectionOpen.setProperty("connectionUID", community2Use.getId());
				invMgr = getCommunityInvitationMgr(imTextConnectionOpen);
			}
		}

		if (invMgr == null)
		{
			if (logger.isLoggable(Level.WARNING))
			{
				logger.warning("handleImTextConnectionOpen: property 'connectionUID' is missing");
			}
			return;
		}

		createAndJoinOneToOne(invMgr.getCommunity(), partnerId, null, imTextConnectionOpen);
	}

	/**
	 * Creates a one to one between the local user and partnerId on community
	 * 'community', and joins the user into it, or reuses an existing one.
	 *
	 * @param community
	 * @param partnerId
	 * @param message
	 */
	private void createAndJoinOneToOne(CommunityInternal community, String partnerId, Object message,
			MessageEvent imTextConnectionOpenEvent) {
		// Every caller shown passes a non-null event, and several reads below rely on that.
		MeetingContext meetingCtx = null;
		Boolean offlineChat = null;

		if (imTextConnectionOpenEvent != null) {
			offlineChat = (Boolean) imTextConnectionOpenEvent.getProperty("offlineChat");
		}

		String conversationId = null;
		boolean reuseOneToOneMeeting = false;
		if (imTextConnectionOpenEvent != null) {
			// A context cached for the event's conversation id is used as is, and the partner
			// search is skipped.
			if (imTextConnectionOpenEvent.getProperty("conversationID") != null) {
				conversationId = (String)imTextConnectionOpenEvent.getProperty("conversationID");
				meetingCtx = getMeetingContext(conversationId);
			}
			// reuse unless the property says otherwise
			Object reuseOOC = imTextConnectionOpenEvent.getProperty("reuseConversation");
			// For reuseConversation, absent means reuse and a Boolean is taken as is. A String
			// reuses only when it is exactly "true", and any other value means no reuse.
			if (imTextConnectionOpenEvent.getProperty("reuseConversation") == null) {
				reuseOneToOneMeeting = true;
			}
			else if (reuseOOC instanceof Boolean) {
				reuseOneToOneMeeting = (Boolean)reuseOOC;
			}
			else if (reuseOOC instanceof String) {
				if ("true".equals((String)reuseOOC)) {
					reuseOneToOneMeeting = true;
				}
			}
		}
		if (logger.isLoggable(Level.FINE)) {
			String msg = NLS.bind(LogMessages.createAndJoinOneToOne,
					new String[] { community.getId(), partnerId });
			logger.fine(msg);
		}

		final PersonInternal partner = PeopleUtil.getPerson(partnerId, community.getId());
		/*
		 * Determine if an incoming message caused us to enter this method.
		 */
		Boolean incoming = (Boolean) imTextConnectionOpenEvent.getProperty("incomingMessage");
		// incomingMessage is true only for an explicit Boolean.TRUE.
		boolean incomingMessage = incoming != null && incoming.booleanValue();

		if (meetingCtx == null && reuseOneToOneMeeting) {
			/**
			 * Find any existing meeting context for the partner.
			 */
			meetingCtx = findExistingOneToOne(partner);
			// An incoming message only reuses a live one-to-one. Abandoned, invitation-pending and
			// timed-out ones are searched, in that order, only for local opens.
			if (meetingCtx == null && !incomingMessage) {
				meetingCtx = findAbandonedOneToOne(partner);
				if (meetingCtx == null) {
					// There may be awaiting invitation responses
					meetingCtx = findInvitationPendingOneToOne(partner);
					if (meetingCtx == null) {
						meetingCtx = findTimedOutOneToOne(partner);
					}
				}
			}

			if (meetingCtx != null && meetingCtx.isLeavingMeeting()) {

				// This block and LeaveMeetingJob.run both lock the context. So the pending leave
				// job has either finished, having cleared leaveMessageJob, or has not yet made its
				// check.
				synchronized(meetingCtx) {
					// retest it
					if (meetingCtx.isLeavingMeeting()) {
						// keep the pending leave job from removing the meeting
						meetingCtx.setGotMsgWhileLeaving(true);

						// A non-null job means its run has not completed, because run clears this
						// field last while holding the context lock. Cancelling alone could miss a
						// job already waiting for the lock; the flag set above covers that case.
						if (meetingCtx.leaveMessageJob != null) {
							if (logger.isLoggable(Level.FINE)) {
								String msg = NLS.bind("Reopening and reusing ending chat meeting. [{0}]",  meetingCtx.getConversationId());
								logger.fine(msg);
							}
							meetingCtx.leaveMessageJob.cancel();
							meetingCtx.leaveMessageJob = null;

							meetingCtx.setIsLeavingMeeting(false);

							if (logger.isLoggable(Level.FINE)) {
								String msg = NLS.bind("Cancelled LeaveMeetingJob, reset isLeavingMeeting to false [{0}]",  meetingCtx.getConversationId());
								logger.fine(msg);
							}

						}
						else {
							// already removed, so a new meeting will be created
							if (logger.isLoggable(Level.FINE)) {
								String msg = NLS.bind("Found ending meeting but it was already removed [{0}]",  meetingCtx.getConversationId());
								logger.fine(msg);
							}
							meetingCtx = null;
						}
					}

				}
			}
		}

		// A timed-out context is never reused. It falls to the branch below, which gives the
		// conversation a new id.
		if (meetingCtx != null && !meetingCtx.isTimedOut()) {
			if (logger.isLoggable(Level.FINE)) {
				String txt = NLS.bind(LogMessages.MeetingMgr_53,
						meetingCtx.getConversationId(), partner.getContactId());
				logger.log(Level.FINE, txt);
			}

			if ((imTextConnectionOpenEvent != null && message != null)
			|| imTextConnectionOpenEvent.getProperty("bytes") != null) {
				/**
				 * Send the message through the existing meeting context.
				 */
				if (meetingCtx.isMeetingAbandoned()) {
					if (logger.isLoggable(Level.FINE)) {
						String statement = NLS.bind(LogMessages.oneToOneFoundAbandonedForTextSend, meetingCtx.getConversationId(), partnerId);
						logger.fine(statement);

					}
					handleSendChatAbandonedMeeting(imTextConnectionOpenEvent, meetingCtx);
				}
				else {
					/**
					 * Send the message immediately.
					 */
					doSendChatText(imTextConnectionOpenEvent, meetingCtx);

					if (logger.isLoggable(Level.FINE)) {
						logger.fine(LogMessages.MeetingMgr_56);
					}
				}
			}
			else {
				/**
				 * No message to send: report the open as successful.
				 */
				MeetingParticipant[] participants = meetingCtx.getMeeting().getParticipants();
				// Only local opens make the context visible; an incoming message leaves visibility
				// unchanged.
				if (!incomingMessage) {
					meetingCtx.setIsVisible(true);

					/**
					 * Invite the other side back to chat
					 */
					if (meetingCtx.isMeetingAbandoned() && !meetingCtx.isWaitingForInvitationResponse()) {
						// only the local user is left in the meeting
						if (partnerId != null && participants != null && participants.length == 1) {
							boolean equalsLocal = false;
							if (meetingCtx.getLocalUserId() != null) {
								equalsLocal = meetingCtx.getLocalUserId().equals(partnerId);
							}
							boolean equalsRemote = partnerId.equals(participants[0].getKey().getId());

							if (!equalsLocal && !equalsRemote) {
								if (logger.isLoggable(Level.FINE)) {
									String statement = NLS.bind(LogMessages.invitingPartnerBackToAbandonedMtg, partnerId, meetingCtx.getConversationId());
									logger.fine(statement);
								}
								invitePartnerBackToMeeting(meetingCtx);
							}
						}
					}
					else if (meetingCtx.isWaitingForInvitationResponse()) {
						if (logger.isLoggable(Level.FINE)) {
							String statement = NLS.bind(LogMessages.gotChatRequestButImOpenAlreadyInProgress, partnerId, meetingCtx.getConversationId());
							logger.fine(statement);
						}
					}
				}

				if (offlineChat != null)
				{
					meetingCtx.offlineMessage = offlineChat;
				}
				// The success event goes out before rich text is enabled.
				sendImTextConnectionOpenSuccess(meetingCtx, partner, imTextConnectionOpenEvent);

				/**
				 * Enable rich text if the participant supports html.
				 */
				if (participants != null && participants.length > 0) {
					// Rich text is only turned on here, based on the first participant's login; it
					// is never turned off here.
					String contactId = participants[0].getContactId();
					if (contactId != null) {
						final String msgSubTypeConfig = meetingCtx.getChatAdapter().getLoginIdToMsgSubType().get(contactId);
						if ("html".equals(msgSubTypeConfig)) {
							meetingCtx.getChatAdapter().sendEnableDisableRichText(partnerId, contactId, true, false);
						}
					}
				}


				if (logger.isLoggable(Level.FINE)) {
					logger.fine(LogMessages.MeetingMgr_57);
				}
			}

		}
		else {
			/*
			 * No usable meeting found: create a new meeting.
			 */
			String newConversationId;
			// The timed-out context stays cached but is hidden, and the new context gets a fresh
			// conversation id.
			if (meetingCtx != null && meetingCtx.isTimedOut()) {
				// the existing meeting context timed out, so create a new one
				newConversationId = createConversationId();
				meetingCtx.setIsVisible(false);
				if (logger.isLoggable(Level.FINE)) {
					Object[] params = { partner.getContactId(), newConversationId };
					String statement = NLS.bind(LogMessages.foundExistingTimedOutMtgCreatingNew, params);
					logger.fine(statement);
				}
			}
			else {
				// The new context reuses the event's conversation id when one is given, and a
				// fresh one otherwise.
				newConversationId = conversationId;
				if (newConversationId == null) {
					newConversationId = createConversationId();
				}
				if (logger.isLoggable(Level.FINE)) {
					String statement = NLS.bind(LogMessages.noExistingOneToOneCreatingNew, newConversationId);
					logger.fine(statement);
				}
			}
			meetingCtx = createNewOneToOneMeetingContext(newConversationId, partner.getContactId(), community, message);

			if (incomingMessage == false) {
				meetingCtx.setIsVisible(true);
			}

			if (imTextConnectionOpenEvent != null) {
				// Buffer a typed bytes message carried by the event
				byte[] bytes = (byte[]) imTextConnectionOpenEvent.getProperty("bytes");
				String messageType = (String) imTextConnectionOpenEvent.getProperty("msgType");
				String messageSubType = (String) imTextConnectionOpenEvent.getProperty("msgSubtype");
				// Only typed bytes are buffered for the join. handleSendChatNullMeeting passes
				// untyped bytes in as decoded text.
				if (messageType != null && messageSubType != null && bytes != null)
				{
					final BytesMessage bm = new BytesMessage();
					bm.msgType = messageType;
					bm.msgSubtype = messageSubType;
					bm.bytes = bytes;

					meetingCtx.bufferMessage(bm);
				}

				Boolean rejoinedAcrossSession = (Boolean) imTextConnectionOpenEvent.getProperty("rejoinedAcrossSession");
				if (rejoinedAcrossSession != null) {
					meetingCtx.rejoinedAcrossSession = rejoinedAcrossSession;
				}

				// exclude the possibility of isAutoConnect being null
				Boolean autoConnect = (Boolean) imTextConnectionOpenEvent.getProperty("autoConnect");
				meetingCtx.setAutoConnect( (autoConnect!=null && autoConnect) );
				if (offlineChat != null) {
					meetingCtx.offlineMessage = offlineChat;
				}
			}

			boolean unableToOpenOneToOneInteraction = false;
			/*
			 * An offline or rejoined chat is only joined if the partner can
			 * accept a chat; otherwise a rejoin monitor waits for the partner.
			 */
			if ((meetingCtx.offlineMessage || meetingCtx.rejoinedAcrossSession)
				&& PeopleUtil.canAcceptChat(partner) == false) {
				unableToOpenOneToOneInteraction = true;
				// The monitor is stored by conversation id, replacing any earlier one, and it
				// rejoins once the partner can accept a chat.
				RejoinMonitor rm = new RejoinMonitor(newConversationId, partner);
				rejoinMonitors.put(newConversationId, rm);
				rm.registerMonitor();
				// The status is checked at once in case the partner became available before the
				// listener was added.
				rm.checkPartnerStatus();
			}
			else {
				meetingCtx.joinMeeting();

				/*
				 * Start a timeout in case the other side is never going to answer the invite
				 */
				meetingCtx.startBufferTimer(this, TimeoutContext.CTX_NEW_CHAT);
			}

			if (!meetingCtx.isAutoConnect()) {
				// send ImTextConnectionOpenSuccess to open the chat window
				sendImTextConnectionOpenSuccess(meetingCtx, partner, imTextConnectionOpenEvent);
			} else {
				if (logger.isLoggable(Level.FINE)) {
					StringBuilder msg = new StringBuilder("Don't send ImTextConnectionOpenSuccess event for auto connect: ");
					msg.append(meetingCtx.getConversationId());
					msg.append(" with ");
					msg.append(meetingCtx.getOneToOnePartnerId());
					logger.fine(msg.toString());
				}
			}

			if (unableToOpenOneToOneInteraction) {
				/*
				 * The partner cannot accept a chat, so report the connection
				 * as closed shortly after the open.
				 */
				final MeetingContext ctx = meetingCtx;
				final Job job = new Job("sendClosed"){
					protected IStatus run(IProgressMonitor arg0) {
						sendImTextConnectionClosed(ctx, ctx.getOneToOnePartnerId(), null);
						return Status.OK_STATUS;
					}
				};
				job.setSystem(true);
				// The closed event is posted 750 ms later; the open success above is posted first
				// within this same call.
				job.schedule(750);
			}
		}
	}

	/**
	 * Creates a one to one meeting context that is configured with the passed
	 * in parameters and adds it to the meeting contexts.
	 *
	 * @param conversationId
	 * @param partnerId
	 * @param initMsg
	 * @return the new meeting context
	 */
	private MeetingContext createNewOneToOneMeetingContext(String conversationId, String partnerId,
            CommunityInternal community, Object initMsg)
    {

		// The partner id serves as the new meeting's topic. The context is cached, and the initial
		// message is passed to bufferMessage even when null.
		final Meeting rtcMeeting = createMeeting(community, partnerId);

		if (logger.isLoggable(Level.FINE)) {
			Object[] params = { conversationId, rtcMeeting.toString() };
			String statement = NLS.bind(LogMessages.MeetingMgr_58, params);
			logger.fine(statement);
		}

		/**
		 * Add the outgoing meeting context to the set of known meeting contexts.
		 */
		MeetingContext meetingCtx = createMeetingContext(conversationId, rtcMeeting, community, true);

		meetingCtx.setMeetingType(MeetingContext.TYPE_ONE_TO_ONE);
		meetingCtx.setInvitees(getInvitees(new String[] { partnerId }, community));
		meetingCtx.setTools(new String[] { "Chat" });

		meetingCtx.bufferMessage(initMsg);

		meetingCtx.setInitiator(CommunityUtil.getLocalUserId(community));		

		return meetingCtx;
	}

	/**
	 * Find the existing one to one meeting context.
	 *
	 * @param partner
	 * @return Return the one-to-one Meeting Context if found. Otherwise, null.
	 */
	protected MeetingContext findExistingOneToOne(Person partner) {
		// This matches a type 1 context of the partner's community with at most two participants,
		// one of them the partner. The outer loop does not stop on a match, so with several
		// matches the last one in map order is returned.
		MeetingContext meetingCtx = null;
		synchronized (meetingContexts) {
			String contactId;

			/**
			 * For each MeetingContext instance currently in our store...
			 */
	        for ( MeetingContext mc : meetingContexts.values() ) {
				if ((MeetingContext.TYPE_ONE_TO_ONE == mc.getMeetingType())
				    && mc.getCommunityId().equals(partner.getCommunityId())) {
					MeetingParticipant[] partners = mc.getMeeting().getParticipants();

					if (partners.length <= 2) {
						// find the partner
						for (MeetingParticipant mp : partners) {
							contactId = mp.getKey().getId();
							if (partner.getContactId().equals(contactId)) {
								if (!partner.getContactId().equals(mc.getLocalUserId())) {
									meetingCtx = mc;
									break;
								}

								// chatting to self
								if (partners.length == 1 && !mc.isMeetingAbandoned()) {
									meetingCtx = mc;

								}
								break;
							}
						}

					}
				}
			}
		}

		if (logger.isLoggable(Level.FINER)) {
			String statement;
			if (meetingCtx == null) {
				statement = NLS.bind(LogMessages.existingMtgCtxNotFound, partner.getId());
			}
			else {
				statement = NLS.bind(LogMessages.existingMtgCtxFound, partner.getId(),
						meetingCtx.getConversationId() + "::" + meetingCtx.getMeeting());
			}
			logger.finer(statement);
		}

		return meetingCtx;
	}

	/**
	 * Find a one to one with the partner as sole invitee that is still
	 * waiting for an invitation response.
	 */
	protected MeetingContext findInvitationPendingOneToOne(Person partner) {
		MeetingContext meetingCtx = null;
		synchronized (meetingContexts) {

			/**
			 * For each MeetingContext instance currently in our store...
			 */
            for (MeetingContext mc : meetingContexts.values()) {
				if ((MeetingContext.TYPE_ONE_TO_ONE == mc.getMeetingType())
						&& mc.getCommunityId().equals(partner.getCommunityId())) {
					MeetingParticipant[] partners = mc.getMeeting().getParticipants();

					// These searches match the sole invitee contact id instead of the
					// participants, and the first match wins. Timed-out contexts are left to
					// findTimedOutOneToOne.
					if (partners.length <= 2
							&& mc.isWaitingForInvitationResponse()
							&& !mc.isTimedOut()) {
						String[] inviteeContactIds = mc.getInviteeContactIds();
						if (inviteeContactIds != null && inviteeContactIds.length == 1
								&& partner.getContactId().equals(inviteeContactIds[0])) {
							meetingCtx = mc;
							break;
						}
					}
				}
			}
		}

		if (logger.isLoggable(Level.FINER)) {
			if (meetingCtx != null) {
				String statement = NLS.bind(LogMessages.foundInvitationPendingMtg, partner.getId(),
						meetingCtx.getConversationId() + "::" + meetingCtx.getMeeting());
				logger.finer(statement);
			}
		}

		return meetingCtx;
	}

	/**
	 * Find a timed out one to one with the partner as sole invitee.
	 */
	protected MeetingContext findTimedOutOneToOne(Person partner) {
		MeetingContext meetingCtx = null;
		synchronized (meetingContexts) {

			/**
			 * For each MeetingContext instance currently in our store...
			 */
            for (MeetingContext mc : meetingContexts.values()) {
				if ((MeetingContext.TYPE_ONE_TO_ONE == mc.getMeetingType())
						&& mc.getCommunityId().equals(partner.getCommunityId())) {
					MeetingParticipant[] partners = mc.getMeeting().getParticipants();

					if (partners.length <= 2
							&& mc.isTimedOut()) {
						String[] inviteeContactIds = mc.getInviteeContactIds();
						if (inviteeContactIds != null && inviteeContactIds.length == 1
								&& partner.getContactId().equals(inviteeContactIds[0])) {
							meetingCtx = mc;
							break;
						}
					}
				}
			}
		}

		if (logger.isLoggable(Level.FINER)) {
			if (meetingCtx != null) {
				String statement = NLS.bind(LogMessages.foundTimedOutMtg, partner.getId(),
						meetingCtx.getConversationId() + "::" + meetingCtx.getMeeting());
				logger.finer(statement);
			}
		}

		return meetingCtx;
	}

	/**
	 * Find an abandoned one to one with the partner as sole invitee.
	 *
	 * @param partner
	 * @return the meeting context if found, otherwise null.
	 */
	protected MeetingContext findAbandonedOneToOne(Person partner) {
		MeetingContext meetingCtx = null;
		synchronized (meetingContexts) {

			/**
			 * For each MeetingContext instance currently in our store...
			 */
            for (MeetingContext mc : meetingContexts.values()) {
				if ((MeetingContext.TYPE_ONE_TO_ONE == mc.getMeetingType())
						&& mc.getCommunityId().equals(partner.getCommunityId())) {
					MeetingParticipant[] partners = mc.getMeeting().getParticipants();
					if (partners.length <= 2 && mc.isMeetingAbandoned()) {
						String[] inviteeContactIds = mc.getInviteeContactIds();
						if (inviteeContactIds != null && inviteeContactIds.length == 1
								&& partner.getContactId().equals(inviteeContactIds[0])) {
							meetingCtx = mc;
							break;
						}
					}
				}
			}

		}

		if (logger.isLoggable(Level.FINER)) {
			if (meetingCtx != null) {
				String statement = NLS.bind(LogMessages.foundAbandonedMtg, partner.getId(),
						meetingCtx.getConversationId() + "::" + meetingCtx.getMeeting());
				logger.finer(statement);
			}
		}

		return meetingCtx;
	}

	/**
	 * Send the success message, unless the event asks not to.
	 *
	 * @param meetingCtx
	 * @param partner
	 * @param incomingIMTextConnectionOpen
	 */
	void sendImTextConnectionOpenSuccess(MeetingContext meetingCtx, PersonInternal partner,
			MessageEvent incomingIMTextConnectionOpen) {

		// Only a Boolean false sendSuccess property suppresses the event. A missing or non-Boolean
		// value still sends.
		if (incomingIMTextConnectionOpen != null
				&& incomingIMTextConnectionOpen.getProperty("sendSuccess") instanceof Boolean
				&& !((Boolean)incomingIMTextConnectionOpen.getProperty("sendSuccess")))
		{
			if (logger.isLoggable(Level.FINE)) {
				logger.fine(LogMessages.MeetingMgr_61);
			}
			return;
		}

		final MessageEventContext ctx = meetingCtx.getMessageEventContext(
				MessageEventConstants.ImTextConnectionOpenSuccess, partner.getContactId(), false, null);

		Boolean isEncrypted = isEncryptedConversation(partner);
		ctx.setIsEncryptedConversation(isEncrypted);
		if (incomingIMTextConnectionOpen != null) {
			// Leftover properties of the incoming event are carried onto the success event.
			MessageEventUtil.postMessageEventWithLeftovers(ctx, incomingIMTextConnectionOpen);
		}
		else {
			MessageEventUtil.postMessageEvent(ctx);
		}

	}
	/*
	 * External partners reached through a gateway or another network are not
	 * considered encrypted.
	 */
	Boolean isEncryptedConversation(PersonInternal partner) {
		// This never returns null. Internal partners, and external ones with neither a gateway nor
		// a network origin, count as encrypted.
		Boolean isSSL = null;
		if (partner.isExternal()) {
			String gateway = partner.getGatewayCommunity();
			String networkOriginName = (String) partner.getData("NetworkOriginName");
			if ((gateway != null && gateway.length() > 0) || (networkOriginName != null && networkOriginName.length() > 0)) {
				isSSL = Boolean.FALSE;
			}
			else {
				isSSL = Boolean.TRUE;
			}
		}
		else {
			isSSL = Boolean.TRUE;
		}
		return isSSL;
	}

	/**
	 * Create the RTC Meeting with the given topic.
	 *
	 * @return A handle to the RTC Meeting.
	 */
	public Meeting createMeeting(CommunityInternal community, String topic) {
		return community.getMeetingService().createMeeting(topic);
	}

	/**
	 * Handles a failed many to many join; the failure is only logged.
	 *
	 * @param context
	 * @param message
	 */
	protected void handleManyToManyJoinFailed(MeetingContext context, String message) {
		if (context == null) {
			new MessageEventContext(MessageEventConstants.ManyToManyJoinFailed);
		}
		else {
			context.getMessageEventContext(MessageEventConstants.ManyToManyJoinFailed, null, false, null);
		}

		if (logger.isLoggable(Level.WARNING)) {
			logger.warning("Suppress joinFailed due to community not being logged in. Reason = [" + message + "]");
		}
	}

	/**
	 * Handles the termination of either one-to-one or many-to-many meetings.
	 *
	 * @param meetingCtx
	 * @param evt
	 */
	protected void handleLeftMeeting(MeetingContext meetingCtx, MyMeetingStatusEvent evt) {
		String conversationId = meetingCtx.getConversationId();
		// This acts on the cached context for the conversation, and an event for a context no
		// longer cached is ignored.
		MeetingContext cachedCtx = getMeetingContext(conversationId);
		if (cachedCtx == null) {
			return;
		}

		/**
		 * Indicate to the meeting context that we left the meeting.
		 */
		cachedCtx.setLeftMeeting(true);

		cachedCtx.removeMeetingListeners();
		if (MeetingContext.TYPE_ONE_TO_ONE == cachedCtx.getMeetingType()) {
			String partnerId = cachedCtx.getOneToOnePartnerId();
			// For a one-to-one, a non-zero reason removes the context. Reason 0 only posts the
			// closed event, and the context stays cached, marked as left.
			if (0 != evt.getReason()) {
				if (logger.isLoggable(Level.FINE)) {
					String msg = NLS.bind("Removing meetingCtx [{0}] with [{1}] from cache in response to MyMeetingStatusEvent [reason code: {2}]", new String[] {conversationId, partnerId, String.valueOf(evt.getReason())});
					logger.fine(msg);
				}
				removeMeeting(conversationId, true, null);
			}
			else {
				sendImTextConnectionClosed(meetingCtx, partnerId, null);
			}
		}
		else {
			//
			// ManyToMany meeting: rejoin unless it ended normally.
			//
			int reason = evt.getReason();
			// Only reasons 0 and -2129854464 end the many-to-many. Any other reason rejoins it
			// after 5000 ms.
			if (0 != reason && -2129854464 != reason) {
				if (logger.isLoggable(Level.INFO)) {
					Object[] params = { Integer.valueOf(reason) };
					String statement = NLS.bind(LogMessages.abnormalNwayTermination, params);
					logger.info(statement);
				}

				final RejoinManyToManyJob rmtm = new RejoinManyToManyJob(meetingCtx);
				rmtm.setPriority(Job.SHORT);
				rmtm.schedule(5000);
			}
			else {
				// The reason is attached only when it is non-zero.
				if (0 != reason) {
					sendManyToManyConnectionClosed(cachedCtx,String.valueOf(reason));
				}
				else {
					sendManyToManyConnectionClosed(cachedCtx);
				}
				removeMeeting(conversationId, true, null);
			}
		}
	}

	private class RejoinManyToManyJob extends Job {
		MeetingContext staleMeetingCtx;

		RejoinManyToManyJob (MeetingContext staleMeetingCtx) {
			super("RejoinManyToManyJob");
			this.staleMeetingCtx = staleMeetingCtx;
		}

		protected IStatus run(IProgressMonitor arg0) {
			// Nothing happens while the community is logged out.
			if (staleMeetingCtx.getCommunity().isLoggedIn() ) {
				// The stale context must leave the cache first. rejoinManyToMany reuses its
				// conversation id, and createMeetingContext would otherwise hand the stale context
				// back.
				leaveAndRemoveMeeting(staleMeetingCtx, true, null);
				rejoinManyToMany(staleMeetingCtx);
			}
			return Status.OK_STATUS ;
		}
	}

	private class LeaveMeetingJob extends Job {
		MeetingContext meetingCtx;
		boolean removeVisibaleSideMeeting;
		MeetingParticipant [] participants ;

		LeaveMeetingJob (MeetingContext meetingCtx,boolean removeVisibleSideMeeting, MeetingParticipant [] participants) {
			super("LeaveMeetingJob");
			this.meetingCtx = meetingCtx;
			this.removeVisibaleSideMeeting = removeVisibleSideMeeting;
			this.participants = participants;
		}

		protected IStatus run(IProgressMonitor arg0) {
			if (logger.isLoggable(Level.FINE)) {
				String msg = LogMessages.MeetingMgr_64 + meetingCtx.getConversationId();
				logger.fine(msg);
			}
			synchronized (meetingCtx) {
				if (logger.isLoggable(Level.FINE)) {
					logger.fine("got msg while leaving: " + meetingCtx.gotMsgWhileLeaving());
				}

				// The flag is set by createAndJoinOneToOne or handleUpgradedToNway when the
				// conversation is reused. The meeting is then neither left nor removed.
				if (!meetingCtx.gotMsgWhileLeaving()) {
					// The context is removed from the cache only when leaveMeeting reports
					// success.
					if (meetingCtx.leaveMeeting()) {
						String conversationId = meetingCtx.getConversationId();

						removeMeeting(conversationId, removeVisibaleSideMeeting, participants);
					}
				}
				// This is cleared last and under the lock. createAndJoinOneToOne reads a null here
				// as the job having already run.
				meetingCtx.leaveMessageJob = null;
			}
			return Status.OK_STATUS;
		}

	}

	/**
	 * Leave the meeting of the event's conversation and remove it.
	 *
	 * @param imTextConnectionClosed
	 */
	public void leaveMeeting(MessageEvent imTextConnectionClosed) {
		// When no context matches, leaveAndRemoveMeeting ignores the null.
		MeetingContext meetingCtx = getMeetingContext(imTextConnectionClosed);

		leaveAndRemoveMeeting(meetingCtx, true, null);

	}

	protected void leaveAndRemoveMeeting (MeetingContext meetingCtx, boolean removeVisibleSideMeeting, MeetingParticipant[] participants) {

		if (meetingCtx == null) {
			return;
		}

		// Only the first call flags the context and creates the job. Later calls reuse the stored
		// job together with the removeVisibleSideMeeting and participants values from that first
		// call.
		if (meetingCtx.leaveMessageJob == null) {
			meetingCtx.setIsLeavingMeeting(true);
			// lazy creation of leave meeting job
			if (meetingCtx.getMeetingType() == MeetingContext.TYPE_ONE_TO_ONE && meetingCtx.leaveMessageJob == null) {
				final LeaveMeetingJob leave = new LeaveMeetingJob(meetingCtx, removeVisibleSideMeeting, participants);
				leave.setSystem(true);
				meetingCtx.leaveMessageJob = leave;
			}
		}

		MeetingContext meetingJobCtx = meetingCtx;

		// Type 2 contexts are left at once. Only type 1 gets a leave job, so a context of any
		// other type is merely flagged as leaving.
		if (meetingJobCtx.getMeetingType() == MeetingContext.TYPE_ONE_TO_MANY) {
			// leave the meeting
			if (meetingJobCtx.leaveMeeting()) {
				String conversationId = meetingJobCtx.getConversationId();
				removeMeeting(conversationId, true, null);
			}
		}
		else {
			/*
			 * one to ones are left after a delay
			 */
			if (meetingJobCtx.leaveMessageJob != null) {
				final LeaveMeetingJob leave = (LeaveMeetingJob) meetingJobCtx.leaveMessageJob;

				// The delay comes from the plug-in preference and is 5000 ms by default.
				final long delay = Platform.getPreferencesService().getLong("com.ibm.collaboration.realtime.rtcadapter",
	                    RtcAdapterPlugin.PREF_LEAVE_MTG_DELAY, 5000, null);

				// no delay if side meetings exist
				if (!meetingJobCtx.getSideMeetings().isEmpty()) {
					leave.schedule(0);
				}
				else {
					leave.schedule(delay);
				}
			}
		}
	}

	/**
	 * Remove the meeting context of the conversation from the cache, and
	 * handle its side meetings.
	 *
	 * @param conversationId
	 * @param removeVisibleSideMeeting
	 * @param participants
	 */
	private void removeMeeting(String conversationId, boolean removeVisibleSideMeeting, MeetingParticipant[] participants) {
		MeetingContext meetingContext = null;

		synchronized (meetingContexts) {
			// Only the main key is removed here. Side ids that point back to this context are
			// removed in the loop below.
			meetingContext = meetingContexts.remove(conversationId);
		}

		if (meetingContext != null) {
			if (logger.isLoggable(Level.FINE)) {
				logger.fine(LogMessages.MeetingMgr_65 + conversationId);
			}

			for (String sideConvId : meetingContext.getSideMeetings()) {
				// remove side meetings
				MeetingContext sideCtx =  null;
				synchronized (meetingContexts) {
					sideCtx = meetingContexts.get(sideConvId);
					// a side meeting id may map back to this meeting context
					if (sideCtx != null && sideCtx == meetingContext) {
						meetingContexts.remove(sideConvId);
					}
				}

				// A distinct side context is either kept while the main context is marked
				// abandoned, or it is left and removed itself.
				if (sideCtx != null && sideCtx != meetingContext) {

					// remove or leave
					if(!removeVisibleSideMeeting && sideCtx.isVisible()) {
						if (MeetingContext.TYPE_ONE_TO_ONE == meetingContext.getMeetingType()) {
							String oneToOnePartnerId = meetingContext.getOneToOnePartnerId();

							if (logger.isLoggable(Level.FINE)) {
								String statement = oneToOnePartnerId + LogMessages.ParticipantsAdapter_1 + meetingContext.getConversationId() + "::" + meetingContext.getMeeting();
								logger.fine(statement);
							}

							meetingContext.setIsMeetingAbandoned(true);
							meetingContext.setIsWaitingForInvitationResponse(false);

							for (int i = 0; i < participants.length; i++) {
								meetingContext.removeInvitee(participants[i].getKey().getId());
							}

							// A closed event is posted only when exactly one participant is
							// passed.
							if (participants.length == 1) {
								MeetingParticipant mp = participants[0];
								final String partnerId = mp.getKey().getId();
								final String partnerContactId = mp.getContactId();
								MeetingMgr.getInstance().sendImTextConnectionClosed(meetingContext, partnerId, partnerContactId);
							}
						}

					}
					else {
						// remove
						leaveAndRemoveMeeting(sideCtx, true, null);
					}
				}
			}
		}
	}

	/*
	 * Handle many to many invitation of other people. If there is no meeting
	 * available, create a new many to many.
	 */
	public void handleManyToManyInviteOthers(MessageEvent nwayInviteOthers) {

		/**
		 * Find a meeting in which to invite the participants.
		 */
		final MeetingContext existingMeetingCtx = getMeetingContext(nwayInviteOthers);

		String inviteMessage = (String) nwayInviteOthers.getProperty("inviteTopic");
		CommunityInternal community = getCommunityInvitationMgr(nwayInviteOthers).getCommunity();
		IPersonLogin[] invitees = (IPersonLogin[]) nwayInviteOthers.getProperty("personLoginInvitees");
		if(invitees == null)
		{
			String [] contactIds = (String[]) nwayInviteOthers.getProperty("inviteList");
			invitees = getInvitees(contactIds, community);
		}

		if (existingMeetingCtx == null) {
			createNewNwayChat(nwayInviteOthers, inviteMessage, community, invitees);
		}
		else {
			// With persistent chat enabled, a one-to-one is never upgraded; a separate n-way chat
			// is created instead.
			if (MeetingContext.TYPE_ONE_TO_ONE == existingMeetingCtx.getMeetingType() && CorePlugin.getDefault().isImPersistentChatEnabled()) {
				createNewNwayChat(nwayInviteOthers, inviteMessage, community, invitees);
				return;
			}
			else if (MeetingContext.TYPE_ONE_TO_ONE == existingMeetingCtx.getMeetingType()) {
				if (logger.isLoggable(Level.FINE)) {
					logger.fine(LogMessages.MeetingMgr_72);
				}

				// An abandoned one-to-one keeps its type. The stored invitee logins, or the
				// initiator when none are stored, are invited along with the new invitees.
				if (existingMeetingCtx.isMeetingAbandoned()) {
					/* invite the original partner along with the new invitees */
					existingMeetingCtx.setIsMeetingAbandoned(false);
					IPersonLogin[] partnerLogins;
					if (existingMeetingCtx.getInvitees() != null) {
						partnerLogins = existingMeetingCtx.getInvitees();
					} else {
						String partnerCvsId = existingMeetingCtx.getInitiator();
						partnerLogins = getInvitees(new String[] { partnerCvsId }, community);
					}
					ArrayList pL = new ArrayList(invitees.length + 1);
					for(int i=0; i<partnerLogins.length; i++) {
						pL.add(partnerLogins[i]);
					}
					for(int i=0; i<invitees.length; i++) {
						pL.add(invitees[i]);
					}
					partnerLogins = (IPersonLogin[]) pL.toArray(new IPersonLogin[pL.size()]);

					existingMeetingCtx.setInviteMessage(inviteMessage);
					existingMeetingCtx.sendInvites(partnerLogins);
					return;
				}

				/**
				 * Upgrade the one to one to a many to many.
				 */
				existingMeetingCtx.setInvitees(invitees);
				// Type 2 is set before the upgrade. If handleUpgradedToNway then runs for this
				// context, it takes its many-to-many branch and sends the invitees set here.
				existingMeetingCtx.setMeetingType(MeetingContext.TYPE_ONE_TO_MANY);
				existingMeetingCtx.setInviteMessage(inviteMessage);
				Meeting meeting = existingMeetingCtx.getMeeting();
				if (meeting instanceof MeetingImpl) {
					MeetingImpl rtcAdapterMeeting = (MeetingImpl) meeting;
					/**
					 * Set the topic of the meeting.
					 */
					rtcAdapterMeeting.setMeetingName(inviteMessage);
				}

				meeting.upgradeToNWay();
			}
			else {
				/**
				 * Invite the new invitees to the existing many to many.
				 */
				if (logger.isLoggable(Level.FINE)) {
					logger.fine(LogMessages.MeetingMgr_73);
				}

				existingMeetingCtx.setInviteMessage(inviteMessage);
				existingMeetingCtx.sendInvites(invitees);

				final MeetingImpl rtcAdapterMeeting = (MeetingImpl) existingMeetingCtx.getMeeting();
				/**
				 * Set the topic of the meeting.
				 */
				rtcAdapterMeeting.setMeetingName(inviteMessage);
			}
		}
	}


	/**
	 * Create a new many to many and invite the invitees to it.
	 *
	 * @param messageEvent
	 */
	private void createNewNwayChat(MessageEvent messageEvent, String inviteMessage, CommunityInternal community, IPersonLogin[] invitees) {
		if (logger.isLoggable(Level.FINE)) {
			logger.fine(LogMessages.MeetingMgr_69);
		}
		final Meeting rtcMeeting = createMeeting(community, (String) messageEvent.getProperty("inviteTopic"));
		String conversationId = (String) messageEvent.getProperty("conversationID");
		if(conversationId==null)
		{
			conversationId = createConversationId();
		}

		final MeetingContext meetingCtx = createMeetingContext(conversationId, rtcMeeting, community, true);
		meetingCtx.setInitiator(CommunityUtil.getLocalUserId(community));
		meetingCtx.setMeetingType(MeetingContext.TYPE_ONE_TO_MANY);

		String placeId = null;
		// The local user is dropped first. Exactly one remaining invitee gets a generated place id
		// and a join by id; any other count gets a plain join.
		invitees = removeSelf(invitees, community);
		meetingCtx.setInvitees(invitees);
		if (invitees.length == 1) {
			placeId = createPlaceId();
		}

		meetingCtx.setTools(new String[] { "Chat" });

		meetingCtx.setInviteMessage(inviteMessage);

		if (placeId != null) {
			meetingCtx.joinMeetingById(placeId);
		}
		else {
			meetingCtx.joinMeeting();
		}
		// The create properties are kept until sendManyToManyCreateSuccess copies them onto the
		// success event and clears them.
		meetingCtx.bufferCreateProperties(messageEvent);
	}

	/**
	 * Remove the local user from the list of invitees.
	 */
	private IPersonLogin[] removeSelf(IPersonLogin[] invitees, CommunityInternal community) {

		List inviteeList = new ArrayList(invitees.length);
		PersonInternal localPerson = PeopleUtil.getLocalPerson(community);

		for (int i = 0; i < invitees.length; i++) {
			// People are compared with equals, so every login of the local person is dropped.
			if (!invitees[i].getPerson().equals(localPerson)) {
				inviteeList.add(invitees[i]);
			}
		}

		/**
		 * Convert list to an array.
		 */
		return (IPersonLogin[]) inviteeList.toArray(new IPersonLogin[inviteeList.size()]);
	}

	/**
	 * Create a many-to-many meeting, or report the existing one as created.
	 *
	 * @param manyToManyCreate
	 */
	public void handleManyToManyCreate(MessageEvent manyToManyCreate) {

		MeetingContext meetingCtx = getMeetingContext(manyToManyCreate);
		if (meetingCtx == null) {
			String friendlyName = (String) manyToManyCreate.getProperty("displayName");
			if (friendlyName == null) {
				friendlyName = "";
			}

			String convId = (String) manyToManyCreate.getProperty("conversationID");
			Boolean isServerBased = (Boolean) manyToManyCreate.getProperty("isServerBased");
			// A server-based chat gets a context without an RTC meeting. Its conversation id
			// doubles as the place id, and success is posted here directly.
			if (isServerBased != null && isServerBased) {
				String communityId = (String) manyToManyCreate.getProperty("connectionUID");
				CommunityInternal community = null;
				if (communityId != null) {
					community = CommunityUtil.getCommunity(communityId);
				}
				else {
					community = CommunityUtil.getDefaultCommunity();
				}

				meetingCtx = new MeetingContext(community, convId);
				saveMeetingContext(convId, meetingCtx);
				meetingCtx.setPlaceId(convId);

				meetingCtx.setInitiator((String) manyToManyCreate.getProperty("initiator"));

				// create the MessageEvent
				MessageEventContext ctx = meetingCtx.getMessageEventContext(
						MessageEventConstants.ManyToManyCreateSuccess, null, false, null);
				ctx.setLocalUserId((String) manyToManyCreate.getProperty("localID"));

				MessageEvent msgEvent = MessageEventUtil.getMessageEvent(ctx);

				msgEvent.setProperty("invitees", meetingCtx.getInviteeContactIds());
				msgEvent.setProperty("initiator", meetingCtx.getInitiator());
				msgEvent.setProperty("displayName", (String) manyToManyCreate.getProperty("displayName"));
				msgEvent.setProperty("isServerBased", isServerBased);
				String openOnTab = (String) manyToManyCreate.getProperty("tabName");
				if (openOnTab != null) {
					msgEvent.setProperty("tabName", openOnTab);
				}

				String activities = (String) manyToManyCreate.getProperty("chat.activities");
				if (activities != null)
				{
					msgEvent.setProperty("chat.activities", activities);
				}

				String collapsed = (String) manyToManyCreate.getProperty("collapsed");
				if (collapsed != null)
				{
					msgEvent.setProperty("collapsed", collapsed);
				}

				MessageProcessor.getInstance().postMessageEvent(msgEvent);
				return;
			}

			// Create a meeting supporting many to many conversation. Set the friendly name.
			final CommunityInvitationMgr invMgr = getCommunityInvitationMgr(manyToManyCreate);
			final CommunityInternal community = invMgr.getCommunity();

			final Meeting rtcMeeting = createMeeting(community, friendlyName);
			if (convId == null) {
				convId = createConversationId();
			}

			meetingCtx = createMeetingContext(convId, rtcMeeting, community, true);
			meetingCtx.setInitiator(CommunityUtil.getLocalUserId(community));
			if (manyToManyCreate.getProperty("inviteList") != null) {
                final String [] contactIds = (String[]) manyToManyCreate.getProperty("inviteList");
				meetingCtx.setInvitees(getInvitees(contactIds, community));
			}

			Boolean rejoinedAcrossSession = (Boolean) manyToManyCreate.getProperty("rejoinedAcrossSession");
			if (rejoinedAcrossSession != null) {
				meetingCtx.rejoinedAcrossSession = rejoinedAcrossSession;
			}
			meetingCtx.setMeetingType(MeetingContext.TYPE_ONE_TO_MANY);

			/**
			 * Set the tool to chat.
			 */
			meetingCtx.setTools(new String[] { "Chat" });

			final String placeId = (String) manyToManyCreate.getProperty("placeID");
			if (placeId != null) {
				meetingCtx.joinMeetingById(placeId);
			} else {
				meetingCtx.joinMeeting();
			}
			meetingCtx.bufferCreateProperties(manyToManyCreate);

			sendManyToManyCreateSuccess(meetingCtx, false);
		}
		else {
			// An existing context only gets the success event again.
			sendManyToManyCreateSuccess(meetingCtx, false);
		}
	}

	/**
	 * Create meeting without tools, i.e. no chat, no filetransfer. No event is
	 * broadcast upon creation.
	 *
	 * @param community
	 * @param friendlyName
	 * @param placeId
	 */
	public Meeting createMeetingWithNoTools(CommunityInternal community, String friendlyName, String placeId) {
		final Meeting rtcMeeting = createMeeting(community, friendlyName);

		// The place id is also the cache key of the new context.
		final MeetingContext meetingCtx = createMeetingContext(placeId, rtcMeeting, community, true);
		meetingCtx.setInitiator(CommunityUtil.getLocalUserId(community));
		meetingCtx.setMeetingType(0);

		meetingCtx.setTools(new String[] {});

		if (placeId != null) {
			meetingCtx.setPlaceId(placeId);
			meetingCtx.joinMeetingById(placeId);
		}
		else {
			meetingCtx.joinMeeting();
		}

		return rtcMeeting;
	}

	/**
	 * Updates the meeting context after its meeting was upgraded to an n-way
	 * meeting.
	 * @param meeting
	 */
	void handleUpgradedToNway(Meeting meeting, MeetingContext context) {
		if (logger.isLoggable(Level.FINE)) {
			String statement = LogMessages.MeetingMgr_80 + meeting.getMeetingId();
			logger.fine(statement);
		}

		String placeId = meeting.getMeetingId();
		// This marks the context so that a pending LeaveMeetingJob neither leaves nor removes the
		// upgraded meeting.
		context.setGotMsgWhileLeaving(true);

		// A former one-to-one reports creation only once it has a place id. An existing
		// many-to-many reports again only when its place id changed, and then re-sends its
		// invites.
		if (MeetingContext.TYPE_ONE_TO_ONE == context.getMeetingType()) {
			context.setMeetingType(MeetingContext.TYPE_ONE_TO_MANY);
			if (placeId != null) {
				context.setPlaceId(placeId);
				sendManyToManyCreateSuccess(context, false);
			}
		}
		else if (MeetingContext.TYPE_ONE_TO_MANY == context.getMeetingType()) {
			if (placeId != null && !placeId.equals(context.getPlaceId())) {
				context.setPlaceId(placeId);
				sendManyToManyCreateSuccess(context, false);
			}
			context.sendInvites();
		}

		final MeetingParticipant[] participants = context.getMeeting().getParticipants();
		// Every current participant gets an enter event.
		for (int i = 0; i < participants.length; i++) {
			MeetingParticipant mp = participants[i];
			final String mpParticipantContactId = mp.getKey().getId();
			final String mpPersonContactId = mp.getContactId();
			sendManyToManyUserEnterExit(context, mpParticipantContactId, mp.getKey().isExternalUser(), mpPersonContactId, true);
		}
	}

	/**
	 * Join the meeting of an accepted invitation.
	 *
	 * @param manyToManyInviteAccept
	 */
	public void handleManyToManyInviteAccept(MessageEvent manyToManyInviteAccept) {
		final MeetingContext ctx = getMeetingContext(manyToManyInviteAccept);
		if (ctx != null) {
			if (logger.isLoggable(Level.FINE)) {
				String statement = LogMessages.MeetingMgr_81 + ctx.getConversationId();
				logger.fine(statement);
			}
			ctx.joinMeeting();
		}
		else {
			if (logger.isLoggable(Level.FINE)) {
				String statement = LogMessages.MeetingMgr_82;
				logger.fine(statement);
			}
			this.handleManyToManyJoinFailed(null, null);
		}
	}

	/**
	 * Decline the invitation of the meeting unless it is already joined.
	 *
	 * @param manyToManyInviteDecline
	 */
	public void handleManyToManyInviteDecline(MessageEvent manyToManyInviteDecline) {
		final MeetingContext ctx = getMeetingContext(manyToManyInviteDecline);
		if (ctx == null) {
			return;
		}
		if (logger.isLoggable(Level.FINE)) {
			String statement = LogMessages.MeetingMgr_83 + ctx.getConversationId();
			logger.fine(statement);
		}

		Meeting meeting = ctx.getMeeting() ;
		// A joined meeting cannot be declined and stays cached.
		if(meeting.isJoined())
		{
			logger.info("Meeting already joined, can't decline invitation.");
			return;
		}

		meeting.decline();
		removeMeeting(ctx.getConversationId(), true, null);

	}


	/**
	 * Send a ManyToManyInviteDeclined message.
	 */
	protected void sendManyToManyInviteDeclined(MeetingContext meetingCtx, String reason) {
		// Nothing is posted for a context without a place id.
		if (meetingCtx.getPlaceId() == null) {
			return;
		}

		if (logger.isLoggable(Level.FINE)) {
			String statement = LogMessages.MeetingMgr_84 + meetingCtx.getConversationId();
			logger.fine(statement);
		}
		MessageEventContext mectx = meetingCtx
				.getMessageEventContext(MessageEventConstants.ManyToManyInviteDeclined, reason, false, null);
		MessageEvent msgEvent = MessageEventUtil.getMessageEvent(mectx);
		MessageProcessor.getInstance().postMessageEvent(msgEvent);
	}

	/**
	 * Send a ManyToManyCreateSuccess message. Nothing is sent if no place id
	 * has been set.
	 */
	protected void sendManyToManyCreateSuccess(MeetingContext meetingCtx, boolean selfJoined) {
		if (meetingCtx.getPlaceId() == null) {
			return;
		}

		if (logger.isLoggable(Level.FINE)) {
			String statement = LogMessages.MeetingMgr_85 + meetingCtx.getConversationId();
			logger.fine(statement);
		}
		final MessageEventContext mectx = meetingCtx.getMessageEventContext(
				MessageEventConstants.ManyToManyCreateSuccess, null, false, null);

		MessageEvent msgEvent = MessageEventUtil.getMessageEvent(mectx);
		msgEvent.setProperty("invitees", meetingCtx.getInviteeContactIds());
		msgEvent.setProperty("initiator", meetingCtx.getInitiator());

		/* Use the invite message of the meeting's invitation, read by reflection, as display name. */
		STMeeting stm = (STMeeting) meetingCtx.getMeeting();
		try {
			// This reads the private _invitation field by reflection. If the field is missing or
			// inaccessible, the event is still posted, only without the display name.
			Field invitationField = stm.getClass().getDeclaredField("_invitation");
			invitationField.setAccessible(true);
			try {
				Invitation invitation = (Invitation) invitationField.get(stm);
				if(invitation != null) {
					String inviteMessage = invitation.getInviteMessage();
					// The invite message replaces the display name only when it is non-empty and
					// differs from the meeting name.
					if (inviteMessage != null && !inviteMessage.equals("") &&
						!inviteMessage.equals(mectx.getMeetingName()))
					{
						msgEvent.setProperty("displayName", inviteMessage);
					}
				}
			} catch (IllegalArgumentException e) {
				logger.log(Level.FINE, "IllegalArgumentException is catched while getting Invitation instance from STMeeting's instance", e);
			} catch (IllegalAccessException e) {
				logger.log(Level.FINE, "IllegalAccessException is catched while getting Invitation instance from STMeeting's instance", e);
			}
	    } catch (SecurityException e) {
	    	logger.log(Level.FINE, "SecurityException is catched while using reflection to get invitationField", e);
	    } catch (NoSuchFieldException e) {
	    	logger.log(Level.FINE, "NoSuchFieldException is catched while using reflection to get invitationField", e);
	    }

		MessageEvent props = meetingCtx.getCreateProperties();
		// The create properties are copied once and then cleared, so a later success event for the
		// same context goes without them.
		if (props != null) {
			MessageEventUtil.setLeftoverProperties(props, msgEvent);
			// clear the buffer
			meetingCtx.bufferCreateProperties(null);
		}
		MessageProcessor.getInstance().postMessageEvent(msgEvent);

		final MeetingContext context = meetingCtx;
		final String localLoginId = context.getLocalUserId();
		// This ends with an enter event for the local user, flagged selfJoined when requested.
		getInstance().sendManyToManyUserEnterExit(context, localLoginId, false, null, true, selfJoined);
	}

	/**
	 * Indicate that a user has entered or exited the conference.
	 */
	void sendManyToManyUserEnterExit(MeetingContext context, String loginId, boolean guest, String contactId, final boolean joined)
	{
		sendManyToManyUserEnterExit(context, loginId, guest, contactId, joined, false);
	}

	/**
	 * Indicate that a user has entered or exited the conference
	 */
	void sendManyToManyUserEnterExit(MeetingContext context, String loginId, boolean guest, String contactId, final boolean joined, boolean selfJoined) {
		final String action = joined ? "enter" : "exit";
		if (logger.isLoggable(Level.FINE)) {
			final Object[] props = new Object[] { loginId, action, context.getConversationId() };
			String statement = NLS.bind(LogMessages.MeetingMgr_90, props);
			logger.log(Level.FINE, statement);
		}
		/* Send a user entering or exiting notification for this user */
		MessageEventContext mectx = context.getMessageEventContext(
				MessageEventConstants.ManyToManyUserEnterExit,
					loginId, guest, contactId);
		mectx.setAction(action);
		// The selfJoined property is set only when true; otherwise receivers see it absent.
		if (selfJoined) {
			HashMap properties = new HashMap();
			properties.put("selfJoined",Boolean.valueOf(true));
			mectx.setProperties(properties);
		}
		MessageEventUtil.postMessageEvent(mectx);
	}

	/**
	 * Get the invitation manager of the event's community.
	 */
	private CommunityInvitationMgr getCommunityInvitationMgr(MessageEvent messageEvent) {
		final String connectionUID = (String) messageEvent.getProperty("connectionUID");
		return getCommunityInvitationMgr(connectionUID);
	}

	private CommunityInvitationMgr getCommunityInvitationMgr(String connectionUID) {
		// The null guard is needed because Hashtable.get throws NullPointerException on a null
		// key.
		return (null != connectionUID ? communityInvitationMgrs
				.get(connectionUID) : null);
	}

	/**
	 * Hunt for the meeting using first the placeID and then the
	 * conversationID from the supplied messageEvent.
	 */
	private MeetingContext getMeetingContext(MessageEvent messageEvent) {
		// meetingContexts is read and written only while holding its own lock. A side meeting id
		// may map to the same context as its main conversation id, so values() can hold one
		// context twice.
		MeetingContext meetingCtx = null;

		synchronized (meetingContexts) {

			String placeId = (String) messageEvent.getProperty("placeID");
			if (placeId != null) {
				String loopPlaceId;

				for (MeetingContext mc: meetingContexts.values()) {

					loopPlaceId = mc.getPlaceId();
					if (loopPlaceId == null && mc.getMeeting() != null) {
						// fall back to the id of the underlying RTC meeting
						loopPlaceId = mc.getMeeting().getMeetingId();
					}

					if (loopPlaceId != null && loopPlaceId.equals(placeId)) {
						meetingCtx = mc;
						break;
					}
				}
			}
			if (meetingCtx == null) {
				String conversationId = (String) messageEvent.getProperty("conversationID");
				if (conversationId != null) {
					// The nested lookup takes the same lock again, which does not block because
					// Java locks are reentrant.
					meetingCtx = getMeetingContext(conversationId);
				}
			}

			return meetingCtx;

		} /* End of synch on meetingContexts */
	}

	/**
	 * Get the cached meeting context of a conversation.
	 *
	 * @param conversationId
	 * @return the meeting context, or null
	 */
	private MeetingContext getMeetingContext(String conversationId) {
		MeetingContext ret = null;

		synchronized (meetingContexts) {
			ret = meetingContexts.get(conversationId);
		}

		return ret;
	}

	/**
	 * Get the meeting context of the conversation or of the same meeting, or
	 * create a new one.
	 *
	 * @param conversationId
	 * @param meeting
	 * @param community
	 * @param allowLooping
	 *            whether a new meeting context is cached
	 * @return the meeting context
	 */
	MeetingContext createMeetingContext(String conversationId, Meeting meeting, CommunityInternal community, boolean allowLooping) {
		// A context already cached for the conversation id wins. Failing that, any context
		// wrapping a meeting with the same meeting id is returned, possibly under another
		// conversation id, and nothing new is cached.
		MeetingContext meetingCtx = getMeetingContext(conversationId);
		if (meetingCtx == null) {
			synchronized(meetingContexts) {
				for (MeetingContext mc : meetingContexts.values()) {
					if (mc.getMeeting() != null && meeting.getMeetingId() != null && mc.getMeeting().getMeetingId() != null && mc.getMeeting().getMeetingId().equals(meeting.getMeetingId())) {
						return mc;
					}
				}
			}

			// With allowLooping false the new context stays out of the cache, so lookups by
			// conversation id or place id cannot find it.
			meetingCtx = new MeetingContext(meeting, community, conversationId);

			// cache the meeting context
			if(allowLooping) {
				saveMeetingContext(conversationId, meetingCtx);
			}
		}

		if (logger.isLoggable(Level.FINE)) {
			debugCachedMeetings();
		}
		return meetingCtx;
	}

	private void saveMeetingContext(String conversationId, MeetingContext meetingCtx) {
		synchronized (meetingContexts) {
			// put replaces any context already cached under the id.
			meetingContexts.put(conversationId, meetingCtx);
		}
	}

	private void registerInvitationHandler(String communityId) {
		final CommunityInternal community = CommunityUtil.getCommunity(communityId);
		if (community == null) {
			return;
		}

		/**
		 * Set up the community invitation manager
		 */
		CommunityInvitationMgr invMgr = getCommunityInvitationMgr(communityId);
		// There is one manager per community id, and it is reused across logins.
		if (invMgr == null) {
			invMgr = new CommunityInvitationMgr(community);
			communityInvitationMgrs.put(community.getId(), invMgr);
		}

		/**
		 * Register the invitation manager with the community's meeting service.
		 */
		MeetingService meetingService = community.getMeetingService();
		if (meetingService != null) {
			meetingService.registerInvitationHandler(invMgr);
			// The manager is marked registered only when the community has a meeting service.
			// Unregistering relies on this flag.
			invMgr.setIsRegistered(true);
		}
	}

	private void unregisterInvitationHandler(String communityId) {
		final CommunityInternal community = CommunityUtil.getCommunity(communityId);
		if (community == null) {
			return;
		}

		final CommunityInvitationMgr invMgr = communityInvitationMgrs.get(community.getId());

		/**
		 * For the required community, remove registration.
		 */
		if (invMgr != null && invMgr.isRegistered()) {
			MeetingService meetingService = community.getMeetingService();
			if (meetingService != null) {
				meetingService.unregisterInvitationHandler(invMgr);
				invMgr.setIsRegistered(false);
			}
		}
	}

	/**
	 * Print all the cached meeting contexts.
	 */
	private void debugCachedMeetings() {
		if (logger.isLoggable(Level.FINE)) {
			final StringBuffer buffer = getCachedMeetingsDebugOutput();
			logger.fine(buffer.toString());
		}
	}

	/**
	 * @return a description of all the cached meeting contexts
	 */
	public StringBuffer getCachedMeetingsDebugOutput() {
		final StringBuffer buffer = new StringBuffer(2048);
		HashMap cloneMap = null;

		synchronized (meetingContexts) {
			// The map is cloned under the lock so the formatting below runs without holding it.
			// The count is of keys, so a context also stored under side ids is listed more than
			// once.
			cloneMap = (HashMap) meetingContexts.clone();
		}

		final int mapSize = cloneMap.size();
		buffer.append(lineSeparator);
		buffer.append(LogMessages.MeetingMgr_97);
		buffer.append(lineSeparator);
		buffer.append(LogMessages.MeetingMgr_98);
		buffer.append(lineSeparator);
		buffer.append(LogMessages.MeetingMgr_99);
		buffer.append(mapSize);

        for (MeetingContext mc : ((MeetingContext[]) cloneMap.values().toArray(new MeetingContext[mapSize]))) {

			buffer.append(lineSeparator);
			buffer.append(LogMessages.MeetingMgr_100);
			buffer.append(lineSeparator);

			mc.getMeetingDebugOutput(buffer);
		}
		buffer.append(lineSeparator);
		buffer.append(LogMessages.MeetingMgr_101);

		return buffer;
	}

	/**
	 * Return a unique conversation id based on the prefix 'CONV'.
	 */
	protected String createConversationId() {
		// The id is CONV followed by the id that MessageProcessor generates. createPlaceId uses
		// PLC in the same way.
		final StringBuilder convoId = new StringBuilder("CONV");
		convoId.append(MessageProcessor.generateUniqueID());
		return convoId.toString();
	}

	/**
	 * Return a unique placeId based on the prefix 'PLC'
	 */
	protected String createPlaceId() {
		StringBuilder placeId = new StringBuilder("PLC");
		placeId.append(MessageProcessor.generateUniqueID());
		return placeId.toString();
	}

	/**
	 * Post an ImTextConnectionClosed message for the meeting context.
	 *
	 * @param meetingCtx
	 * @param partnerId
	 * @param partnerContactId
	 */
	protected void sendImTextConnectionClosed(MeetingContext meetingCtx, String partnerId, String partnerContactId) {
		if (logger.isLoggable(Level.FINE)) {
			String statement = NLS.bind(LogMessages.MeetingMgr_104, partnerId, meetingCtx.getConversationId());
			logger.log(Level.FINE, statement);
		}

		final MessageEventContext ctx = meetingCtx.getMessageEventContext(
				MessageEventConstants.ImTextConnectionClosed, partnerId, false, null);

		MessageEventUtil.postMessageEvent(ctx);
	}

	/**
	 * Report a failed one to one open. For auto connect meetings an
	 * ImTextConnectionJoinFailed is posted instead of an
	 * ImTextConnectionOpenFailed.
	 *
	 * @param meetingCtx
	 * @param errorCode
	 *            the reason of the failure.
	 */
	protected void sendImTextConnectionOpenFailed(MeetingContext meetingCtx, String errorCode) {

		// For a rejoin or offline chat, failure -2147483642 with a partner whose status is 0 is
		// not reported.
		boolean notifyImTextConnectionOpenFailed = true;
		/* no failure is reported for a rejoin or offline chat with an offline partner */
		if (meetingCtx.rejoinInProgress() || meetingCtx.offlineMessage) {
			if (errorCode != null && errorCode.equals(String.valueOf(-2147483642))) {
				if (meetingCtx.getOneToOnePartner() != null && meetingCtx.getOneToOnePartner().getStatus() == 0) {
					notifyImTextConnectionOpenFailed = false;
					if (logger.isLoggable(Level.FINE)) {
						Object[] objs = new Object[] {meetingCtx.getConversationId(),meetingCtx.getOneToOnePartner().getId()};
						String txt = NLS.bind(LogMessages.MeetingMgr_131,objs);
						logger.log(Level.FINE,txt);
					}
				}
			}
		}

		// Auto connect opens never post ImTextConnectionOpenFailed. They post
		// ImTextConnectionJoinFailed and drop the context from the cache.
		if (meetingCtx.isAutoConnect()) {
			notifyImTextConnectionOpenFailed = false;
			if (logger.isLoggable(Level.FINE)) {
				String txt = NLS.bind(LogMessages.MeetingMgr_132, meetingCtx.getConversationId(), errorCode);
				logger.fine(txt);
			}
			final MessageEventContext evt = meetingCtx.getMessageEventContext(
							MessageEventConstants.ImTextConnectionJoinFailed,
							meetingCtx.getOneToOnePartnerId(), false, null);
			synchronized(meetingContexts) {
				meetingContexts.remove(meetingCtx.getConversationId());
			}
			MessageEventUtil.postMessageEvent(evt);
		}

		if (notifyImTextConnectionOpenFailed) {
			final String partnerId = meetingCtx.getOneToOnePartnerId();
			final MessageEventContext ctx = meetingCtx.getMessageEventContext(
					MessageEventConstants.ImTextConnectionOpenFailed, partnerId, false, null);
			if (errorCode != null) {
				ctx.setReason(errorCode);
			}
			ctx.setDisable(Boolean.TRUE);
			MessageEventUtil.postMessageEvent(ctx);
		}

		// This runs on every path, so a later failure for this context is no longer treated as
		// part of a rejoin.
		meetingCtx.clearRejoinInProgress();
	}

	/**
	 * ManyToMany chat closed.
	 *
	 * @param meetingCtx
	 */
	protected void sendManyToManyConnectionClosed(MeetingContext meetingCtx) {
		sendManyToManyConnectionClosed(meetingCtx, null);
	}

	/**
	 * ManyToMany chat closed, with an optional reason.
	 */
	protected void sendManyToManyConnectionClosed(MeetingContext meetingCtx, String reason) {
		if (logger.isLoggable(Level.FINE)) {
			String statement = NLS.bind(LogMessages.MeetingMgr_107, meetingCtx.getMeeting().getMeetingName());
			logger.log(Level.FINE, statement);
		}

		final MessageEventContext msgEventCtx = meetingCtx.getMessageEventContext(
				MessageEventConstants.ManyToManyTextConnectionClosed, null, false, null);
		if (reason != null) {
			msgEventCtx.setReason(reason);
		}
		MessageEventUtil.postMessageEvent(msgEventCtx);
	}

	/**
	 * Post an ImTextConnectionOpenSuccess message for an incoming message.
	 */
	protected void sendImTextConnectionOpenSuccess(MeetingContext meetingCtx, String partnerId) {
		if (logger.isLoggable(Level.FINE)) {
			String statement = NLS.bind(LogMessages.MeetingMgr_109, partnerId, meetingCtx.getConversationId());
			logger.log(Level.FINE, statement);
		}
		// The rejoin flag is cleared before posting, and the event is marked as caused by an
		// incoming message.
		meetingCtx.clearRejoinInProgress();
		MessageEventContext ctx = meetingCtx.getMessageEventContext(MessageEventConstants.ImTextConnectionOpenSuccess, partnerId, false, null);
		ctx.setIsIncomingMessage(Boolean.TRUE);
		MessageEventUtil.postMessageEvent(ctx);

	}

	/**
	 * For a given array of contact ids, return the equivalent array of
	 * {@link IPersonLogin} objects, requesting the default invitee
	 * capabilities.
	 *
	 * @param inviteeContactIds Array of contact IDs representing invitees.
	 * @param community The community from which the contact IDs were derived.
	 * @return Array of {@link IPersonLogin} objects representing the invitees.
	 */
	private IPersonLogin[] getInvitees(String[] inviteeContactIds, CommunityInternal community)
	{
		return getInvitees(inviteeContactIds, community, DEFAULT_INVITEE_CAPS, true);
	}

	/**
	 * For a given array of contact ids, return the equivalent array of
	 * {@link IPersonLogin} objects.
	 *
	 * @param inviteeContactIds Array of contact IDs representing invitees.
	 * @param community The community from which the contact IDs were derived.
	 * @param capsRequired capabilities to request.
	 * @param defaultMustBeValidated passed on to the person login lookup.
	 * @return Array of {@link IPersonLogin} objects representing the invitees.
	 */
	private IPersonLogin[] getInvitees(String[] inviteeContactIds, CommunityInternal community, String[] capsRequired, boolean defaultMustBeValidated)
	{
		// Null or empty ids give an empty array. Otherwise there is one login per id, in input
		// order.
		if (inviteeContactIds != null && inviteeContactIds.length > 0)
		{
			List loginList = new ArrayList(inviteeContactIds.length);
			for (int i = 0; i < inviteeContactIds.length; i++)
			{
				PersonInternal partner = PeopleUtil.getPerson(inviteeContactIds[i], community.getId());
				final IPersonLogin login = partner.getPersonLogin(capsRequired, defaultMustBeValidated);
				loginList.add(login);
			}

			return (IPersonLogin[]) loginList.toArray(
			        new IPersonLogin[loginList.size()]);
		}
		else
		{
			return new IPersonLogin[0];
		}
	}

	/**
	 * Registers the invitation handler of the community and, if meetings
	 * exist, schedules rejoining them.
	 */
	public void handleCommunityLoginEvent(final CommunityLoginEvent ev) {

		final Job job = new Job("registerInviteHandlerJob") {
			protected IStatus run(IProgressMonitor monitor) {
				registerInvitationHandler(ev.getCommunityId());
				return Status.OK_STATUS;
			}
		};
		job.setPriority(Job.SHORT);
		job.schedule();

		/**
		 * If meetings exist, rejoin them.
		 */
		synchronized (meetingContexts) {
			// A rejoin is scheduled when any context is cached, whatever its community;
			// rejoinStaleMeetings then filters by community.
			if (meetingContexts.size() > 0) {
				scheduleRejoinMeetingsJob(ev);
			}
		}
	}

	/**
	 * Schedule rejoining the meetings of the community after a configurable
	 * delay.
	 *
	 * @param ev
	 */
	private void scheduleRejoinMeetingsJob(final CommunityLoginEvent ev) {
		final Job job = new Job("rejoinMeetingsJob") {
			protected IStatus run(IProgressMonitor monitor) {
				rejoinStaleMeetings(ev.getCommunityId());
				return Status.OK_STATUS;
			}
		};
		job.setPriority(Job.SHORT);

		// The delay is 4000 ms by default, from the plug-in preference that RejoinMonitor also
		// uses.
		long delay = Platform.getPreferencesService().getLong(
								   "com.ibm.collaboration.realtime.rtcadapter",
										RtcAdapterPlugin.PREF_REJOIN_STALE_MTGS_DELAY, 4000, null);
		if (logger.isLoggable(Level.FINE)) {
			logger.fine(NLS.bind(LogMessages.rejoinMeetingsDelay,
					Long.valueOf(delay)));
		}

		job.schedule(delay);
	}

	/**
	 * Unregister the invitation handler and leave the meetings of the
	 * community.
	 */
	public void handleCommunityLogoutEvent(final CommunityLoginEvent ev)
	{
		final Job job = new Job("MeetingMgr logout job")
		{
			protected IStatus run(IProgressMonitor monitor)
			{
				// Unregistering comes before leaving. Any exception is logged at FINE, and the job
				// still reports OK.
				try
				{
					unregisterInvitationHandler(ev.getCommunityId());
					leaveStaleMeetings(ev.getCommunityId());
				}
				catch (Exception e)
				{
					logger.log(Level.FINE, "", e);
				}
				return Status.OK_STATUS;
			}
		};
		job.setPriority(Job.SHORT);
		job.schedule();
	}

	/**
	 * Rejoin the meetings of the community.
	 */
	private void rejoinStaleMeetings(String communityId) {
		if (logger.isLoggable(Level.FINE)) {
			logger.fine(NLS.bind(LogMessages.rejoiningStaleMeetings, communityId));
		}

		synchronized (meetingContexts) {
			// partners whose one to ones are already rejoined
			ArrayList partnerList = new ArrayList();

			@SuppressWarnings("unchecked")
			Collection<MeetingContext> allCtxs = ((HashMap<String, MeetingContext>) meetingContexts.clone()).values();

            for (MeetingContext mc : allCtxs) {
				if (logger.isLoggable(Level.FINE)) {
					String description = NLS.bind(LogMessages.checkingRejoinability,
						mc.getConversationId(),mc.getCommunityId());
					logger.fine(description);
				}

				try {

					// Contexts rejoined across a session, or without an RTC meeting, are skipped
					// and stay cached.
					if (mc.rejoinedAcrossSession || mc.getMeeting() == null) {
						if (logger.isLoggable(Level.FINE)) {
							if (mc.rejoinedAcrossSession) {
								String description = NLS.bind(LogMessages.notRejoiningAcrossSession,
									mc.getConversationId());
								logger.fine(description);
							}
							else {
								String description = NLS.bind(LogMessages.notRejoiningRtcMeetingIsNull,
									mc.getConversationId());
								logger.fine(description);
							}
						}
					}
					else {
						if (logger.isLoggable(Level.FINEST)) {
							String description = "The associated community IDs: " + CommunityUtil.getAssociatedCommunityIdList(communityId);
							logger.finest(description);

						}
						/**
						 * Only rejoin meetings of this community.
						 */
						String ctxCommId = mc.getCommunityId() ;
						if( ctxCommId.equals(communityId)) {

							String cId = mc.getConversationId();
							// The context is removed before the rejoin, which creates a new
							// context under the same id.
							meetingContexts.remove(cId);
							if (MeetingContext.TYPE_ONE_TO_ONE == mc.getMeetingType()) {

								final Person oneToOnePartner = mc.getOneToOnePartner() != null ? mc.getOneToOnePartner()
										: PeopleUtil.getPerson(mc.getOneToOnePartnerId(), ctxCommId);

								// rejoin only once per partner
								if (!partnerList.contains(oneToOnePartner)) {
									partnerList.add(oneToOnePartner);

									if (PeopleUtil.canAcceptChat(oneToOnePartner)) {
										if (logger.isLoggable(Level.FINE)) {
											String description = NLS.bind(
												LogMessages.automaticallyRejoiningChat,cId,oneToOnePartner.getDisplayName());
											logger.fine(description);
										}
										// Cause 2 makes the rejoin auto connect.
										rejoinOneToOne(cId, oneToOnePartner, null, TimeoutContext.CTX_REJOIN_CHAT);
									}
									else {
										if (logger.isLoggable(Level.FINE)) {
											logger.fine(LogMessages.MeetingMgr_115 + oneToOnePartner.getDisplayName());
										}

										// wait until the partner can accept a chat
										RejoinMonitor rm = new RejoinMonitor(cId, oneToOnePartner);

										rejoinMonitors.put(cId, rm);
										rm.registerMonitor();
										rm.checkPartnerStatus();

									}
								} else {
									if (logger.isLoggable(Level.FINE)) {
										String description = NLS.bind(LogMessages.notRejoiningPartnersListContains, oneToOnePartner.getId());
										logger.fine(description);
									}

									// make this conversation a side meeting of the rejoined one
									MeetingContext visibleCtx = findExistingOneToOne(oneToOnePartner);
									if (visibleCtx != null) {
										String sideMtgConvId = cId;
										visibleCtx.getSideMeetings().add(sideMtgConvId);
										saveMeetingContext(sideMtgConvId, visibleCtx);
										if (logger.isLoggable(Level.FINE)) {
											String description = NLS.bind(LogMessages.createdSideMtg, oneToOnePartner.getId());
											logger.fine(description);
										}
									}
								}
							} else if (MeetingContext.TYPE_ONE_TO_MANY == mc.getMeetingType()) {
								rejoinManyToMany(mc);
							}
						}
					}

				} catch (Throwable t) {
					// A failing context is logged, and the loop goes on with the rest.
					if (logger.isLoggable(Level.WARNING)) {
						logger.log(Level.WARNING, LogMessages.warn_exRemovingStaleMeeting, t);
					}
				}
			}
		}
	}

	/**
	 * Rejoin a many to many by its place id.
	 */
	private void rejoinManyToMany(MeetingContext meetingCtx) {
		// Without a place id or an RTC meeting, the many-to-many is not rejoined.
		final String placeId = meetingCtx.getPlaceId();

		if (placeId == null) {
			if (logger.isLoggable(Level.FINE)) {
				logger.fine(LogMessages.MeetingMgr_117);
			}
			return;
		}
		else if(meetingCtx.getMeeting() == null) {
			return;
		}

		final String meetingName = meetingCtx.getMeeting().getMeetingName();

		String statement = LogMessages.MeetingMgr_118 + placeId;
		if (logger.isLoggable(Level.FINE)) {
			logger.fine(statement);
		}

		String oldMeetingId = meetingCtx.getConversationId();
		CommunityInternal c = meetingCtx.getCommunity();
		// The new context reuses the conversation id, meeting name and initiator; the place id is
		// only used to join.
		this.rejoinManyToMany(placeId, c, meetingName, oldMeetingId, meetingCtx.getInitiator() );
	}

	/**
	 * Create a new meeting context for the conversation and join the many to
	 * many by its place id.
	 */
	private void rejoinManyToMany(String placeId, CommunityInternal community, String meetingName, String oldMeetingId, String initiator) {
		final Meeting rtcMeeting = createMeeting(community, meetingName);
		MeetingContext meetingCtx = createMeetingContext(oldMeetingId, rtcMeeting, community, true);
		meetingCtx.setIsVisible(true);

		meetingCtx.setInitiator(initiator);

		meetingCtx.setMeetingType(MeetingContext.TYPE_ONE_TO_MANY);

		meetingCtx.setTools(new String[] { "Chat" });

		meetingCtx.addChatListener();
		meetingCtx.joinMeetingById(placeId);

		sendManyToManyCreateSuccess(meetingCtx, false);
	}

	/**
	 * Replace the conversation's meeting context with a new one to one with
	 * the partner, buffer the message and join.
	 */
	private void rejoinOneToOne(String conversationId,
			                    final Person partner,
			                    final Object message,
			                    final int cause)
	{
		if (logger.isLoggable(Level.FINE)) {
			String msg = NLS.bind(LogMessages.MeetingMgr_120, conversationId, partner.getDisplayName());
			logger.log(Level.FINE, msg);
		}
		// Removing first matters, because createMeetingContext would otherwise return the old
		// context for the same id.
		synchronized(meetingContexts) {
			meetingContexts.remove(conversationId);
		}

		final CommunityInternal community = CommunityUtil.getCommunity(partner.getCommunityId());
		final MeetingContext meetingCtx = createNewOneToOneMeetingContext(conversationId, partner.getContactId(), community, null);

		meetingCtx.setIsVisible(true);

		if (message != null) {
			meetingCtx.bufferMessage(message);
		}

		/* Start a timeout in case we can't get the other user back */
		meetingCtx.startBufferTimer(this, TimeoutContext.CTX_REJOIN_CHAT);

		// The flag is set before the join so that sendImTextConnectionOpenFailed can suppress an
		// open failure during the rejoin.
		meetingCtx.setRejoinInProgress();

		/**
		 * Automatic rejoins are auto connect meetings.
		 */
		if (cause == TimeoutContext.CTX_REJOIN_CHAT || cause == TimeoutContext.CTX_REJOIN_CHAT_FROM_STATUS_MONITOR) {
			meetingCtx.setAutoConnect(true);
		}

		meetingCtx.joinMeeting();
	}

	/**
	 * Forget all the invitation managers.
	 *
	 * @param messageEvent
	 */
	public void handleResetUser(MessageEvent messageEvent) {
		// The managers are forgotten without being unregistered from their meeting services.
		communityInvitationMgrs.clear();
	}

	/**
	 * Leave every meeting of the community; invisible ones are also removed.
	 *
	 * @param communityId
	 */
	private void leaveStaleMeetings(String communityId) {
		// leave all open meetings
		synchronized (meetingContexts) {

			for (MeetingContext mc : new ArrayList<MeetingContext>(meetingContexts.values())) {
				if (mc.getCommunityId().equals(communityId) && mc.getMeeting() != null) {
					if (logger.isLoggable(Level.FINE)) {
						String statement = NLS.bind(LogMessages.MeetingMgr_122, communityId, mc.getConversationId());
						logger.log(Level.FINE, statement);
					}
					// This is cleared so that the next login's rejoinStaleMeetings does not skip
					// this context.
					mc.rejoinedAcrossSession = false;

					// Visible contexts are left but stay cached for the rejoin after login.
					// Invisible ones are left and removed.
					if (mc.isVisible()) {
						mc.leaveMeeting();
					} else {
							leaveAndRemoveMeeting(mc, true, null);
					}
				}
			}
		}
	}

	/**
	 * Terminate the rejoin monitor of the closed window's conversation, and drop its context.
	 *
	 * @param messageEvent
	 */
	public void handleImWindowClosed(MessageEvent messageEvent) {
		final String convoId = (String) messageEvent.getProperty("conversationID");
		if (convoId != null) {
			RejoinMonitor monitor = rejoinMonitors.get(convoId);
			// A monitor that has already scheduled its rejoin has removed itself, so closing the
			// window then stops nothing.
			if (monitor != null && monitor.conversationId.equals(convoId)) {
				monitor.terminateAndRemove();
				// its context, waiting for the partner, was never joined, so no leave removes it;
				// kept, the next login's rejoinStaleMeetings would rejoin the closed window's chat
				removeMeeting(convoId, true, null);
			}
		}
	}

	/**
	 * Mark the meeting ctx as visible and, for a one to one, enable or
	 * disable rich text.
	 *
	 * @param messageEvent
	 */
	public void handleImWindowOpened(MessageEvent messageEvent) {
		debugImWindowOpened(messageEvent);

		/**
		 * Get matching meeting context.
		 */
		String conversationID = (String) messageEvent.getProperty("conversationID");
		MeetingContext context = getMeetingContext(conversationID);
		if (context != null) {
			context.setIsVisible(true);

			if (MeetingContext.TYPE_ONE_TO_ONE == context.getMeetingType()) {
				String partnerId = (String) messageEvent.getProperty("partnerID");
				String partnerLoginID = (String) messageEvent.getProperty("partnerLoginID");

				// When the event has no login id, this falls back to the one-to-one participant's
				// contact id.
				if (partnerLoginID == null) {
					final MeetingParticipant p = context.getOneToOneParticipant();
					if (p != null) {
						partnerLoginID = p.getContactId();
					}
				}

				if (partnerLoginID != null) {
					boolean enable = false;
					final String msgSubTypeConfig = context.getChatAdapter().getLoginIdToMsgSubType().get(partnerLoginID);

					// the participant can receive HTML
					if ("html".equals(msgSubTypeConfig)) {
						enable = true;
					}
					// Rich text is explicitly enabled or disabled each time the window opens.
					context.getChatAdapter().sendEnableDisableRichText(partnerId, partnerLoginID, enable, false);
				}
			}
		}
		else {
			if (logger.isLoggable(Level.FINE)) {
				final String msg = NLS.bind(LogMessages.MeetingMgr_128, conversationID);
				logger.log(Level.FINE, msg);
			}
		}
	}

	/**
	 * Log the properties of a window opened event.
	 *
	 * @param imTextWindowOpened
	 */
	private void debugImWindowOpened(MessageEvent imTextWindowOpened) {
		if (logger.isLoggable(Level.FINER)) {
			String partnerID = (String) imTextWindowOpened.getProperty("partnerID");
			String conversationID = (String) imTextWindowOpened.getProperty("conversationID");
			String communityId = (String) imTextWindowOpened.getProperty("connectionUID");

			String statement = NLS.bind(LogMessages.debugImWindowOpened, new String[] { partnerID, conversationID, communityId });
			String logMsg = statement;
			logger.finer(logMsg);
		}
	}

	/**
	 * Watches the status of a partner and rejoins the one to one
	 * conversation once the partner can accept a chat.
	 */
	private class RejoinMonitor implements PropertyChangeListener {
		/**
		 * There is one monitor per conversation. It stays in rejoinMonitors until it schedules its
		 * rejoin or its window closes.
		 */
		String conversationId;
		Person partner;

		RejoinMonitor(String conversationId, Person partner) {
			this.conversationId = conversationId;
			this.partner = partner;
		}

		private boolean scheduledRejoinJob = false;
		private boolean monitorRegistered = false;

		public synchronized void registerMonitor() {
			// Adding the listener only once keeps a status change from triggering twice.
			if (!monitorRegistered) {
				monitorRegistered = true;
				partner.addPropertyChangeListener(this);
			}
		}

		/**
		 * Schedule the rejoin if the partner can accept a chat now.
		 */
		synchronized void checkPartnerStatus() {
			if (PeopleUtil.canAcceptChat(partner)) {
				scheduleRejoinMeetingJob();
			} else {
				if (logger.isLoggable(Level.FINE)) {
					String msg = NLS.bind(LogMessages.rejoinMonitorPartnerNotAvailForChat, partner.getId());
					logger.log(Level.FINE, msg);
				}
			}
		}

		@Override
		public void propertyChange(PropertyChangeEvent arg0) {
			// Only status changes are checked.
			if (arg0.getPropertyName().equals("status")) {
				checkPartnerStatus();
			}
		}

		/**
		 * Schedule a job that rejoins the one to one, unless a joined but
		 * invisible one to one with the partner exists, which is made visible
		 * instead. The monitor is removed afterwards.
		 */
		synchronized void scheduleRejoinMeetingJob(){
			// A monitor schedules at most one rejoin job.
			if (scheduledRejoinJob) {
				return;
			}

			final Job job = new Job("Rejoin meeting job") {
				protected IStatus run(IProgressMonitor monitor) {
					final MeetingContext visibleCtx = findExistingOneToOne(partner);
					// A joined but hidden one-to-one with the partner is shown instead of being
					// joined again.
					if (visibleCtx != null && visibleCtx.isJoined() && visibleCtx.isVisible() == false) {
						if (logger.isLoggable(Level.FINE)) {
							String msg = NLS.bind(LogMessages.rejoinMonitorNotRejoiningInvisibleMtg, partner.getId());
							logger.log(Level.FINE, msg);
						}

						visibleCtx.setIsVisible(true);
					}
					else {
						if (logger.isLoggable(Level.FINE)) {
							String msg = NLS.bind(LogMessages.rejoinMonitorRejoiningMtg, partner.getId());
							logger.log(Level.FINE, msg);
						}
						// Cause 3 makes the rejoin auto connect.
						rejoinOneToOne(conversationId, partner, null, TimeoutContext.CTX_REJOIN_CHAT_FROM_STATUS_MONITOR);
					}
					return Status.OK_STATUS;
				}};
				job.setPriority(Job.SHORT);
				if (logger.isLoggable(Level.FINE)) {
					final String msg = NLS.bind(LogMessages.MeetingMgr_130, partner.getContactId());
					logger.log(Level.FINE,msg);
				}

				final long delay = Platform.getPreferencesService().getLong(
						"com.ibm.collaboration.realtime.rtcadapter",
			                RtcAdapterPlugin.PREF_REJOIN_STALE_MTGS_DELAY,
			                4000, null);
				// The delay uses the same preference as the stale rejoin, 4000 ms by default.
				job.schedule(delay);
				scheduledRejoinJob = true;
				// The monitor stops listening as soon as the job is scheduled, so later status
				// changes do nothing.
				terminateAndRemove();
		}

		/**
		 * Stop listening to the partner and remove this monitor.
		 */
		void terminateAndRemove() {
			partner.removePropertyChangeListener(this);
			monitorRegistered = false;
			rejoinMonitors.remove(conversationId);
		}

	}

}
