/*
 * Unlike the other one-to-one messages, this is no system message and carries the received text;
 * the local person isn't sent.
 */
package com.ibm.collaboration.realtime.webkit.server.message;

import com.ibm.collaboration.realtime.webkit.people.Person;

/** Text came in a one-to-one conversation. */
public class ImTextReceivedMessageImpl extends ImMessageImpl {

	public ImTextReceivedMessageImpl(String communityId, Person localPerson, Person partner, String text, String conversationId) {
		super(communityId, false, localPerson, partner, conversationId, false, text);
	}
}
