/*
 * The person who entered or left fills the partner slot, and the caller's flags are passed through
 * with no text.
 */
package com.ibm.collaboration.realtime.webkit.server.message;

import com.ibm.collaboration.realtime.webkit.people.Person;
import com.ibm.json.java.JSONObject;

/** A person entered or left a many-to-many conversation. */
public class ManyToManyUserEnterExitMessageImpl extends ImMessageImpl {

	private final boolean entered;

	public ManyToManyUserEnterExitMessageImpl(String communityId, boolean sendLocalPerson, Person localPerson, Person person, String conversationId, boolean isSystemMessage, boolean entered) {
		super(communityId, sendLocalPerson, localPerson, person, conversationId, isSystemMessage, null);
		this.entered = entered;
	}

	/**
	 * Adds "entered" to the base object: true when the person joined the conversation, false when
	 * they left it.
	 */
	public JSONObject getJSONObject() {
		JSONObject obj = super.getJSONObject();
		obj.put("entered", Boolean.valueOf(entered));
		return obj;
	}
}
