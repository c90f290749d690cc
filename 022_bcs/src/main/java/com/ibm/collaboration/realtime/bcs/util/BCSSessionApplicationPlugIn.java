package com.ibm.collaboration.realtime.bcs.util;

import com.ibm.collaboration.realtime.bcs.CommunityAdapter;
import com.ibm.collaboration.realtime.bcs.SessionData;
import com.ibm.collaboration.realtime.bcs.SessionDataTable;
import com.ibm.collaboration.realtime.bcs.pubsub.PubSubUtil;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.rcp.realtime.livenames.LiveName;

import java.security.SecureRandom;

/**
 * The base of a broadcast application whose broadcasts open sessions (a poll, a jam): it keeps
 * the sessions by id, and sends and receives the sessions' messages on back channels, topics
 * "shotgun/QUEUE/backchannel/SUBJECT" of the application.
 */
public abstract class BCSSessionApplicationPlugIn extends BCSApplicationPlugIn {

	private static final SecureRandom random = new SecureRandom();

	private final SessionDataTable sessions = new SessionDataTable();

	/**
	 * @return a new random session id
	 */
	public static String getNewSessionKey() {
		return Long.toString(System.currentTimeMillis(), 36) + Long.toString(random.nextLong() & Long.MAX_VALUE, 36);
	}

	/**
	 * Acts on a message that arrived on one of the application's back channels.
	 *
	 * @param subject the back channel, e.g. "data/response"
	 */
	protected abstract void handleSessionBroadcast(String subject, String payload);

	public SessionData getSession(String sessionId) {
		return sessionId == null ? null : sessions.getSessionObject(sessionId);
	}

	public void addSession(String sessionId, SessionData data) {
		sessions.addSessionObject(sessionId, data);
	}

	public void removeSession(String sessionId) {
		sessions.removeSessionObject(sessionId);
	}

	protected String getBackchannelTopic(String subject) {
		return PubSubUtil.getBackchannelTopic(getIctQueue(), subject);
	}

	public void openSessionBackchannel(String subject) {
		PubSubUtil.subscribeTopic(getBackchannelTopic(subject));
	}

	public void closeSessionBackchannel(String subject) {
		PubSubUtil.unsubscribeTopic(getBackchannelTopic(subject));
	}

	/**
	 * Sends a session message on a back channel of the application.
	 */
	public void broadcastSessionBroadcast(String subject, String payload) {
		PubSubUtil.sendMessage(getBackchannelTopic(subject), payload);
	}

	public void postMessageEventToMagicCarpet(MessageEvent event) {
		MessageProcessor.getInstance().postMessageEvent(event);
	}

	/**
	 * @return the event that opens a chat with the person the user id stands for, or null when it
	 *         can't be resolved
	 */
	protected MessageEvent getUserNameLookupMessageEvent(String userId) {
		LiveName name = UserNameResolver.getLiveName(userId, CommunityAdapter.getCommunity());
		if (!(name instanceof Person)) {
			return null;
		}
		Person person = (Person) name;
		MessageEvent event = new MessageEvent(MessageEventConstants.ImTextConnectionOpen);
		event.setSourceID(getClass().getName());
		event.setProperty("connectionUID", person.getCommunityId()); //$NON-NLS-1$
		event.setProperty("partnerUID", person.getId()); //$NON-NLS-1$
		event.setProperty("partnerID", person.getContactId()); //$NON-NLS-1$
		return event;
	}

	public void guiHandleMessageEvent(MessageEvent event) {
		String backchannel = PubSubUtil.getReceivedCode(getBackchannelTopic("")).getCode(); //$NON-NLS-1$
		String code = event.getMessageEventCodeString();
		if (code.startsWith(backchannel)) {
			handleSessionBroadcast(code.substring(backchannel.length()), (String) event.getProperty("message")); //$NON-NLS-1$
		} else {
			super.guiHandleMessageEvent(event);
		}
	}
}
