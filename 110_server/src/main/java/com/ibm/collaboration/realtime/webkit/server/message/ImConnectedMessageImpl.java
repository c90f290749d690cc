/*
 * Builds a system message that sends the local person, with no partner, conversation or text.
 */
package com.ibm.collaboration.realtime.webkit.server.message;

import com.ibm.collaboration.realtime.webkit.people.Person;

/** The local person is logged in. */
public class ImConnectedMessageImpl extends ImMessageImpl {

	public ImConnectedMessageImpl(String communityId, Person localPerson) {
		super(communityId, true, localPerson, null, null, true, null);
	}
}
