package com.ibm.collaboration.realtime.webkit.server.message;

import com.ibm.collaboration.realtime.webkit.people.Person;

/** The local person is invited to a many-to-many conversation; the text is its name. */
public class ManyToManyInviteMessageImpl extends ImMessageImpl {

	public ManyToManyInviteMessageImpl(String communityId, boolean sendLocalPerson, Person localPerson, Person inviter, String conversationId, boolean isSystemMessage, String meetingName) {
		super(communityId, sendLocalPerson, localPerson, inviter, conversationId, isSystemMessage, meetingName);
	}
}
