/*
 * Connects the Sametime instant-messaging service to a web session's message queue.
 * setSametimeSession must run first to supply the session and its chat mutex. startListening then
 * reads the rich-text setting from JSON, registers with the IM service and receives imReceived for
 * each incoming IM; imCreated adds handlers for IMs whose conversation id the caller supplies.
 * Each IM gets an ImHandler, mapped by conversation id, that turns the partner's text, typing and
 * binary data events into chatReceive, textTyping and richText queue messages and tells the
 * partner whether this side can show rich text. Handlers leave the map when their IM closes or
 * fails to open, are re-keyed by imIdChanged, and are all dropped by stopListening after it closes
 * every IM.
 */
package com.ibm.collaboration.realtime.webkit.http.server.session;

import com.ibm.collaboration.realtime.webkit.SametimeException;
import com.ibm.collaboration.realtime.webkit.commands.MalformedJSONMessageException;
import com.ibm.collaboration.realtime.webkit.http.session.InvalidCommandException;
import com.ibm.collaboration.realtime.webkit.http.session.InvalidEventListenerException;
import com.ibm.collaboration.realtime.webkit.http.session.SametimeSession;
import com.ibm.collaboration.realtime.webkit.message.ImRichTextMessage;
import com.ibm.collaboration.realtime.webkit.people.Person;
import com.ibm.collaboration.realtime.webkit.server.message.ImRichTextMessageImpl;
import com.ibm.collaboration.realtime.webkit.server.message.ImTextReceivedMessageImpl;
import com.ibm.collaboration.realtime.webkit.server.message.ImTextTypingMessageImpl;
import com.ibm.collaboration.realtime.webkit.server.people.PersonUtil;
import com.ibm.json.java.JSONArtifact;
import com.ibm.json.java.JSONObject;
import com.lotus.sametime.core.comparch.STSession;
import com.lotus.sametime.core.types.STUser;
import com.lotus.sametime.im.Im;
import com.lotus.sametime.im.ImEvent;
import com.lotus.sametime.im.ImListener;
import com.lotus.sametime.im.ImServiceListener;
import com.lotus.sametime.im.InstantMessagingService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ChatReceiveEventListener extends AbstractEventListener
		implements ImServiceListener {

	private static final Logger logger = Logger
			.getLogger(ChatReceiveEventListener.class.getName());

	/**
	 * Lock object looked up for this session through SessionUtil.getChatMutex; imReceived and
	 * stopListening hold it while touching imHandlers. It is null until setSametimeSession runs,
	 * and synchronizing on null throws NullPointerException, so that call must come before either
	 * method.
	 */
	private Object chatMutex;

	private InstantMessagingService imService;

	/**
	 * Chooses both the capability flag sent to partners and how received text is filtered; stays
	 * false until startListening finds a canHandleRichText entry.
	 */
	private boolean canHandleRichText;

	// List of protocol strings
	public static final int BINARY_DATA_TYPE = 0x6a37;

	/**
	 * Together with BINARY_DATA_TYPE, marks IM data that carries the type, subtype and payload
	 * layout built by sendDataMessage.
	 */
	public static final int BINARY_DATA_SUBTYPE = 0x00;

	/**
	 * First UTF string of a binary packet; dataReceived acts only on packets of this type.
	 */
	public static final String DATA_MESSAGE_TYPE = "data";

	public static final String ASDF_MESSAGE_TYPE = "asdf";

	/**
	 * Subtype whose single payload byte marks the start or end of buffered text.
	 */
	public static final String COMMAND_MESSAGE_SUBTYPE = "command";

	// For simple text
	public static final int TYPING_DATA_TYPE = 0x01;

	/**
	 * Subtypes of TYPING_DATA_TYPE data; each becomes a textTyping queue message, true for start
	 * and false for stop.
	 */
	public static final int START_TYPING_DATA_SUBTYPE = 0x00;

	public static final int STOP_TYPING_DATA_SUBTYPE = 0x01;

	/**
	 * Subtype whose first payload byte is the partner's rich-text capability flag.
	 */
	public static final String RICH_TEXT_MESSAGE_SUBTYPE = "richtext";

	/**
	 * One handler per tracked IM, keyed by the id from imReceived, imCreated or imIdChanged.
	 */
	private Map<String, ImHandler> imHandlers;

	public ChatReceiveEventListener() {

		super();
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(ChatReceiveEventListener.class.getName(),
					"ChatReceiveEventListener()"); //$NON-NLS-1$
		}

		imHandlers = new HashMap<String, ImHandler>(5);

		canHandleRichText = false;

		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(ChatReceiveEventListener.class.getName(),
					"ChatReceiveEventListener()"); //$NON-NLS-1$
		}
	}

	/**
	 * Start listening for incoming IMs.
	 * 
	 * @param json
	 *            JSON data including the set up: can handle rich text or not.
	 * @throws MalformedJSONMessageException
	 *             Indicates that the message JSON contains some values that are
	 *             invalid.
	 */
	public void startListening(JSONArtifact json)
			throws MalformedJSONMessageException, SametimeException {

		if (logger.isLoggable(Level.FINER)) {
			logger.entering(ChatReceiveEventListener.class.getName(),
					"startListening(json) User = " + session.getLocalPerson());
		}

		synchronized (this) {

			// Repeat calls while listening do nothing and do not even check the JSON, so the
			// rich-text setting can change only after stopListening.
			if (!isListening) {

				// Get the JSON configuration data
				if (!(json instanceof JSONObject)) {
					throw new MalformedJSONMessageException(
							"Invalid JSON configuration data");
				}

				// An absent key keeps the earlier value, so a restart without it reuses the
				// previous setting; a non-Boolean value fails the cast with ClassCastException.
				if (((JSONObject) json).get("canHandleRichText") != null) {
					canHandleRichText = (Boolean) ((JSONObject) json)
							.get("canHandleRichText");
				}

				STSession stSession = SessionUtil.getSTSession(session);

				// Get the Im Service
				imService = (InstantMessagingService) stSession
						.getCompApi("com.lotus.sametime.im.ImComp");

				// Register the plain text IM type
				int returnCode = imService.registerImType(1);
				// A failed registration is only logged; listening still starts.
				if (returnCode != 0) {
					if (logger.isLoggable(Level.SEVERE)) {
						logger.severe("Unable to register IM Type = 1");
					}
				}

				// Add ourself as a listener for incoming messages
				imService.addImServiceListener(this);

				isListening = true;
			}
		}

		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(ChatReceiveEventListener.class.getName(),
					"startListening(json) User = " + session.getLocalPerson());
		}
	}

	/**
	 * Stop listening for incoming IMs and close all open ones.
	 */
	public void stopListening() {

		if (logger.isLoggable(Level.FINER)) {
			logger.entering(ChatReceiveEventListener.class.getName(),
					"stopListening() User = " + session.getLocalPerson());
		}

		synchronized (this) {

			// Calling this when not listening does nothing.
			if (isListening) {

				// Every open IM is closed and the map is cleared, so a later startListening begins
				// with no handlers. A copy is walked, as closing an IM removes its handler.
				synchronized (chatMutex) {
					Iterator<ImHandler> iter = new HashMap<String, ImHandler>(imHandlers).values().iterator();

					while (iter.hasNext()) {

						ImHandler imHandler = iter.next();
						imHandler.getIm().close(3);
					}

					// Anything still mapped after the closes is dropped here.
					imHandlers.clear();
				}

				// Remove ourself as a listener
				imService.removeImServiceListener(this);

				isListening = false;
			}
		}

		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(ChatReceiveEventListener.class.getName(),
					"stopListening() User = " + session.getLocalPerson());
		}
	}

	public void imReceived(ImEvent evt) {

		if (logger.isLoggable(Level.FINER)) {
			logger.entering(ChatReceiveEventListener.class.getName(),
					"imReceived(evt) User = " + session.getLocalPerson());
		}

		// Creating the handler and notifying the chat handler happen under the same lock
		// stopListening holds while closing IMs.
		synchronized (chatMutex) {

			Im im = evt.getIm();
			// Each incoming IM gets a fresh random id, so two IMs from the same partner are
			// tracked separately.
			String conversationId = UUID.randomUUID().toString();
			STUser partner = im.getPartner();
			Person person = PersonUtil.getPerson(session.getPersonCache(),
					partner, "st1750482576");

			if (logger.isLoggable(Level.FINER)) {
				logger.finer("User = " + session.getLocalPerson()
						+ " New Im received from = " + person);
			}

			try {

				// The partner joins the status watch list so presence updates reach the session;
				// if the listener cannot be found this is logged and the IM is still handled.
				StatusUpdateEventListener statusUpdateEventListener = (StatusUpdateEventListener) session
						.getSametimeEventListenerFactory()
						.getSametimeEventListener(
								"statusupdate.eventlistener",
								false);

				if (statusUpdateEventListener != null) {
					statusUpdateEventListener.addUserToWatchList(partner);
				}

			} catch (InvalidEventListenerException e) {
				if (logger.isLoggable(Level.SEVERE)) {
					logger.log(Level.SEVERE,
							"Unable to find StatusUpdateEventListener", e);
				}
			}

			// The handler is mapped before the chat handler is told, so the conversation id it
			// receives already has an entry here.
			imHandlers.put(conversationId, new ImHandler(conversationId,
					person, im));

			try {

				ChatHandler chatHandler = (ChatHandler) (Object) session
						.getCommandHandlerFactory()
						.getCommandHandler(
								"chat.commandhandler",
								true);

				if (chatHandler != null) {
					chatHandler.imReceived(conversationId, person, im);
				}
			} catch (InvalidCommandException e) {
				if (logger.isLoggable(Level.SEVERE)) {
					logger.log(Level.SEVERE,
							"Unable to find chat.commandhandler", e);
				}
			}
		}
		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(ChatReceiveEventListener.class.getName(),
					"imReceived(evt) User = " + session.getLocalPerson());
		}
	}

	@Override
	public void setSametimeSession(SametimeSession session) {

		super.setSametimeSession(session);

		if (logger.isLoggable(Level.FINER)) {
			logger.entering(ChatReceiveEventListener.class.getName(),
					"setSametimeSession(session) User = "
							+ session.getLocalPerson());
		}

		// this.session was set by the super call above, so the mutex is looked up for the new
		// session.
		chatMutex = SessionUtil.getChatMutex(this.session);

		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(ChatReceiveEventListener.class.getName(),
					"setSametimeSession(session) User = "
							+ session.getLocalPerson());
		}
	}

	/**
	 * Registers a handler for an IM with the given conversation id.
	 */
	public void imCreated(String conversationId, Person partner, Im im) {
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(ChatReceiveEventListener.class.getName(),
					"imCreated(conversationId, im) User = "
							+ session.getLocalPerson(), conversationId);
		}

		// The caller supplies the id; a handler already stored under that id is replaced.
		imHandlers.put(conversationId, new ImHandler(conversationId, partner,
				im));

		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(ChatReceiveEventListener.class.getName(),
					"imCreated(conversationId, im) User = "
							+ session.getLocalPerson(), conversationId);
		}
	}

	/**
	 * Called from ImHandler when opening its IM failed; drops the handler.
	 */
	public void openImHandlerFailed(ImHandler handler) {
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(ChatReceiveEventListener.class.getName(),
					"openImFailed(conversationId, handler) User = "
							+ session.getLocalPerson(),
					handler.getConversationId());
		}

		// Removes by the handler's current id, so it still works after imIdChanged renamed it.
		imHandlers.remove(handler.getConversationId());

		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(ChatReceiveEventListener.class.getName(),
					"openImFailed(conversationId, handler) User = "
							+ session.getLocalPerson(),
					handler.getConversationId());
		}
	}

	/**
	 * Called when IMListener.imClosed is called from IMHandler.
	 */
	public void imHandlerClosed(ImHandler handler) {
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(ChatReceiveEventListener.class.getName(),
					"imClosed(handler) User = " + session.getLocalPerson(),
					handler.getConversationId());
		}

		imHandlers.remove(handler.getConversationId());

		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(ChatReceiveEventListener.class.getName(),
					"imClosed(handler) User = " + session.getLocalPerson(),
					handler.getConversationId());
		}
	}

	/**
	 * Moves the handler stored under the old conversation id to the new one.
	 */
	public void imIdChanged(String oldConvId, String newConvId) {
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(ChatReceiveEventListener.class.getName(),
					"imIdChanged(oldConvId, newConvId) User = "
							+ session.getLocalPerson(), new Object[] {
							oldConvId, newConvId });
		}

		ImHandler handler = imHandlers.get(oldConvId);

		// An unknown old id is ignored; if the new id is already mapped, that handler is replaced.
		// Example: moving "a" to "b" leaves one entry under "b", whose handler now reports "b".
		if (handler != null) {
			imHandlers.remove(oldConvId);
			handler.setConversationId(newConvId);
			imHandlers.put(newConvId, handler);
		}

		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(ChatReceiveEventListener.class.getName(),
					"imIdChanged(oldConvId, newConvId) User = "
							+ session.getLocalPerson(), new Object[] {
							oldConvId, newConvId });
		}
	}

	/**
	 * Handles the events of a single IM.
	 */
	class ImHandler implements ImListener {

		/**
		 * Key of this handler in imHandlers; imIdChanged updates it together with the map key.
		 */
		private String conversationId;

		private Person partner;

		private Im im;

		/**
		 * Partner's capability as a queue message; null until a rich-text flag with a recognized
		 * first byte arrives in dataReceived.
		 */
		private ImRichTextMessage richTextMsg;

		/**
		 * Keeps the richText message to one queue insert per handler.
		 */
		private boolean richTextMsgSent;

		/**
		 * True when the IM was already open at construction; such handlers put off queueing the
		 * partner's flag until textReceived.
		 */
		private boolean imOpenedByPartner;

		/**
		 * Non-null only between a start and an end command; while set, incoming text is appended
		 * here instead of queued.
		 */
		private StringBuffer msgBuffer;

		public ImHandler(String conversationId, Person partner, Im im) {

			if (logger.isLoggable(Level.FINER)) {
				logger.entering(ImHandler.class.getName(),
						"ImHandler(conversationId, partner, im) User = "
								+ session.getLocalPerson(), new Object[] {
								conversationId, partner, im });
			}

			this.conversationId = conversationId;
			this.partner = partner;
			this.im = im;

			/*
			 * An IM that is already open was opened by the partner, so
			 * announce our rich text capability right away.
			 */
			if (this.im.isOpen()) {
				imOpenedByPartner = true;
				sendRichTextMessage();
			}

			// Add ourself to the IM as an ImListener
			this.im.addImListener(this);

			if (logger.isLoggable(Level.FINER)) {
				logger.exiting(ImHandler.class.getName(),
						"ImHandler(conversationId, partner, im) User = "
								+ session.getLocalPerson(), new Object[] {
								conversationId, partner, im });
			}
		}

		/**
		 * Binary payloads are read in the layout sendDataMessage writes: two length-prefixed UTF
		 * strings for type and subtype, then raw bytes to the end. Any other data type or subtype,
		 * any message type other than DATA_MESSAGE_TYPE, and a truncated packet, which readUTF
		 * reports as an IOException that is only logged, produce no queue message.
		 */
		public void dataReceived(ImEvent evt) {

			if (logger.isLoggable(Level.FINER)) {
				logger.entering(ImHandler.class.getName(),
						"dataReceived(evt)", evt.getId());
			}

			// Binary data carries rich text and command messages
			if (evt.getDataType() == BINARY_DATA_TYPE
					&& evt.getDataSubType() == BINARY_DATA_SUBTYPE) {

				byte[] rawData = evt.getData();

				ByteArrayInputStream bais = new ByteArrayInputStream(rawData);
				DataInputStream dataStream = new DataInputStream(bais);

				try {
					String msgType = dataStream.readUTF();
					String msgSubtype = dataStream.readUTF();

					// Message received is data (rich text data)
					if (msgType.equals(ChatReceiveEventListener.DATA_MESSAGE_TYPE)) {

						// Get the actual message data in bytes to identify the
						// data
						byte[] msgBytes = new byte[dataStream.available()];
						// available() on a byte-array stream is the count of unread bytes, so
						// msgBytes takes everything after the two strings; for the 17-byte
						// rich-text packet that is 1 byte.
						dataStream.read(msgBytes);

						// Check if it is the special data for rich text
						if (msgSubtype
								.equals(ChatReceiveEventListener.RICH_TEXT_MESSAGE_SUBTYPE)
								&& msgBytes.length > 0) {
							// The plugin can handle rich text
							if (msgBytes[0] == (byte) 0xEE) {
								// A first byte other than the two flags leaves richTextMsg
								// unchanged.
								richTextMsg = new ImRichTextMessageImpl(
										"st1750482576",
										session.getLocalPerson(), partner,
										conversationId, true);
							} else if (msgBytes[0] == (byte) 0xDF) {
								richTextMsg = new ImRichTextMessageImpl(
										"st1750482576",
										session.getLocalPerson(), partner,
										conversationId, false);
							}

							// The partner's flag is queued here only when the IM was not open at
							// construction; otherwise textReceived queues it. Once richTextMsgSent
							// is set, a later flag still replaces richTextMsg but is never queued.
							if (richTextMsg != null && !imOpenedByPartner
									&& !richTextMsgSent) {
								session.getQueue().insertMessage(
										"richText",
										richTextMsg);
								richTextMsgSent = true;
							}
						} else if (msgSubtype
								.equals(ChatReceiveEventListener.COMMAND_MESSAGE_SUBTYPE)
								&& msgBytes.length == 1) {

							// Start message
							if (msgBytes[0] == (byte) 0xDE) {
								// A start marker begins buffering; a second start drops anything
								// buffered so far.
								msgBuffer = new StringBuffer();
							} else if (msgBytes[0] == (byte) 0x82 && msgBuffer != null) { // End message
								// The end marker queues all buffered text as one chatReceive
								// message, so texts "Hel" and "lo" between markers arrive as
								// "Hello". An end with no open buffer is ignored, as is any
								// command payload that is not exactly one byte.
								session.getQueue()
										.insertMessage(
												"chatReceive",
												new ImTextReceivedMessageImpl(
														"st1750482576",
														session.getLocalPerson(),
														partner,
														msgBuffer.toString(),
														conversationId));
								// Clearing the buffer sends later texts straight to the queue
								// again.
								msgBuffer = null;
							}
						}
					}
				} catch (IOException e) {
					if (logger.isLoggable(Level.SEVERE)) {
						logger.log(Level.SEVERE,
								"IOException when receiving data", e);
					}
				}
			} else if (evt.getDataType() == ChatReceiveEventListener.TYPING_DATA_TYPE) {

				// Typing subtypes other than start and stop are ignored.
				if (evt.getDataSubType() == START_TYPING_DATA_SUBTYPE) {
					session.getQueue()
							.insertMessage(
									"textTyping",
									new ImTextTypingMessageImpl(
											"st1750482576",
											session.getLocalPerson(), partner,
											conversationId, true));
				} else if (evt.getDataSubType() == STOP_TYPING_DATA_SUBTYPE) {
					session.getQueue()
							.insertMessage(
									"textTyping",
									new ImTextTypingMessageImpl(
											"st1750482576",
											session.getLocalPerson(), partner,
											conversationId, false));
				}
			}

			if (logger.isLoggable(Level.FINER)) {
				logger.exiting(ImHandler.class.getName(),
						"dataReceived(evt)", evt.getId());
			}
		}

		/**
		 * The handler leaves the map first and then stops listening on the IM; the IM itself is
		 * not closed here.
		 */
		public void imClosed(ImEvent evt) {

			if (logger.isLoggable(Level.FINER)) {
				logger.entering(ImHandler.class.getName(),
						"imClosed(evt) User = " + session.getLocalPerson(),
						evt.getId());
			}

			// Let ChatReceiveEventListener know we have been closed
			ChatReceiveEventListener.this.imHandlerClosed(this);

			// Remove ourself as a listener
			im.removeImListener(this);

			if (logger.isLoggable(Level.FINER)) {
				logger.exiting(ImHandler.class.getName(),
						"imClosed(evt) User = " + session.getLocalPerson(),
						evt.getId());
			}
		}

		/**
		 * Sends this side's capability flag once the IM opens; an IM already open at construction
		 * sent it from the constructor.
		 */
		public void imOpened(ImEvent evt) {

			if (logger.isLoggable(Level.FINER)) {
				logger.entering(ImHandler.class.getName(), "imOpened(evt)",
						evt.getId());
			}

			sendRichTextMessage();

			if (logger.isLoggable(Level.FINER)) {
				logger.exiting(ImHandler.class.getName(), "imOpened(evt)",
						evt.getId());
			}
		}

		public void openImFailed(ImEvent evt) {

			if (logger.isLoggable(Level.FINER)) {
				logger.entering(ImHandler.class.getName(),
						"openImFailed(evt) User = "
								+ session.getLocalPerson(), evt.getId());
			}

			// Let ChatReceiveEventListener know open failed
			ChatReceiveEventListener.this.openImHandlerFailed(this);

			if (logger.isLoggable(Level.FINER)) {
				logger.exiting(ImHandler.class.getName(),
						"openImFailed(evt) User = "
								+ session.getLocalPerson(), evt.getId());
			}
		}

		public void textReceived(ImEvent evt) {

			if (logger.isLoggable(Level.FINER)) {
				logger.entering(ImHandler.class.getName(),
						"textReceived(evt) User = "
								+ session.getLocalPerson(), evt.getText());
			}

			String msgText = evt.getText();

			// The setting from startListening applies to every IM of this listener, and filtering
			// happens before queueing or buffering, so buffered text is filtered piece by piece.
			if (!canHandleRichText) {
				msgText = HTMLUtil.escapeText(msgText);
			} else {
				msgText = HTMLUtil.filterActiveContent(msgText);
			}

			if (msgBuffer == null) {
				session.getQueue().insertMessage(
						"chatReceive",
						new ImTextReceivedMessageImpl(
								"st1750482576",
								session.getLocalPerson(), partner, msgText,
								conversationId));
			} else {
				msgBuffer.append(msgText);
			}

			// For handlers whose IM was open at construction, the partner's flag saved by
			// dataReceived is queued here, after the first text message.
			if (richTextMsg != null && !richTextMsgSent) {
				session.getQueue().insertMessage(
						"richText", richTextMsg);
				richTextMsgSent = true;
			}

			if (logger.isLoggable(Level.FINER)) {
				logger.exiting(ImHandler.class.getName(),
						"textReceived(evt) User = "
								+ session.getLocalPerson(), evt.getText());
			}
		}

		public String getConversationId() {
			return conversationId;
		}

		public Im getIm() {
			return im;
		}

		public Person getPartner() {
			return partner;
		}

		public void setConversationId(String conversationId) {
			this.conversationId = conversationId;
		}

		/**
		 * Sends the one-byte flag that the partner's dataReceived reads: 0xEE when
		 * canHandleRichText is true, 0xDF otherwise.
		 */
		private void sendRichTextMessage() {

			if (logger.isLoggable(Level.FINER)) {
				logger.entering(ImHandler.class.getName(),
						"sendRichTextMessage()");
			}

			/*
			 * Check if the plugin can handle rich text
			 */
			if (canHandleRichText()) {
				sendDataMessage(
						ChatReceiveEventListener.DATA_MESSAGE_TYPE,
						ChatReceiveEventListener.RICH_TEXT_MESSAGE_SUBTYPE,
						new byte[] { (byte) 0xEE }); // Can
			} else {
				sendDataMessage(
						ChatReceiveEventListener.DATA_MESSAGE_TYPE,
						ChatReceiveEventListener.RICH_TEXT_MESSAGE_SUBTYPE,
						new byte[] { (byte) 0xDF }); // Cannot
			}

			if (logger.isLoggable(Level.FINER)) {
				logger.exiting(ImHandler.class.getName(),
						"sendRichTextMessage()");
			}
		}

		/**
		 * Each writeUTF puts a 2-byte length before the encoded characters, and the raw bytes
		 * follow. For "data", "richtext" and one flag byte that gives 2+4 + 2+8 + 1 = 17 bytes.
		 */
		private void sendDataMessage(String messageType, String messageSubType,
				byte[] messageBytes) {

			if (logger.isLoggable(Level.FINER)) {
				logger.entering(ImHandler.class.getName(),
						"sendDataMessage(messageType, messageSubType, messageBytes)");
			}

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dataStream = new DataOutputStream(baos);
			try {
				dataStream.writeUTF(messageType);
				dataStream.writeUTF(messageSubType);
				dataStream.write(messageBytes);

			} catch (IOException e) {
				if (logger.isLoggable(Level.SEVERE)) {
					logger.log(Level.SEVERE, "Unable to send data message", e);
				}
			}

			// Sending under BINARY_DATA_TYPE and BINARY_DATA_SUBTYPE sends the packet to the
			// binary branch of the receiver's dataReceived.
			im.sendData(true, ChatReceiveEventListener.BINARY_DATA_TYPE,
					ChatReceiveEventListener.BINARY_DATA_SUBTYPE,
					baos.toByteArray());

			if (logger.isLoggable(Level.FINER)) {
				logger.exiting(ImHandler.class.getName(),
						"sendDataMessage(messageType, messageSubType, messageBytes)");
			}
		}
	}

	/**
	 * Read by each ImHandler's sendRichTextMessage; reflects the most recent startListening
	 * configuration that set it.
	 */
	public boolean canHandleRichText() {
		return canHandleRichText;
	}
}
