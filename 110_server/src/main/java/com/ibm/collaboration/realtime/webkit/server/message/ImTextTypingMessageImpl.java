/*
 * A system message with no text for a one-to-one conversation; the typing state shows only in the
 * JSON, since no getter exposes it.
 */
package com.ibm.collaboration.realtime.webkit.server.message;

import com.ibm.collaboration.realtime.webkit.people.Person;
import com.ibm.json.java.JSONObject;

/** The partner started or stopped typing. */
public class ImTextTypingMessageImpl extends ImMessageImpl {

	private final boolean isTyping;

	public ImTextTypingMessageImpl(String communityId, Person localPerson, Person partner, String conversationId, boolean isTyping) {
		super(communityId, false, localPerson, partner, conversationId, true, null);
		this.isTyping = isTyping;
	}

	/**
	 * Adds "isTyping" to the base object, for example false when the partner stopped.
	 */
	public JSONObject getJSONObject() {
		JSONObject obj = super.getJSONObject();
		obj.put("isTyping", Boolean.valueOf(isTyping));
		return obj;
	}
}
