package com.ibm.collaboration.realtime.webkit.server.message;

import com.ibm.collaboration.realtime.webkit.people.Person;

/** A person's status or location changed; the partner's JSON carries them. */
public class PartnerStatusUpdateMessageImpl extends ImMessageImpl {

	public PartnerStatusUpdateMessageImpl(String communityId, Person localPerson, Person partner) {
		super(communityId, false, localPerson, partner, null, true, null);
	}
}
