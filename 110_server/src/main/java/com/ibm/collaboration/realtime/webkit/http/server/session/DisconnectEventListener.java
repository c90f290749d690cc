/*
 * Listens for logouts on the community component of the Sametime session that already belongs to
 * this web session, and queues a disconnect message for the local person when one occurs. The
 * isListening flag makes startListening and stopListening idempotent, so the login listener is
 * added at most once and removed only when it was added.
 */
package com.ibm.collaboration.realtime.webkit.http.server.session;

import com.ibm.collaboration.realtime.webkit.SametimeException;
import com.ibm.collaboration.realtime.webkit.commands.MalformedJSONMessageException;
import com.ibm.collaboration.realtime.webkit.server.message.ImDisconnectedMessageImpl;
import com.ibm.json.java.JSONArtifact;
import com.lotus.sametime.community.CommunityService;
import com.lotus.sametime.community.LoginEvent;
import com.lotus.sametime.community.LoginListener;
import com.lotus.sametime.core.comparch.STSession;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * 
 * Queues a disconnect message for the local person when the Sametime
 * login reports a logout.
 * 
 */
public class DisconnectEventListener extends AbstractEventListener implements LoginListener {
	private static final Logger logger = Logger
			.getLogger(DisconnectEventListener.class.getName());
	private CommunityService commService;

	public void startListening(JSONArtifact json) throws SametimeException,
	MalformedJSONMessageException {
		if(logger.isLoggable(Level.FINER)) {
			logger.entering(DisconnectEventListener.class.getName(), "startListening(json) User = "
					+ session.getLocalPerson(), json);
		}
		if(!isListening) {
			// SessionUtil supplies the existing Sametime session; this listener never creates one.
			STSession stSession = SessionUtil.getSTSession(session);
			commService = (CommunityService)stSession.getCompApi("com.lotus.sametime.community.STBase");
			commService.addLoginListener(this);
			isListening = true;
		}
		if(logger.isLoggable(Level.FINER)) {
			logger.exiting(DisconnectEventListener.class.getName(), "startListening(json) User = "
					+ session.getLocalPerson(), json);
		}

	}

	public void stopListening() {
		if(logger.isLoggable(Level.FINER)) {
			logger.entering(DisconnectEventListener.class.getName(), "stopListening() User = "
					+ session.getLocalPerson());
		}
		
		if(isListening) {
			commService.removeLoginListener(this);
			isListening = false;
		}
		if(logger.isLoggable(Level.FINER)) {
			logger.exiting(DisconnectEventListener.class.getName(), "stopListening() User = "
					+ session.getLocalPerson());
		}
	}

	/**
	 * Logins are handled elsewhere; this listener reacts only to logouts.
	 */
	public void loggedIn(LoginEvent evt) {
	}

	public void loggedOut(LoginEvent evt) {
		if(logger.isLoggable(Level.FINER)) {
			logger.entering(DisconnectEventListener.class.getName(), "loggedOut(evt) User = "
					+ session.getLocalPerson(), evt.getLogin());
		}

		if(logger.isLoggable(Level.INFO)) {
			logger.info(session.getLocalPerson() + " disconnected. Reason = "
					+ evt.getReason());
		}
		// The local person set on the session during login is the subject of the disconnect
		// message.
		ImDisconnectedMessageImpl disConnectMsg = new ImDisconnectedMessageImpl("st1750482576", session.getLocalPerson());
		// Queued under the "disconnect" key for the client to read from the session queue.
		session.getQueue().insertMessage("disconnect", disConnectMsg);

		if(logger.isLoggable(Level.FINER)) {
			logger.exiting(DisconnectEventListener.class.getName(), "loggedOut(evt) User = "
					+ session.getLocalPerson(), evt.getLogin());
		}
	}

}
