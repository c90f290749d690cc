package com.ibm.collaboration.realtime.webkit.message;

import com.ibm.collaboration.realtime.webkit.JSONIsable;
import com.ibm.collaboration.realtime.webkit.people.Person;

/**
 * A chat message exchanged with a partner in a conversation.
 */
public interface ImMessage extends JSONIsable {

	public String getCommunityId();

	public Person getPartner();

	public Person getLocalPerson();

	public String getText();

	public boolean isSystemMessage();

	public String getConversationId();
}
