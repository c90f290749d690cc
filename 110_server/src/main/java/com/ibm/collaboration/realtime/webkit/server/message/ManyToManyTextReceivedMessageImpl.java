/*
 * Passes all seven fields through as given, the received text included; the caller also chooses
 * whether the local person is sent and whether it is a system message.
 */
package com.ibm.collaboration.realtime.webkit.server.message;

import com.ibm.collaboration.realtime.webkit.people.Person;

/** Text came in a many-to-many conversation. */
public class ManyToManyTextReceivedMessageImpl extends ImMessageImpl {

	public ManyToManyTextReceivedMessageImpl(String communityId, boolean sendLocalPerson, Person localPerson, Person partner, String conversationId, boolean isSystemMessage, String text) {
		super(communityId, sendLocalPerson, localPerson, partner, conversationId, isSystemMessage, text);
	}
}
