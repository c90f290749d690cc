/*
 * Serves one web session's chat requests. doGet reads the command from the second path token
 * ("start", "send", "end" or "typing") and the conversationId parameter, then routes to a handler
 * method. That method either acts on the ImHandler stored for that conversation or queues a
 * SametimeError on the session queue. ImHandlers sit in a concurrent map keyed by conversation id:
 * they are added by a start request (directly, or after a ChatLookupListener resolves an uncached
 * partner) or by imReceived, and removed on end, open failure or close. setSametimeSession must
 * run before any start request, because synchronizing on a still-null chatMutex throws
 * NullPointerException.
 */
package com.ibm.collaboration.realtime.webkit.http.server.session;

import com.ibm.collaboration.realtime.webkit.commands.ChatTypingCommand;
import com.ibm.collaboration.realtime.webkit.commands.EndChatCommand;
import com.ibm.collaboration.realtime.webkit.commands.SametimeCommand;
import com.ibm.collaboration.realtime.webkit.commands.SametimeError;
import com.ibm.collaboration.realtime.webkit.commands.SendChatCommand;
import com.ibm.collaboration.realtime.webkit.commands.StartChatCommand;
import com.ibm.collaboration.realtime.webkit.http.server.service.lookup.Lookup;
import com.ibm.collaboration.realtime.webkit.http.server.service.lookup.LookupEvent;
import com.ibm.collaboration.realtime.webkit.http.server.service.lookup.LookupListener;
import com.ibm.collaboration.realtime.webkit.http.server.service.lookup.LookupService;
import com.ibm.collaboration.realtime.webkit.http.servlets.ErrorResponse;
import com.ibm.collaboration.realtime.webkit.http.servlets.ResponseWriter;
import com.ibm.collaboration.realtime.webkit.http.servlets.ServletUtil;
import com.ibm.collaboration.realtime.webkit.http.session.InvalidEventListenerException;
import com.ibm.collaboration.realtime.webkit.http.session.UnsupportedMethodException;
import com.ibm.collaboration.realtime.webkit.http.session.internal.AbstractCommandHandler;
import com.ibm.collaboration.realtime.webkit.people.Person;
import com.ibm.collaboration.realtime.webkit.server.message.ImTextConnectionOpenedMessageImpl;
import com.ibm.collaboration.realtime.webkit.server.people.PersonImpl;
import com.ibm.collaboration.realtime.webkit.server.people.PersonUtil;
import com.lotus.sametime.core.comparch.STSession;
import com.lotus.sametime.core.constants.EncLevel;
import com.lotus.sametime.core.types.STUser;
import com.lotus.sametime.im.Im;
import com.lotus.sametime.im.ImEvent;
import com.lotus.sametime.im.ImListener;
import com.lotus.sametime.im.InstantMessagingService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Extends the session-level ChatHandler and relies on its inherited session field for the local
 * person, the message/error queue, the person cache and the Sametime services.
 */
public class ChatHandler extends com.ibm.collaboration.realtime.webkit.http.session.ChatHandler {
	
	private static final Logger logger = Logger.getLogger(ChatHandler.class.getName());
	
	/**
	 * Passed to Im.sendData as the data type and subtype of a typing notification: start and stop
	 * share type 1 and differ only in subtype.
	 */
	public static final int TYPING_DATA_TYPE = 1;
	public static final int START_TYPING_DATA_SUBTYPE = 0;
	public static final int STOP_TYPING_DATA_SUBTYPE = 1;
	
	//component we use to send/receive chats
	private InstantMessagingService imService;
	/**
	 * Maps each conversationId to the ImHandler wrapping its Im. A ConcurrentHashMap is used
	 * because HTTP threads, lookup callbacks and IM listener callbacks all add and remove entries.
	 */
	private Map<String, ImHandler> imHandlers;
	//event listener used to fire events to external apps
	private ChatReceiveEventListener chatReceiveEventListener;
	//mutex so only one thread starts chats at a time
	private Object chatMutex;

	/**
	 * Only sets up the handler map; chatMutex and the event listener stay null until
	 * setSametimeSession runs, and imService until the first valid request.
	 */
	public ChatHandler() {
		if(logger.isLoggable(Level.FINER)) {
			logger.entering(ChatHandler.class.getName(), "ChatHandler()");
		}
		//should be only 1 user, maybe 2 different im conversations
		imHandlers = new ConcurrentHashMap<String, ImHandler>(5);
		if(logger.isLoggable(Level.FINER)) {
			logger.exiting(ChatHandler.class.getName(), "ChatHandler()");
		}
	}
    
	/**
	 * Delegates straight to doGet, so GET and POST share the same parameters and behaviour.
	 */
	public void doPost(HttpServletRequest request, HttpServletResponse response)
		throws ServletException, java.io.IOException, UnsupportedMethodException {
		if(logger.isLoggable(Level.FINER)) {
			logger.entering(ChatHandler.class.getName(), "doPost(request, response)");
		}
		doGet(request, response);
		
		if(logger.isLoggable(Level.FINER)) {
			logger.exiting(ChatHandler.class.getName(), "doPost(request, response)");
		}
	}
	
	public void doGet(HttpServletRequest request, HttpServletResponse response)
		throws ServletException, java.io.IOException, UnsupportedMethodException {
		if(logger.isLoggable(Level.FINER)) {
			logger.entering(ChatHandler.class.getName(), "doGet(request, response) " +
					"User = " + session.getLocalPerson());
		}
		//get the type of request we are supposed to handle
		//parse url, get sub flag
		String pathInfo[] = ServletUtil.getPathTokens(request);
		// At least two path tokens are needed because index 1 holds the command name; a shorter
		// path is rejected in the HTTP response itself rather than through the session queue.
		if(pathInfo == null || pathInfo.length < 2) {
			ResponseWriter.write(request, response, new ErrorResponse("Invalid chat command"));
			return;
		} else {
			//create the Sametime IM Comp here since we need a valid STSession
			//we should have a valid stsession at this point
			synchronized(this) {
				if(imService  == null) {
					STSession stSession = SessionUtil.getSTSession(session);
					imService = (InstantMessagingService) stSession.getCompApi("com.lotus.sametime.im.ImComp");
				}
			}
			
			String type = pathInfo[1];
			// Every command needs a conversationId, and an empty string counts as missing.
			String id = request.getParameter("conversationId");
			if(id == null || id.equals("")) {
				ResponseWriter.write(request, response, new ErrorResponse("Invalid chat command"));
				return;
			} else {
				if(type.equals("start")) {
					String[] inviteList = request.getParameterValues("inviteList");
					// An empty invite list is reported through the session queue as a failed
					// StartChatCommand, not written to the response.
					if(inviteList == null || inviteList.length == 0) {
						session.getQueue().insertError(new StartChatCommand(id,
								new ArrayList<String>()),
								new SametimeError("Empty chat invite list"));
						return;
					} else {
						handleStartChat(request, response, id, inviteList);
					}
				} else if(type.equals("send")) {
					String text = request.getParameter("text");
					handleSendChat(request, response, id, text);
				} else if(type.equals("end")) {
					handleEndChat(request, response, id);
				} else if(type.equals("typing")) {
					//user's typing status has changed
					String isTyping = request.getParameter("isTyping");
					if(isTyping == null || isTyping.equals("")) {
						session.getQueue().insertError(new ChatTypingCommand(id, null),
								new SametimeError("No typing status specified"));
						return;
					} else {
						// new Boolean(String) yields true only for "true" in any letter case, so a
						// value such as "yes" or "1" is sent as stopped typing.
						handleChatTyping(request, response, id, new Boolean(isTyping));
					}
				} else {
					// Any other command name, or different letter case such as "Start", falls
					// through to this error.
					ResponseWriter.write(request, response, new ErrorResponse("Invalid chat command"));
				}
			}
		}
		
		if(logger.isLoggable(Level.FINER)) {
			logger.exiting(ChatHandler.class.getName(), "doGet(request, response) " +
					"User = " + session.getLocalPerson());
		}
	}
	
	/**
	 * Forwards the typing flag to the conversation's ImHandler; an unknown conversation id is
	 * queued as an error whose command carries a null typing value.
	 */
	private void handleChatTyping(HttpServletRequest request,
			HttpServletResponse response, String id, Boolean isTyping) {
		if(logger.isLoggable(Level.FINER)) {
			logger.entering(ChatHandler.class.getName(), "handleChatTyping(request, response, conversationId, isTyping)");
		}
		ImHandler imHandler = imHandlers.get(id);
		if(imHandler != null) {
			//send the typing status of the user
			imHandler.sendTypingStatus(isTyping.booleanValue());
		} else {
			session.getQueue().insertError(new ChatTypingCommand(id, null),
					new SametimeError("Unable to find IM Handler"));
		}
			
		if(logger.isLoggable(Level.FINER)) {
			logger.exiting(ChatHandler.class.getName(), "handleChatTyping(request, response, conversationId, isTyping)");
		}
	}

	/**
	 * Starts a one-to-one chat in three ways: it reuses an already open IM with the same partner,
	 * builds an ImHandler at once when the partner is cached, or starts an asynchronous lookup
	 * whose listener builds the handler later.
	 */
	private void handleStartChat(HttpServletRequest request, HttpServletResponse response,
			String id, String[] inviteList) throws IOException, ServletException {
		if(logger.isLoggable(Level.FINER)) {
			logger.entering(ChatHandler.class.getName(), "handleStartChat(request, response, " 
				+ "conversationId, inviteList) User = " + session.getLocalPerson(),
				new Object[] {id, inviteList.length > 0 ? inviteList[0] : null});
		}
		//only a single chat partner is handled
		if(inviteList.length != 1) {
			session.getQueue().insertError(new StartChatCommand(id,
					new ArrayList<String>(Arrays.asList(inviteList))),
					new SametimeError("Only one chat partner is supported"));
			if(logger.isLoggable(Level.FINER)) {
				logger.exiting(ChatHandler.class.getName(), "handleStartChat(request, response, " +
					"conversationId, inviteList) User = " + session.getLocalPerson(), 
					new Object[] {id, inviteList.length > 0 ? inviteList[0] : null});
			}
			return;
		}
		//for right now only allow one chat partner
		//todo: add multi person chat, multiple chat instances

		String partnerId = inviteList[0];
		
		//this synchronized block will prevent multiple startChat requests
		//from resulting in multiple open ims with the same partner
		synchronized(chatMutex) {
			// Looks for an open IM with the same partner and moves it to the new id. Example:
			// handler "c1" is open with partner "bob", and "start" arrives for "bob" as "c2". The
			// map entry moves from "c1" to "c2", the listener gets imIdChanged("c1","c2"), and
			// textConnectionOpened is queued for "c2" at once, since no new open event will fire.
			// Changing the map while iterating is allowed because ConcurrentHashMap iterators
			// never throw ConcurrentModificationException, and the return ends the loop right
			// after.
			for(String convId : imHandlers.keySet()) {
				ImHandler imHandler = imHandlers.get(convId);
				Person person = imHandler.getPartner();
				if(person.getId().equals(partnerId) && imHandler.getIm().isOpen()) {
					if(logger.isLoggable(Level.FINEST)) {
						logger.finest("User = " + session.getLocalPerson() + 
								" Connection already open with partner = " + person.getId() + 
								". Reusing connection.");
					}
					//remove imHandler with oldId
					imHandlers.remove(convId);
					//add imHandler with newId to map
					imHandlers.put(id, imHandler);
					
					//set imHandler's conversationId to newId
					imHandler.setConversationId(id);
					if(chatReceiveEventListener != null) {
						chatReceiveEventListener.imIdChanged(convId, id);
					}
					
					session.getQueue().insertMessage("textConnectionOpened", 
							new ImTextConnectionOpenedMessageImpl("st1750482576",
									session.getLocalPerson(), person, id));
					return;
				}
			}
			//lookup person in personCache
			Person person = session.getPersonCache().getPerson(partnerId);
			if(person == null) {
				LookupService lookupService = (LookupService) SessionUtil.getSametimeService("lookup", session);
				Lookup lookup = lookupService.createUserLookup(true);
				lookup.addLookupListener(new ChatLookupListener(id));
				lookup.lookup(partnerId);
			} else {
				// The ImHandler constructor opens the IM, so the connection attempt starts while
				// chatMutex is still held.
				imHandlers.put(id, new ImHandler(person, id));
			}
		}
			
		if(logger.isLoggable(Level.FINER)) {
			logger.exiting(ChatHandler.class.getName(), "handleStartChat(request, response, " + 
				"conversationId, inviteList) User = " + session.getLocalPerson(), 
				new Object[] {id, inviteList.length > 0 ? inviteList[0] : null});
		}
	}
	
	/**
	 * Null or empty text is dropped silently with no queued error. Otherwise the ImHandler sends
	 * it, or queues its own error if the IM is no longer open.
	 */
	private void handleSendChat(HttpServletRequest request, HttpServletResponse response,
			String id, String text) throws IOException, ServletException {
		if(logger.isLoggable(Level.FINER)) {
			logger.entering(ChatHandler.class.getName(), "handleSendChat(request, response, " +
				"conversationId, text) User = " + session.getLocalPerson(), new Object[] {id, text});
		}
		//have the imHandler send the message
		if (text != null && !text.equals("")) {
			ImHandler imHandler = imHandlers.get(id);
			if(imHandler != null) {
				imHandler.sendText(text);
			} else {
				//error
				session.getQueue().insertError(new SendChatCommand(id,text),
						new SametimeError("Unable to send message"));
			}
		}
		
		if(logger.isLoggable(Level.FINER)) {
			logger.exiting(ChatHandler.class.getName(), "handleSendChat(request, response, " +
				"conversationId, text) User = " + session.getLocalPerson(), new Object[] {id, text});
		}
	}
	
	/**
	 * Removes the entry before closing so later requests can't find a closing conversation.
	 * imClosed removes it again when the close event arrives, which does nothing if the key is
	 * already gone.
	 */
	private void handleEndChat(HttpServletRequest request, HttpServletResponse response,
			String id) throws IOException, ServletException {
		if(logger.isLoggable(Level.FINER)) {
			logger.entering(ChatHandler.class.getName(), "handleEndChat(request, response, " +
				"conversationId) User = " + session.getLocalPerson() , id);
		}
		//have the imHandler close the im conversation
		ImHandler imHandler = imHandlers.get(id);
		if(imHandler != null) {
			imHandlers.remove(id);
			imHandler.closeImSession();
		} else {
			//error
			session.getQueue().insertError(new EndChatCommand(id),
					new SametimeError("Unable to end chat"));
		}
		
		if(logger.isLoggable(Level.FINER)) {
			logger.exiting(ChatHandler.class.getName(), "handleEndChat(request, response, " +
				"conversationId) User = " + session.getLocalPerson() , id);
		}
	}
	
	/**
	 * super.setSametimeSession runs first so this.session is set before chatMutex and the listener
	 * are read from it.
	 */
	@Override
	public void setSametimeSession(com.ibm.collaboration.realtime.webkit.http.session.SametimeSession session) {
		super.setSametimeSession(session);
		if(logger.isLoggable(Level.FINER)) {
			logger.entering(ChatHandler.class.getName(), "setSametimeSession(session) " +
					"User = " + session.getLocalPerson());
		}
		// The mutex comes from the session rather than from this object, so all code that gets it
		// through SessionUtil for the same session is serialized with handleStartChat.
		chatMutex = SessionUtil.getChatMutex(this.session);
		try {
			// If the listener cannot be obtained the error is only logged and
			// chatReceiveEventListener stays null; every use of it checks for null first.
			chatReceiveEventListener = (ChatReceiveEventListener) this.session.getSametimeEventListenerFactory().getSametimeEventListener("chatreceive.eventlistener", false);
		} catch (InvalidEventListenerException e) {
			if(logger.isLoggable(Level.SEVERE)) {
				logger.log(Level.SEVERE, e.getMessage(), e);
			}
		}
		
		if(logger.isLoggable(Level.FINER)) {
			logger.exiting(ChatHandler.class.getName(), "setSametimeSession(session) " +
					"User = " + session.getLocalPerson());
		}
	}

	/**
	 * Registers an IM that was already opened from the partner's side. It uses the three-argument
	 * ImHandler constructor, which attaches a listener but does not call open, and any handler
	 * already under this id is replaced.
	 */
	public void imReceived(String conversationId, Person partner, Im im) {
		if(logger.isLoggable(Level.FINER)) {
			logger.entering(ChatHandler.class.getName(), "imReceived("
					+ "conversationId, partner, im) User = " + session.getLocalPerson(),
					new Object[] {conversationId, partner, im});
		}
		
		imHandlers.put(conversationId, new ImHandler(partner, conversationId, im));
			
		if(logger.isLoggable(Level.FINER)) {
			logger.exiting(ChatHandler.class.getName(), "imReceived("
					+ "conversationId, partner, im) User = " + session.getLocalPerson(),
					new Object[] {conversationId, partner, im});
		}
	}
	
	/**
	 * Called by an ImHandler whose open attempt failed, so that a later start request can't reuse
	 * it.
	 */
	public void openImHandlerFailed(ImHandler handler) {
		if(logger.isLoggable(Level.FINER)) {
			logger.entering(ChatHandler.class.getName(), "openImFailed(conversationId, handler) "
					+ "User = " + session.getLocalPerson(), handler.getConversationId());
		}
		imHandlers.remove(handler.getConversationId());
		if(logger.isLoggable(Level.FINER)) {
			logger.exiting(ChatHandler.class.getName(), "openImFailed(conversationId, handler) "
					+ "User = " + session.getLocalPerson(), handler.getConversationId());
		}
	}
	
	/**
	 * Called from ImHandler.imClosed after the IM has closed, whether the close was started by
	 * handleEndChat or by the other side.
	 */
	public void imHandlerClosed(ImHandler handler) {
		if(logger.isLoggable(Level.FINER)) {
			logger.entering(ChatHandler.class.getName(), "imClosed(handler) "
					+ "User = " + session.getLocalPerson(), handler.getConversationId());
		}
		imHandlers.remove(handler.getConversationId());
		if(logger.isLoggable(Level.FINER)) {
			logger.exiting(ChatHandler.class.getName(), "imClosed(handler) "
					+ "User = " + session.getLocalPerson(), handler.getConversationId());
		}
	}
	
	/**
	 * Carries the conversationId from the start request to the asynchronous lookup result, since
	 * the result arrives on another call after handleStartChat has returned.
	 */
	private class ChatLookupListener implements LookupListener {
		
		private String conversationId;
		
		public ChatLookupListener(String conversationId) {
			if(logger.isLoggable(Level.FINER)) {
				logger.entering(ChatLookupListener.class.getName(), "ChatLookupListener(conversationId)"
					+ " User = " + session.getLocalPerson(), conversationId);
			}
			this.conversationId = conversationId;
			
			if(logger.isLoggable(Level.FINER)) {
				logger.exiting(ChatLookupListener.class.getName(), "ChatLookupListener(conversationId)"
					+ " User = " + session.getLocalPerson(), conversationId);
			}
		}

		public void handleLookupEvent(LookupEvent event) {
			if(logger.isLoggable(Level.FINER)) {
				logger.entering(ChatLookupListener.class.getName(), "handleLookupEvent(event)", event.getType());
			}
			// Only type 1 and type 2 events are handled; other types do nothing. Each branch uses
			// only the first element of its array, which fits the single partner allowed by
			// handleStartChat.
			if(event.getType() == 1) {
				//create the IM Session
				Person person = event.getPersons()[0];
				// This put happens outside chatMutex, so the duplicate-partner check in
				// handleStartChat does not cover handlers created here.
				imHandlers.put(conversationId, new ImHandler(person, conversationId));
			} else if(event.getType() == 2) {
				List<String> inviteList = new ArrayList<String>(1);
				inviteList.add(event.getFailedNames()[0]);
				session.getQueue().insertError(new StartChatCommand(conversationId, inviteList),
						new SametimeError("Unable to resolve name = " + event.getFailedNames()[0]));
			}
			if(logger.isLoggable(Level.FINER)) {
				logger.exiting(ChatLookupListener.class.getName(), "handleLookupEvent(event)", event.getType());
			}
		}
	}
	
	/**
	 * Wraps one Im for one conversation: it sends text and typing data through it and turns its
	 * open, close and failure events into queue messages and map cleanup.
	 */
	private class ImHandler implements ImListener {
		
		private Person partner;
		private String conversationId;
		private Im im;
		
		/**
		 * Creates and opens an outgoing IM. The partner must be a PersonImpl, or the cast throws
		 * ClassCastException. imCreated is fired before the listener is added, and the listener is
		 * added before open() so that imOpened or openImFailed reaches this handler.
		 */
		public ImHandler(Person partner, String conversationId) {
			if(logger.isLoggable(Level.FINER)) {
				logger.entering(ImHandler.class.getName(), "ImHandler(partner, conversationId) "
					+ "User = " + session.getLocalPerson(), new Object[] {partner, conversationId});
			}
			this.partner = partner;
			this.conversationId = conversationId;
			
			//open
			STUser user = PersonUtil.getSTUser((PersonImpl)this.partner);
			im = imService.createIm(user, EncLevel.ENC_LEVEL_RC2_128, 1, true);
			
			//fire imCreatedEvent
			if(chatReceiveEventListener != null) {
				chatReceiveEventListener.imCreated(this.conversationId, this.partner, im);
			}
			
			im.addImListener(this);
			//open the im
			im.open();
			
			if(logger.isLoggable(Level.FINER)) {
				logger.exiting(ImHandler.class.getName(), "ImHandler(partner, conversationId) "
					+ "User = " + session.getLocalPerson(), new Object[] {partner, conversationId});
			}
		}
		
		/**
		 * Wraps an IM that already exists, so only the listener is attached and open is not
		 * called.
		 */
		public ImHandler(Person partner, String conversationId, Im im) {
			if(logger.isLoggable(Level.FINER)) {
				logger.entering(ImHandler.class.getName(), "ImHandler(partner, conversationId, im) "
					+ "User = " + session.getLocalPerson(), new Object[] {partner, conversationId, im});
			}
			this.partner = partner;
			this.conversationId = conversationId;
			this.im = im;
			//add myself as an imListener here
			this.im.addImListener(this);
			
			if(logger.isLoggable(Level.FINER)) {
				logger.exiting(ImHandler.class.getName(), "ImHandler(partner, conversationId, im) "
					+ "User = " + session.getLocalPerson(), new Object[] {partner, conversationId, im});
			}
		}
		
		/**
		 * Incoming data, such as the partner's typing notices, is ignored by this handler.
		 */
		public void dataReceived(ImEvent evt) {
		}

		/**
		 * Removes the map entry, detaches the listener so no further events arrive, then queues
		 * "textConnectionClosed", reusing the opened-message class with the closed message name.
		 */
		public void imClosed(ImEvent evt) {
			if(logger.isLoggable(Level.FINER)) {
				logger.entering(ImHandler.class.getName(), "imClosed(evt) User = " + session.getLocalPerson(), evt.getId());
			}
			
			if(logger.isLoggable(Level.FINER)) {
				logger.finer("User = " + session.getLocalPerson() + " Im Session successfully closed with partner = " + partner);
			}
			
			imHandlerClosed(this);
			im.removeImListener(this);
			session.getQueue().insertMessage("textConnectionClosed", 
					new ImTextConnectionOpenedMessageImpl("st1750482576", session.getLocalPerson(), partner, conversationId));

			if(logger.isLoggable(Level.FINER)) {
				logger.exiting(ImHandler.class.getName(), "imClosed(evt) User = " + session.getLocalPerson(), evt.getId());
			}
		}

		/**
		 * Tells the client the connection is ready; until this message arrives, sends on this
		 * conversation fail the isOpen check.
		 */
		public void imOpened(ImEvent evt) {
			if(logger.isLoggable(Level.FINER)) {
				logger.entering(ImHandler.class.getName(), "imOpened(evt) User = " + session.getLocalPerson(), evt.getId());
			}
			
			if(logger.isLoggable(Level.FINER)) {
				logger.finer("User = " + session.getLocalPerson() + " Im Session successfully opened with partner = " + partner);
			}
			session.getQueue().insertMessage("textConnectionOpened", 
				new ImTextConnectionOpenedMessageImpl("st1750482576", session.getLocalPerson(), partner, conversationId));
			
			
			if(logger.isLoggable(Level.FINER)) {
				logger.entering(ImHandler.class.getName(), "imOpened(evt) User = " + session.getLocalPerson(), evt.getId());
			}
		}

		/**
		 * The failure is queued as a StartChatCommand error carrying the partner id and the event
		 * id. The handler is then dropped from the map, so a new start request builds a fresh IM
		 * instead of finding this one.
		 */
		public void openImFailed(ImEvent evt) {
			if(logger.isLoggable(Level.FINER)) {
				logger.entering(ImHandler.class.getName(), "openImFailed(evt) User = " + session.getLocalPerson(), evt.getId());
			}
			//don't remove this listener, remove it when the user clicks close
			//insert error in queue
			List<String> inviteList = new ArrayList<String>();
			inviteList.add(partner.getId());
			SametimeCommand startChatCommand = new StartChatCommand(conversationId, inviteList);
			session.getQueue().insertError(startChatCommand, 
				new SametimeError("Unable to open im connection", evt.getId()));
			//remove the imHandler so it isn't reused by a new startChatCommand
			openImHandlerFailed(this);
			if(logger.isLoggable(Level.FINER)) {
				logger.exiting(ImHandler.class.getName(), "openImFailed(evt) User = " + session.getLocalPerson(), evt.getId());
			}
		}

		/**
		 * Incoming text is not handled in this class.
		 */
		public void textReceived(ImEvent evt) {
		}

		/**
		 * Returns true after sending, or false after queuing an error when the IM is not open, for
		 * example after the partner closed it.
		 */
		public boolean sendText(String text) {
			if(logger.isLoggable(Level.FINER)) {
				logger.entering(ImHandler.class.getName(), "sendText(text) " +
					"User = " + session.getLocalPerson(), text);
			}
			
			//check if the im is open, may have been closed out from underneath us
			if(im.isOpen()) {
				im.sendText(true, text);
			} else {
				//send error
				session.getQueue().insertError(new SendChatCommand(conversationId, text),
						new SametimeError("Im connection closed. Unable to send message."));
				return false;
			}
			
			return true;
		}
		
		/**
		 * Sends typing data with no payload; only the subtype tells start from stop. A closed IM
		 * queues an error carrying the flag instead.
		 */
		public void sendTypingStatus(boolean isTyping) {
			if(logger.isLoggable(Level.FINER)) {
				logger.entering(ImHandler.class.getName(), "sendTypingStatus(isTyping)", isTyping);
			}
			//check if the im is open, may have been closed out from underneath us
			
			if(im.isOpen()) {
				if(isTyping) {
					im.sendData(true, TYPING_DATA_TYPE, START_TYPING_DATA_SUBTYPE, null);
				} else {
					im.sendData(true, TYPING_DATA_TYPE, STOP_TYPING_DATA_SUBTYPE, null);
				}
			} else {
				//send error
				session.getQueue().insertError(new ChatTypingCommand(conversationId, Boolean.valueOf(isTyping)),
						new SametimeError("Im connection closed. Unable to send typing status"));
			}
			
			if(logger.isLoggable(Level.FINER)) {
				logger.exiting(ImHandler.class.getName(), "sendTypingStatus(isTyping)", isTyping);
			}
		}
		
		/**
		 * Only asks the IM to close; map removal and the "textConnectionClosed" message come later
		 * from the imClosed callback.
		 */
		public void closeImSession() {
			if(logger.isLoggable(Level.FINER)) {
				logger.entering(ImHandler.class.getName(), "closeImSession() User = " + session.getLocalPerson());
			}
			
			im.close(3);
			
			if(logger.isLoggable(Level.FINER)) {
				logger.exiting(ImHandler.class.getName(), "closeImSession() User = " + session.getLocalPerson());
			}
		}

		/**
		 * Read by handleStartChat to match an open conversation against a requested partner id.
		 */
		public Person getPartner() {
			return partner;
		}

		public String getConversationId() {
			return conversationId;
		}

		public Im getIm() {
			return im;
		}

		/**
		 * Used only when handleStartChat moves a handler to a new id. The map key and this field
		 * must change together, because imClosed and openImFailed remove map entries by this
		 * field.
		 */
		public void setConversationId(String conversationId) {
			this.conversationId = conversationId;
		}
	}
}
