/*
 * A system message with no text, tied to a partner and a conversation id; the local person is not
 * sent.
 */
package com.ibm.collaboration.realtime.webkit.server.message;

import com.ibm.collaboration.realtime.webkit.people.Person;

/** A one-to-one conversation changed its connection. */
public class ImTextConnectionOpenedMessageImpl extends ImMessageImpl {

	public ImTextConnectionOpenedMessageImpl(String communityId, Person localPerson, Person partner, String conversationId) {
		super(communityId, false, localPerson, partner, conversationId, true, null);
	}
}
