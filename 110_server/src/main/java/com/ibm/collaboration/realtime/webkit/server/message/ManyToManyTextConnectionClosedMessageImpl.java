/*
 * Passes the caller's fields through with no text; unlike the one-to-one messages, the caller
 * decides whether the local person is sent and whether it is a system message.
 */
package com.ibm.collaboration.realtime.webkit.server.message;

import com.ibm.collaboration.realtime.webkit.people.Person;

/** The local person left a many-to-many conversation. */
public class ManyToManyTextConnectionClosedMessageImpl extends ImMessageImpl {

	public ManyToManyTextConnectionClosedMessageImpl(String communityId, boolean sendLocalPerson, Person localPerson, Person partner, String conversationId, boolean isSystemMessage) {
		super(communityId, sendLocalPerson, localPerson, partner, conversationId, isSystemMessage, null);
	}
}
