package com.ibm.collaboration.realtime.chatwindow;

import com.ibm.collaboration.realtime.people.Person;

/**
 * A partner of an instant chat, with the community the chat runs in and whether the partner is
 * in the chat now (join state 1) or has left it (0).
 */
public class ImChatWindowPartner extends ChatWindowPartner {

	public static final int JOINED = 1;
	public static final int LEFT = 0;

	private String _communityId;
	private int _joinState = JOINED;

	public ImChatWindowPartner(Person person) {
		this(person, person == null ? null : person.getCommunityId());
	}

	public ImChatWindowPartner(Person person, String communityId) {
		super(person);
		_communityId = communityId;
	}

	public String getCommunityId() {
		return _communityId;
	}

	public int getJoinState() {
		return _joinState;
	}

	public void setJoined(boolean joined) {
		_joinState = joined ? JOINED : LEFT;
	}
}
