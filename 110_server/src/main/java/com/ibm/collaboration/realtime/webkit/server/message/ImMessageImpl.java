/*
 * Holds the fixed values a chat message carries and returns them by getter; subclasses choose them
 * in their constructors, and some add a JSON field. sendLocalPerson is handed to the
 * AbstractImMessage constructor rather than kept here.
 */
package com.ibm.collaboration.realtime.webkit.server.message;

import com.ibm.collaboration.realtime.webkit.message.AbstractImMessage;
import com.ibm.collaboration.realtime.webkit.people.Person;

/** The fields every chat message of the web session carries. */
public class ImMessageImpl extends AbstractImMessage {

	private final String communityId;
	private final Person localPerson;
	private final Person partner;
	/**
	 * Null for the subclasses that pass no text, such as the connect, typing and rich text
	 * messages.
	 */
	private final String text;
	private final String conversationId;
	/**
	 * True for the connect, typing, rich text and connection-opened messages; the one-to-one text
	 * message passes false.
	 */
	private final boolean isSystemMessage;

	public ImMessageImpl(String communityId, boolean sendLocalPerson, Person localPerson,
			Person partner, String conversationId, boolean isSystemMessage, String text) {
		super(sendLocalPerson);
		this.communityId = communityId;
		this.localPerson = localPerson;
		this.partner = partner;
		this.conversationId = conversationId;
		this.isSystemMessage = isSystemMessage;
		this.text = text;
	}

	public String getCommunityId() {
		return communityId;
	}

	public Person getLocalPerson() {
		return localPerson;
	}

	public Person getPartner() {
		return partner;
	}

	public String getText() {
		return text;
	}

	public String getConversationId() {
		return conversationId;
	}

	public boolean isSystemMessage() {
		return isSystemMessage;
	}
}
