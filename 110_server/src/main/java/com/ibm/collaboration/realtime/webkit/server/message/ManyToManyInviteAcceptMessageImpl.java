/*
 * Passes every field through unchanged, with the accepting invitee in the partner slot and no
 * text; the caller decides whether the local person is sent and whether it is a system message.
 */
package com.ibm.collaboration.realtime.webkit.server.message;

import com.ibm.collaboration.realtime.webkit.people.Person;

/** A person accepted the invitation to a many-to-many conversation. */
public class ManyToManyInviteAcceptMessageImpl extends ImMessageImpl {

	public ManyToManyInviteAcceptMessageImpl(String communityId, boolean sendLocalPerson, Person localPerson, Person invitee, String conversationId, boolean isSystemMessage) {
		super(communityId, sendLocalPerson, localPerson, invitee, conversationId, isSystemMessage, null);
	}
}
