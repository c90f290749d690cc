/*
 * A system message about one partner and conversation, with no text and without the local person;
 * it adds a richText flag to the base JSON.
 */
package com.ibm.collaboration.realtime.webkit.server.message;

import com.ibm.collaboration.realtime.webkit.people.Person;
import com.ibm.json.java.JSONObject;

/** Whether the partner can show rich text. */
public class ImRichTextMessageImpl extends ImMessageImpl implements
		com.ibm.collaboration.realtime.webkit.message.ImRichTextMessage {

	private final boolean richText;

	public ImRichTextMessageImpl(String communityId, Person localPerson, Person partner, String conversationId, boolean richText) {
		super(communityId, false, localPerson, partner, conversationId, true, null);
		this.richText = richText;
	}

	public boolean isRichText() {
		return richText;
	}

	/**
	 * Adds to the object the base class builds, so a reply carries, for example, "richText": true
	 * beside the inherited fields.
	 */
	public JSONObject getJSONObject() {
		JSONObject obj = super.getJSONObject();
		obj.put("richText", Boolean.valueOf(richText));
		return obj;
	}
}
