/*
 * Translates HTTP chat commands from a web client into actions on meetings from a meeting service,
 * and turns meeting events back into messages or errors on the session queue. doGet reads the
 * second path token as the command and dispatches to a private handler; doPost delegates to it.
 * Incoming invitations reach invitationReceived only after an "init" request has registered this
 * object, and "init" also stores whether the client handles rich text. Each conversation is
 * tracked by a MeetingHandler in the shared meetings map, keyed by meeting id; entries are added
 * when a chat is started locally or an invitation arrives, and are removed by the handler's
 * destroy. The inner handler listens for chat, typing, invite response, participant and own-status
 * events, exchanges a one-byte rich text capability message with the partner, and can join several
 * text messages into one.
 */
package com.ibm.collaboration.realtime.webkit.http.server.session;

import com.ibm.collaboration.realtime.webkit.commands.ChatTypingCommand;
import com.ibm.collaboration.realtime.webkit.commands.EndChatCommand;
import com.ibm.collaboration.realtime.webkit.commands.JoinChatCommand;
import com.ibm.collaboration.realtime.webkit.commands.SametimeCommand;
import com.ibm.collaboration.realtime.webkit.commands.SametimeError;
import com.ibm.collaboration.realtime.webkit.commands.SendChatCommand;
import com.ibm.collaboration.realtime.webkit.commands.StartChatCommand;
import com.ibm.collaboration.realtime.webkit.http.server.service.meeting.ChatEvent;
import com.ibm.collaboration.realtime.webkit.http.server.service.meeting.ChatMessageListener;
import com.ibm.collaboration.realtime.webkit.http.server.service.meeting.ChatTool;
import com.ibm.collaboration.realtime.webkit.http.server.service.meeting.ChatTypingListener;
import com.ibm.collaboration.realtime.webkit.http.server.service.meeting.InvitationEvent;
import com.ibm.collaboration.realtime.webkit.http.server.service.meeting.InvitationHandler;
import com.ibm.collaboration.realtime.webkit.http.server.service.meeting.InviteResponseEvent;
import com.ibm.collaboration.realtime.webkit.http.server.service.meeting.InviteResponseListener;
import com.ibm.collaboration.realtime.webkit.http.server.service.meeting.Meeting;
import com.ibm.collaboration.realtime.webkit.http.server.service.meeting.MeetingService;
import com.ibm.collaboration.realtime.webkit.http.server.service.meeting.MyMeetingStatusEvent;
import com.ibm.collaboration.realtime.webkit.http.server.service.meeting.MyMeetingStatusListener;
import com.ibm.collaboration.realtime.webkit.http.server.service.meeting.ParticipantsEvent;
import com.ibm.collaboration.realtime.webkit.http.server.service.meeting.ParticipantsListener;
import com.ibm.collaboration.realtime.webkit.http.server.service.meeting.STChatTool;
import com.ibm.collaboration.realtime.webkit.http.servlets.ErrorResponse;
import com.ibm.collaboration.realtime.webkit.http.servlets.ResponseWriter;
import com.ibm.collaboration.realtime.webkit.http.servlets.ServletUtil;
import com.ibm.collaboration.realtime.webkit.http.session.InvalidEventListenerException;
import com.ibm.collaboration.realtime.webkit.http.session.UnsupportedMethodException;
import com.ibm.collaboration.realtime.webkit.message.ImRichTextMessage;
import com.ibm.collaboration.realtime.webkit.people.Person;
import com.ibm.collaboration.realtime.webkit.server.message.ImRichTextMessageImpl;
import com.ibm.collaboration.realtime.webkit.server.message.ImTextConnectionOpenedMessageImpl;
import com.ibm.collaboration.realtime.webkit.server.message.ImTextReceivedMessageImpl;
import com.ibm.collaboration.realtime.webkit.server.message.ImTextTypingMessageImpl;
import com.ibm.collaboration.realtime.webkit.server.message.ManyToManyInviteAcceptMessageImpl;
import com.ibm.collaboration.realtime.webkit.server.message.ManyToManyInviteMessageImpl;
import com.ibm.collaboration.realtime.webkit.server.message.ManyToManyTextConnectionClosedMessageImpl;
import com.ibm.collaboration.realtime.webkit.server.message.ManyToManyTextReceivedMessageImpl;
import com.ibm.collaboration.realtime.webkit.server.message.ManyToManyUserEnterExitMessageImpl;
import com.ibm.collaboration.realtime.webkit.server.people.PersonImpl;
import com.ibm.collaboration.realtime.webkit.server.people.PersonUtil;
import com.lotus.sametime.core.types.STId;
import com.lotus.sametime.core.types.STUser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Serves as the session's chat handler and, once registered, as the receiver of incoming
 * invitations; meetings, meetingService and canHandleRichText are shared by every MeetingHandler
 * created here.
 */
public class STChatHandler extends com.ibm.collaboration.realtime.webkit.http.session.ChatHandler implements
		InvitationHandler {

	private static final Logger logger = Logger.getLogger(STChatHandler.class
			.getName());

	/** Map of MeetingHandlers, where keys are meeting Ids **/
	protected Map<String, MeetingHandler> meetings;

	/** The underlying meeting service */
	protected MeetingService meetingService;

	/** Whether or not the user's client can handle rich text **/
	protected boolean canHandleRichText;

	/**
	 * Type and subtype strings matched against incoming data messages and used to build the
	 * outgoing rich text capability message.
	 */
	private static final String DATA_MESSAGE_TYPE = "data";
	private static final String ASDF_MESSAGE_TYPE = "asdf";
	private static final String COMMAND_MESSAGE_SUBTYPE = "command";
	private static final String RICH_TEXT_MESSAGE_SUBTYPE = "richtext";

	public STChatHandler() {
		super();
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(STChatHandler.class.getName(), "STChatHandler()");
		}
		// Wrapped as a synchronized map so each put from request handling and each remove in
		// destroy is atomic on its own; the initial capacity is 5.
		meetings = Collections.synchronizedMap(new HashMap<String, MeetingHandler>(5));
		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(STChatHandler.class.getName(), "STChatHandler()");
		}
	}

	@Override
	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException, UnsupportedMethodException {
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(STChatHandler.class.getName(),
					"doGet(request, response)");
		}

		// Token 1 is the command; fewer than two tokens, or none, produces an error response
		// written straight to the HTTP response rather than to the queue.
		String pathTokens[] = ServletUtil.getPathTokens(request);

		if (pathTokens == null || pathTokens.length < 2) {
			ResponseWriter.write(request, response, new ErrorResponse(
					"Invalid chat command"));
			return;
		}
		
		// Fetched lazily under a lock on this handler so that concurrent first requests fetch it
		// only once; while the lookup returns null it is retried on every request.
		synchronized (this) {
			if (meetingService == null) {
				meetingService = (MeetingService) SessionUtil
						.getSametimeService("meeting", session);
			}
		}

		String command = pathTokens[1];
		// "init" needs no conversation id. Boolean parsing makes "true" in any letter case true
		// and any other present value false, while an absent parameter keeps the previous setting.
		if (command.equals("init")) {
			String richTextStr = request.getParameter("richText");
			if (richTextStr != null) {
				canHandleRichText = new Boolean(richTextStr).booleanValue();
			}
			// After this call the meeting service delivers new invitations to invitationReceived.
			meetingService.registerInvitationHandler(this);
		} else {
			// Every command except "init" needs a non-empty conversationId, which is the key into
			// the meetings map.
			String conversationId = request.getParameter("conversationId");
			if (conversationId == null || conversationId.equals("")) {
				ResponseWriter.write(request, response, new ErrorResponse(
						"Invalid chat command"));
				return;
			}

			if (command.equals("start")) {
				String inviteList[] = request.getParameterValues("inviteList");
				String inviteTopic = request.getParameter("inviteTopic");

				// An empty invite list is reported through the session queue as a StartChatCommand
				// error carrying an empty list, not in the HTTP response.
				if (inviteList == null || inviteList.length == 0) {
					session
							.getQueue()
							.insertError(
									new StartChatCommand(conversationId,
											new ArrayList<String>()),
									new SametimeError("Empty chat invite list"));
					return;
				}

				handleStartChat(request, response, conversationId, inviteList,
						inviteTopic);
			} else if (command.equals("join")) {
				handleJoinChat(request, response, conversationId);
			} else if (command.equals("send")) {
				String text = request.getParameter("text");

				handleSendChat(request, response, conversationId, text);
			} else if (command.equals("end")) {
				handleEndChat(request, response, conversationId);
			} else if (command.equals("typing")) {
				String isTypingString = request.getParameter("isTyping");
				if (isTypingString == null || isTypingString.equals("")) {
					session.getQueue().insertError(
							new ChatTypingCommand(conversationId, null),
							new SametimeError("No typing status specified"));
					return;
				}

				// Parsed the same way as richText: "TRUE" gives true, and "yes" gives false.
				handleChatTyping(request, response, conversationId, new Boolean(isTypingString));
			}
		}

		// A command not matched above has no effect and writes nothing to the response.
		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(STChatHandler.class.getName(),
					"doGet(request, response)");
		}
	}

	/**
	 * Forwards the local typing state to the chat tool of the registered meeting; an unknown
	 * conversation id queues a typing error with a null state.
	 */
	private void handleChatTyping(HttpServletRequest request,
			HttpServletResponse response, String conversationId,
			Boolean isTyping) {
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(STChatHandler.class.getName(),
					"handleChatTyping(request, response, conversationId, isTyping)",
					new Object[]{conversationId, isTyping});
		}

		MeetingHandler handler = meetings.get(conversationId);

		if (handler != null) {
			if (isTyping.booleanValue()) {
				handler.getMeeting().getChatTool().startTyping();
			} else {
				handler.getMeeting().getChatTool().stopTyping();
			}
		} else {
			session
					.getQueue()
					.insertError(
							new ChatTypingCommand(conversationId, null),
							new SametimeError("Unable to find Chat Handler"));
		}

		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(
					STChatHandler.class.getName(),
					"handleChatTyping(request, response, conversationId, isTyping)",
					new Object[]{conversationId, isTyping});
		}
	}

	/**
	 * Works only for conversations already in the map, that is, ones created by handleStartChat or
	 * invitationReceived.
	 */
	private void handleJoinChat(HttpServletRequest request,
			HttpServletResponse response, String conversationId) {
		if (logger.isLoggable(Level.FINER)) {
			logger
					.entering(STChatHandler.class.getName(),
							"handleJoinChat(request, response, conversationId)",
							conversationId);
		}

		MeetingHandler handler = meetings.get(conversationId);

		if (handler != null) {
			handler.getMeeting().join();
		} else {
			session.getQueue().insertError(new JoinChatCommand(conversationId),
					new SametimeError("Unable to join chat"));
		}

		if (logger.isLoggable(Level.FINER)) {
			logger
					.exiting(
							STChatHandler.class.getName(),
							"handleJoinChat(request, response, conversationId)",
							conversationId);
		}
	}

	/**
	 * Leaves a joined meeting, or declines one whose invitation was never accepted, and then
	 * detaches the handler.
	 */
	private void handleEndChat(HttpServletRequest request,
			HttpServletResponse response, String conversationId) {
		if (logger.isLoggable(Level.FINER)) {
			logger
					.entering(STChatHandler.class.getName(),
							"handleEndChat(request, response, conversationId)",
							conversationId);
		}
		MeetingHandler handler = meetings.get(conversationId);

		if (handler != null) {
			Meeting meeting = handler.getMeeting();

			if (meeting.isJoined()) {
				meeting.leave();
			} else {
				meeting.decline();
			}

			// Removes the handler's listeners and its map entry, so later commands for this id
			// queue "Unable to end chat" errors.
			handler.destroy();
		} else {
			session.getQueue().insertError(new EndChatCommand(conversationId),
					new SametimeError("Unable to end chat"));
		}

		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(STChatHandler.class.getName(),
					"handleEndChat(request, response, conversationId)",
					conversationId);
		}
	}

	/**
	 * Null or empty text is dropped with no error queued; a send that fails later is reported
	 * through messageSendFailed.
	 */
	private void handleSendChat(HttpServletRequest request,
			HttpServletResponse response, String conversationId, String text) {
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(STChatHandler.class.getName(), "handleSendChat(request, response, conversationId, text)", new Object[] {conversationId, text});
		}
		if (text != null && !text.equals("")) {
			MeetingHandler handler = meetings.get(conversationId);

			if (handler != null) {
				handler.getMeeting().getChatTool().sendMessage(text);
			} else {
				session.getQueue().insertError(
						new SendChatCommand(conversationId, text),
						new SametimeError("Unable to send message"));
			}
		}

		if (logger.isLoggable(Level.FINER)) {
			logger
					.exiting(
							STChatHandler.class.getName(),
							"handleSendChat(request, response, conversationId, text)",
							new Object[] {conversationId, text});
		}
	}

	/**
	 * Creates a meeting whose id is the client's conversationId, so that later commands can find
	 * it. Without a topic the name defaults to "Chat with " followed by the local contact id.
	 */
	private void handleStartChat(HttpServletRequest request,
			HttpServletResponse response, String conversationId,
			String[] inviteList, String inviteTopic) {
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(STChatHandler.class.getName(),
					"handleStartChat(request, response, conversationId, partnerId)", new Object[] {conversationId, Arrays.asList(inviteList)});
		}

		Meeting meeting = meetingService
				.createMeeting(inviteTopic != null ? inviteTopic
						: "Chat with " + session.getLocalPerson().getContactId());
		// Must be set before the map put, because the map key is read back from the meeting.
		meeting.setMeetingId(conversationId);
		// Must precede the MeetingHandler constructor, which attaches its chat and typing
		// listeners only when a chat tool is already set.
		meeting.setChatTool(new STChatTool(meeting, session));
		// Outgoing handler: flagged one-on-one only for a single invitee, and not incoming. It
		// therefore listens for invite responses and, when one-on-one, sends the rich text byte
		// once a partner joins.
		MeetingHandler handler = new MeetingHandler(meeting,
				inviteList.length == 1, false);

		// Registered before join and invite, so the entry is already present when the handler
		// reacts to their events and, in destroy, removes it.
		meetings.put(meeting.getMeetingId(), handler);
		meeting.join();
		// With several invitees the meeting name is the invitation text; for example, ["a","b"]
		// yields two Person objects invited with the topic. A single invitee is invited with empty
		// text.
		if (inviteList.length != 1) {
			List<Person> persons = new ArrayList<Person>(inviteList.length);
			for (int i = 0; i < inviteList.length; ++i) {
				persons.add(getPerson(inviteList[i]));
			}
			meeting.inviteParticipants(persons
					.toArray(new Person[inviteList.length]), meeting
					.getMeetingName());
		} else {
			meeting.inviteParticipants(
					new Person[] { getPerson(inviteList[0]) }, "");
		}

		if (logger.isLoggable(Level.FINER)) {
			logger
					.exiting(
							STChatHandler.class.getName(),
							"handleStartChat(request, response, conversationId, partnerId)",
							new Object[] {conversationId, Arrays.asList(inviteList)});
		}
	}

	/**
	 * Looks the id up in the session person cache. On a miss it normalizes the id with
	 * PersonUtil.getContactId, builds an STUser that uses the result as both id and name with the
	 * other fields empty, and resolves it through PersonUtil.getPerson against the same cache.
	 */
	private Person getPerson(String personId) {
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(STChatHandler.class.getName(),
					"getPerson(personId)", personId);
		}

		Person person = session.getPersonCache().getPerson(personId);

		// If we don't have the person in cache we can still start the chat
		if (person == null) {
			personId = PersonUtil.getContactId(personId);
			person = PersonUtil.getPerson(session.getPersonCache(), new STUser (
					new STId(personId, ""), personId, ""), "st1750482576");
		}

		return person;
	}

	@Override
	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException, UnsupportedMethodException {
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(STChatHandler.class.getName(),
					"doPost(request, response)");
		}
		// POST and GET requests go through identical handling.
		doGet(request, response);
		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(STChatHandler.class.getName(),
					"doPost(request, response)");
		}
	}

	/**
	 * Handles an invitation from the meeting service. A sender whose status is -1 is added to the
	 * status watch list, and a handler flagged as incoming is registered. A one-to-one meeting is
	 * joined at once, while a many-to-many invitation is queued for the client to answer with
	 * "join" or "end". The method always returns true.
	 */
	public boolean invitationReceived(InvitationEvent event) {
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(STChatHandler.class.getName(),
					"invitationReceived(event)", event.getSender());
		}

		Meeting meeting = event.getMeeting();
		Person partner = event.getSender();
		if (partner.getStatus() == -1) {
			addPartnerToWatchList(partner);
		}
		// For an incoming one-to-one meeting the constructor sends the local rich text capability
		// byte straight away.
		MeetingHandler handler = new MeetingHandler(meeting, event.is1On1(),
				true);
		meetings.put(meeting.getMeetingId(), handler);
		if (event.is1On1()) {
			meeting.join();
		} else {
			session.getQueue().insertMessage(
					"mtmInviteMessage",
					new ManyToManyInviteMessageImpl("st1750482576",
							false, session.getLocalPerson(), partner, meeting
									.getMeetingId(), false, meeting
									.getMeetingName()));
		}

		return true;
	}

	/**
	 * Looks up the status update listener by name; if the factory throws, the error is logged at
	 * SEVERE, and if it returns null nothing is added. The partner must be a PersonImpl for the
	 * cast to succeed.
	 */
	private void addPartnerToWatchList(Person partner) {
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(STChatHandler.class.getName(),
					"addPartnerToWatchList(partner)");
		}
		try {
			StatusUpdateEventListener statusUpdateEventListener = (StatusUpdateEventListener) session
					.getSametimeEventListenerFactory()
					.getSametimeEventListener(
							"statusupdate.eventlistener",
							true);

			if (statusUpdateEventListener != null) {
				statusUpdateEventListener.addUserToWatchList(PersonUtil
						.getSTUser((PersonImpl) partner));
			}
		} catch (InvalidEventListenerException e) {
			if (logger.isLoggable(Level.SEVERE)) {
				logger.log(Level.SEVERE, "Unable to find StatusUpdateEventListener", e);
			}
		}
		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(STChatHandler.class.getName(),
					"addPartnerToWatchList(partner)");
		}
	}

	/** Handles events for a meeting */
	class MeetingHandler implements ChatMessageListener, ChatTypingListener,
			InviteResponseListener, ParticipantsListener,
			MyMeetingStatusListener {
		/**
		 * Handles every event for one meeting and pushes the results onto the session queue.
		 */
		private Meeting meeting;

		/**
		 * Chooses between the one-to-one message types and the many-to-many message types for
		 * everything queued here.
		 */
		private boolean is1On1;
		/**
		 * True for meetings created from an invitation; it decides which side sends the rich text
		 * byte first, and invite responses are listened to only when it is false.
		 */
		private boolean isIncomingMeeting;

		/** Set in messageReceived when the partner reports its rich text support */
		private ImRichTextMessage richTextMsg;

		/**
		 * Ensures the capability message is forwarded to the client at most once per meeting.
		 */
		private boolean richTextMsgSent;

		/**
		 * Non-null only between a begin command and an end command; while it is set, plain text is
		 * appended here instead of being queued.
		 */
		private StringBuffer msgBuffer;

		/**
		 * Incoming meetings skip the invite response listener because they did not send any
		 * invitations. Outgoing one-to-one meetings send the capability byte later, in
		 * participantsJoined, and many-to-many meetings never send it.
		 */
		public MeetingHandler(Meeting meeting, boolean is1On1,
				boolean isIncomingMeeting) {
			if (logger.isLoggable(Level.FINER)) {
				logger.entering(MeetingHandler.class.getName(),
						"MeetingHandler(meeting, is1On1)", new Object[] { meeting,
								Boolean.valueOf(is1On1) });
			}

			this.meeting = meeting;
			this.is1On1 = is1On1;
			this.isIncomingMeeting = isIncomingMeeting;
			ChatTool chatTool = meeting.getChatTool();
			if (chatTool != null) {
				chatTool.addChatMessageListener(this);
				chatTool.addChatTypingListener(this);
			}
			if (!isIncomingMeeting) {
				meeting.addInviteResponseListener(this);
			}
			meeting.addParticipantsListener(this);
			meeting.addMyStatusListener(this);
			if (isIncomingMeeting && is1On1) {
				// Needs a chat tool on the meeting, since sendRichTextMessage dereferences it.
				sendRichTextMessage();
			}
			if (logger.isLoggable(Level.FINER)) {
				logger.exiting(MeetingHandler.class.getName(),
						"MeetingHandler(meeting, is1On1)", new Object[] { meeting,
								Boolean.valueOf(is1On1) });
			}
		}

		/**
		 * Dispatches on type and subtype: plain text is sanitized and queued or buffered, data
		 * messages carry rich text capability or buffering commands, and anything else is ignored.
		 */
		public void messageReceived(ChatEvent e) {
			if (logger.isLoggable(Level.FINER)) {
				logger.entering(MeetingHandler.class.getName(),
						"messageReceived(e)", e.getPartner());
			}
			// The sender's echo of its own message is dropped only in many-to-many meetings; in
			// one-to-one meetings it goes through.
			if (e.getPartner().equals(session.getLocalPerson()) && !is1On1) {
				// ignore our own messages in a many-to-many conversation
			} else {
				String msgType = e.getMessageType();
				String msgSubType = e.getMessageSubtype();

				// Clients without rich text get fully escaped text; otherwise only active content
				// is filtered out.
				if (msgType.equals("text")
						&& msgSubType.equals("plain")) {
					String msgText = e.getMessageString();

					if (canHandleRichText == false) {
						msgText = HTMLUtil.escapeText(msgText);
					} else {
						msgText = HTMLUtil.filterActiveContent(msgText);
					}

					// When not buffering, the text is queued at once, using the message type that
					// matches the meeting kind.
					if (msgBuffer == null) {
						if (is1On1) {
							session.getQueue().insertMessage(
									"chatReceive",
									new ImTextReceivedMessageImpl("st1750482576", session
											.getLocalPerson(), e.getPartner(),
											msgText, meeting
											.getMeetingId()));
						} else {
							// we're in a many-to-many conversation
							session
									.getQueue()
									.insertMessage(
											"mtmTextReceivedMessage",
											new ManyToManyTextReceivedMessageImpl(
													"st1750482576",
													false,
													session.getLocalPerson(),
													e.getPartner(),
													meeting.getMeetingId(),
													false, msgText));
						}
					} else {
						msgBuffer.append(msgText);
					}
					// Covers incoming one-to-one meetings, where the partner's capability is
					// stored but not forwarded at once: it goes to the client right after the
					// first plain text that follows.
					if (is1On1 && richTextMsg != null && !richTextMsgSent) {
						// send rich text info down, see if the user
						// understands said rich text
						session.getQueue().insertMessage("richText", richTextMsg);
						richTextMsgSent = true;
					}
				} else if (msgType.equals(DATA_MESSAGE_TYPE)) {
					// Only the rich text subtype with at least one byte, and the command subtype
					// with exactly one byte, are acted on.
					byte[] msgBytes = e.getMessageBytes();

					if (msgSubType.equals(RICH_TEXT_MESSAGE_SUBTYPE) && msgBytes.length > 0) {
						// The first byte sets the partner's capability: -18 builds a message
						// flagged true and -33 one flagged false, while any other value leaves the
						// previous richTextMsg in place.
						if (msgBytes[0] == -18) {
							// -18 is ee in hexadecimal
							richTextMsg = new ImRichTextMessageImpl("st1750482576",
									session.getLocalPerson(),
									e.getPartner(), meeting.getMeetingId(),
									true);
						} else if (msgBytes[0] == -33) {
							// -33 is df in hexadecimal
							richTextMsg = new ImRichTextMessageImpl("st1750482576",
									session.getLocalPerson(),
									e.getPartner(), meeting.getMeetingId(),
									false);
						}
						// Outgoing meetings forward the capability as soon as it arrives.
						if (richTextMsg != null && !isIncomingMeeting
								&& !richTextMsgSent) {
							session.getQueue().insertMessage("richText", richTextMsg);
							richTextMsgSent = true;
						}
					} else if (msgSubType.equals(COMMAND_MESSAGE_SUBTYPE)
							&& msgBytes.length == 1) {
						// -34 starts a new buffer and discards any unfinished one; -126 flushes
						// only while buffering, and the joined text is always queued as a
						// one-to-one received message.
						if (msgBytes[0] == -34) {
							// start concatenating messages to one message
							msgBuffer = new StringBuffer();
						} else if (msgBytes[0] == -126 && msgBuffer != null) {
							// end concatenating messages to one message
							session.getQueue().insertMessage(
									"chatReceive",
									new ImTextReceivedMessageImpl("st1750482576",
											session.getLocalPerson(),
											e.getPartner(), msgBuffer.toString(),
											meeting.getMeetingId()));
							// Resetting ends buffering, so later plain text is queued directly
							// again.
							msgBuffer = null;
						}
					}
				}
			}
			if (logger.isLoggable(Level.FINER)) {
				logger.exiting(MeetingHandler.class.getName(),
						"messageReceived(e)", e.getPartner());
			}
		}

		/**
		 * Queues the failed text with the meeting id as a SendChatCommand error so the client can
		 * match it to its send request.
		 */
		public void messageSendFailed(ChatEvent e) {
			if (logger.isLoggable(Level.FINER)) {
				logger.entering(MeetingHandler.class.getName(),
						"messageSendFailed(e)", e.getPartner());
			}

			session.getQueue().insertError(
					new SendChatCommand(meeting.getMeetingId(), e
							.getMessageString()),
					new SametimeError("Unable to send message."));

			if (logger.isLoggable(Level.FINER)) {
				logger.exiting(MeetingHandler.class.getName(),
						"messageSendFailed(e)", e.getPartner());
			}
		}

		/**
		 * Nothing is queued for a successful send; only tracing happens.
		 */
		public void messageSent(ChatEvent e) {
			if (logger.isLoggable(Level.FINER)) {
				logger.entering(MeetingHandler.class.getName(),
						"messageSent(e)", e.getPartner());
			}

			if (logger.isLoggable(Level.FINER)) {
				logger.exiting(MeetingHandler.class.getName(),
						"messageSent(e)", e.getPartner());
			}
		}

		/**
		 * Relays the partner's typing start to the client for both kinds of meeting.
		 */
		public void startedTyping(ChatEvent e) {
			if (logger.isLoggable(Level.FINER)) {
				logger.entering(MeetingHandler.class.getName(),
						"startedTyping(e)", e.getPartner());
			}

			session.getQueue().insertMessage(
					"textTyping",
					new ImTextTypingMessageImpl("st1750482576",
							session.getLocalPerson(), e.getPartner(), meeting
									.getMeetingId(), true));

			if (logger.isLoggable(Level.FINER)) {
				logger.exiting(MeetingHandler.class.getName(),
						"startedTyping(e)", e.getPartner());
			}
		}

		/**
		 * Relays the partner's typing stop, flagged false, to the client.
		 */
		public void stoppedTyping(ChatEvent e) {
			if (logger.isLoggable(Level.FINER)) {
				logger.entering(MeetingHandler.class.getName(),
						"stoppedTyping(e)", e.getPartner());
			}

			session.getQueue().insertMessage(
					"textTyping",
					new ImTextTypingMessageImpl("st1750482576",
							session.getLocalPerson(), e.getPartner(), meeting
									.getMeetingId(), false));

			if (logger.isLoggable(Level.FINER)) {
				logger.exiting(MeetingHandler.class.getName(),
						"stoppedTyping(e)", e.getPartner());
			}
		}

		/**
		 * @return Returns the is1On1.
		 */
		public boolean is1On1() {
			return is1On1;
		}

		/**
		 * @return Returns the meeting.
		 */
		public Meeting getMeeting() {
			return meeting;
		}

		/**
		 * Tells the chat partner whether rich text can be handled.
		 */
		private void sendRichTextMessage() {
			if (logger.isLoggable(Level.FINER)) {
				logger.entering(MeetingHandler.class.getName(),
						"sendRichTextMessage()");
			}
			if (canHandleRichText) {
				meeting.getChatTool().sendMessage(DATA_MESSAGE_TYPE,
						RICH_TEXT_MESSAGE_SUBTYPE, new byte[] { -18 });
			} else {
				meeting.getChatTool().sendMessage(DATA_MESSAGE_TYPE,
						RICH_TEXT_MESSAGE_SUBTYPE, new byte[] { -33 });
			}
			if (logger.isLoggable(Level.FINER)) {
				logger.exiting(MeetingHandler.class.getName(),
						"sendRichTextMessage()");
			}
		}

		/**
		 * Only many-to-many acceptances are queued; a one-to-one acceptance shows up through
		 * participantsJoined instead.
		 */
		public void invitationAccepted(InviteResponseEvent e) {
			if (logger.isLoggable(Level.FINER)) {
				logger.entering(MeetingHandler.class.getName(),
						"invitationAccepted(e)", e);
			}
			if (!this.is1On1) {
				session.getQueue().insertMessage(
						"mtmInviteAcceptMessage",
						new ManyToManyInviteAcceptMessageImpl("st1750482576",
								false, session
								.getLocalPerson(), e.getInvitee(), meeting
								.getMeetingId(), false));
			}
			if (logger.isLoggable(Level.FINER)) {
				logger.exiting(MeetingHandler.class.getName(),
						"invitationAccepted(e)", e);
			}
		}

		/**
		 * Only many-to-many declines are queued, under the decline key.
		 */
		public void invitationDeclined(InviteResponseEvent e) {
			if (logger.isLoggable(Level.FINER)) {
				logger.entering(MeetingHandler.class.getName(),
						"invitationDeclined(e)", e);
			}
			if (!this.is1On1) {
				session
						.getQueue()
						.insertMessage(
								"mtmInviteDeclineMessage",
								new ManyToManyInviteAcceptMessageImpl("st1750482576",
										false, session
										.getLocalPerson(), e.getInvitee(),
										meeting.getMeetingId(), false));
			}
			if (logger.isLoggable(Level.FINER)) {
				logger.exiting(MeetingHandler.class.getName(),
						"invitationDeclined(e)", e);
			}
		}

		/**
		 * Reported as a StartChatCommand error naming the invitee, with the service's reason, so
		 * the client can match it to its start request. A one-to-one meeting is torn down because
		 * it has no other partner, while a many-to-many meeting stays up for the remaining
		 * invitees.
		 */
		public void invitationFailed(InviteResponseEvent e) {
			if (logger.isLoggable(Level.FINER)) {
				logger.entering(MeetingHandler.class.getName(),
						"invitationFailed(e)", e);
			}
			List<String> inviteList = new ArrayList<String>(1);
			inviteList.add(e.getInvitee().getId());
			SametimeCommand startChatCommand = new StartChatCommand(meeting
					.getMeetingId(), inviteList);

			session.getQueue().insertError(startChatCommand,
					new SametimeError("Unable to open im connection", e
							.getReason()));

			if (this.is1On1) {
				this.destroy();
			}
			if (logger.isLoggable(Level.FINER)) {
				logger.exiting(MeetingHandler.class.getName(),
						"invitationFailed(e)", e);
			}
		}

		/**
		 * Adds status -1 participants to the watch list. A one-to-one event with exactly one
		 * participant who is not the local person opens the text connection, and an outgoing
		 * meeting then sends its capability byte. In many-to-many meetings each non-local
		 * participant gets an enter message, so [local, A, B] queues two messages.
		 */
		public void participantsJoined(ParticipantsEvent e) {
			if (logger.isLoggable(Level.FINER)) {
				logger.entering(MeetingHandler.class.getName(),
						"participantsJoined(e)", e);
			}

			/* watch for new users */
			Person[] participants = e.getParticipants();
			for (int i = 0; i < participants.length; i++) {
				if (participants[i].getStatus() == -1) {
					addPartnerToWatchList(participants[i]);
				}
			}

			if (this.is1On1 && participants.length == 1
					&& participants[0] != session.getLocalPerson()) {
				session.getQueue().insertMessage(
						"textConnectionOpened",
						new ImTextConnectionOpenedMessageImpl("st1750482576",
								session.getLocalPerson(),
								participants[0], meeting.getMeetingId()));
				if (!isIncomingMeeting) {
					sendRichTextMessage();
				}
			} else if (!this.is1On1 && participants.length >= 1) {
				for (int i = 0; i < participants.length; i++) {
					if (participants[i] != session.getLocalPerson()) {
						session.getQueue().insertMessage(
								"mtmUserEnterExitMessage",
								new ManyToManyUserEnterExitMessageImpl("st1750482576",
										false, session
										.getLocalPerson(), participants[i],
										meeting.getMeetingId(), false, true));
					}
				}
			}
			if (logger.isLoggable(Level.FINER)) {
				logger.exiting(MeetingHandler.class.getName(),
						"participantsJoined(e)", e);
			}
		}

		/**
		 * In many-to-many meetings an exit message is queued for each non-local participant. In
		 * one-to-one meetings the first participant must exist: a closed message is queued when
		 * that participant is not the local person, and the handler is destroyed in either case.
		 */
		public void participantsLeft(ParticipantsEvent e) {
			if (logger.isLoggable(Level.FINER)) {
				logger.entering(MeetingHandler.class.getName(),
						"participantsLeft(e)", e);
			}
			if (!this.is1On1) {
				Person[] participants = e.getParticipants();
				for (int i = 0; i < participants.length; i++) {
					if (participants[i] != session.getLocalPerson()) {
						session
								.getQueue()
								.insertMessage(
										"mtmUserEnterExitMessage",
										new ManyToManyUserEnterExitMessageImpl(
												"st1750482576", false,
												session.getLocalPerson(),
												participants[i],
												meeting.getMeetingId(), false,
												false));
					}
				}
			} else {
		        if (e.getParticipants()[0] != session.getLocalPerson()) {
		            session.getQueue().insertMessage(
		                "textConnectionClosed",
		                new ImTextConnectionOpenedMessageImpl("st1750482576",
		                                                      session.getLocalPerson(),
		                                                      e.getParticipants()[0],
		                                                      meeting.getMeetingId()));
				}
				this.destroy();
			}
			if (logger.isLoggable(Level.FINER)) {
				logger.exiting(MeetingHandler.class.getName(),
						"participantsLeft(e)", e);
			}
		}

		/**
		 * A failed join queues a JoinChatCommand error and detaches the handler, so the
		 * conversation id is no longer known.
		 */
		public void joinFailed(MyMeetingStatusEvent e) {
			if (logger.isLoggable(Level.FINER)) {
				logger.entering(MeetingHandler.class.getName(),
						"joinFailed(e)", e);
			}
			SametimeCommand cmd = new JoinChatCommand(meeting.getMeetingId());
			session.getQueue().insertError(cmd,
					new SametimeError("Unable to join chat"));
			this.destroy();
			if (logger.isLoggable(Level.FINER)) {
				logger.exiting(MeetingHandler.class.getName(),
						"joinFailed(e)", e);
			}
		}

		/**
		 * Only incoming many-to-many meetings queue enter messages: first for the local user and
		 * then for each partner not equal to the local person. Other meetings learn of
		 * participants through participantsJoined.
		 */
		public void joined(MyMeetingStatusEvent e) {
			if (logger.isLoggable(Level.FINER)) {
				logger.entering(MeetingHandler.class.getName(),
						"joined(e)", e);
			}
			
			if (this.isIncomingMeeting && !this.is1On1) {
				session.getQueue().insertMessage(
						"mtmUserEnterExitMessage",
						new ManyToManyUserEnterExitMessageImpl("st1750482576",
								false, session
								.getLocalPerson(), session.getLocalPerson(),
								meeting.getMeetingId(), false, true));
				Person[] partners = meeting.getPartners();
				for (int i = 0; i < partners.length; i++) {
					if (!partners[i].equals(session.getLocalPerson())) {
						session
						.getQueue()
						.insertMessage("mtmUserEnterExitMessage",
								new ManyToManyUserEnterExitMessageImpl(
										"st1750482576",
										false,
										session.getLocalPerson(),
										partners[i],
										meeting.getMeetingId(),
										false,
										true));
					}
				}
			}
			if (logger.isLoggable(Level.FINER)) {
				logger.exiting(MeetingHandler.class.getName(),
						"joined(e)", e);
			}
		}

		/**
		 * Queues a closed message that names the local user, with the type matching the meeting
		 * kind; the handler stays registered until destroy runs elsewhere.
		 */
		public void left(MyMeetingStatusEvent e) {
			if (logger.isLoggable(Level.FINER)) {
				logger.entering(MeetingHandler.class.getName(),
						"left(e)", e);
			}
			
			if (this.is1On1) {
		        session.getQueue().insertMessage(
		                "textConnectionClosed", 
		                new ImTextConnectionOpenedMessageImpl("st1750482576", 
		                                                      session.getLocalPerson(), 
		                                                      session.getLocalPerson(), 
		                                                      meeting.getMeetingId()));
			} else {
				session.getQueue().insertMessage(
						"mtmTextConnectionClosed",
						new ManyToManyTextConnectionClosedMessageImpl("st1750482576",
						false, session.getLocalPerson(),
						session.getLocalPerson(),
						meeting.getMeetingId(),
						false));
			}
			if (logger.isLoggable(Level.FINER)) {
				logger.exiting(MeetingHandler.class.getName(),
						"left(e)", e);
			}
		}

		/**
		 * Required by the status listener interface; nothing is done for these events.
		 */
		public void sessionCreated(MyMeetingStatusEvent e) {
		}

		public void upgradedToNWay(MyMeetingStatusEvent e) {
		}

		/**
		 * Undoes the constructor's registrations, including the invite response listener only for
		 * outgoing meetings, and drops the map entry under the meeting id. It does not leave or
		 * decline the meeting; callers such as handleEndChat do that first.
		 */
		private void destroy() {
			if (logger.isLoggable(Level.FINER)) {
				logger.entering(MeetingHandler.class.getName(), "destroy()");
			}

			ChatTool chatTool = meeting.getChatTool();
			if (chatTool != null) {
				chatTool.removeChatMessageListener(this);
				chatTool.removeChatTypingListener(this);
			}

			if (!isIncomingMeeting) {
				meeting.removeInviteResponseListener(this);
			}
			meeting.removeMyStatusListener(this);
			meeting.removeParticipantsListener(this);
			meetings.remove(meeting.getMeetingId());

			if (logger.isLoggable(Level.FINER)) {
				logger.exiting(MeetingHandler.class.getName(), "destroy()");
			}
		}
	}
}
