// Stand-in for the community toolkit, written from the client's calls; it talks to the community server stand-in in stubs/community-server.
package com.lotus.sametime.post;

import com.lotus.sametime.core.comparch.STEvent;
import com.lotus.sametime.core.types.STUser;

/** A post received, or a recipient of a post sent and the answer or failure from it. */
public class PostEvent extends STEvent {

	private static final long serialVersionUID = 1L;
	public static final int POSTED = 1;
	public static final int SEND_TO_USER_FAILED = 2;
	public static final int USER_RESPONDED = 3;

	private final Post post;
	private final STUser postedUser;
	private final int reason;
	private final String text;

	public PostEvent(Object source, int id, Post post, STUser postedUser, int reason, String text) {
		super(source, id);
		this.post = post;
		this.postedUser = postedUser;
		this.reason = reason;
		this.text = text;
	}

	public Post getPost() {
		return post;
	}

	public STUser getPostedUser() {
		return postedUser;
	}

	public int getReason() {
		return reason;
	}

	public String getText() {
		return text;
	}
}
