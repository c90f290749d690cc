/*
 * Built exactly like the connected message: a system message with the community and local person,
 * no partner.
 */
package com.ibm.collaboration.realtime.webkit.server.message;

import com.ibm.collaboration.realtime.webkit.people.Person;

/** The local person is logged out. */
public class ImDisconnectedMessageImpl extends ImMessageImpl {

	public ImDisconnectedMessageImpl(String communityId, Person localPerson) {
		super(communityId, true, localPerson, null, null, true, null);
	}
}
