// Stand-in for the community toolkit, written from the client's calls; it talks to the community server stand-in in stubs/community-server.
package com.lotus.sametime.post;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.lotus.sametime.core.types.STUser;
import com.lotus.sametime.core.types.STUserInstance;

/** A post: made here to send, or received from a sender to answer. */
public class Post {

	private final PostComp comp;
	private final String id;
	private final int type;
	private final String title;
	private final String message;
	private final int detailsType;
	private final byte[] details;
	private final STUser[] users;
	private final STUserInstance sender;
	private final List<PostListener> listeners = new CopyOnWriteArrayList<PostListener>();

	Post(PostComp comp, String id, int type, String title, String message, int detailsType, byte[] details,
			STUser[] users, STUserInstance sender) {
		this.comp = comp;
		this.id = id;
		this.type = type;
		this.title = title;
		this.message = message;
		this.detailsType = detailsType;
		this.details = details;
		this.users = users;
		this.sender = sender;
	}

	String getPostId() {
		return id;
	}

	public int getType() {
		return type;
	}

	public String getTitle() {
		return title;
	}

	public String getMessage() {
		return message;
	}

	public int getDetailsType() {
		return detailsType;
	}

	public byte[] getDetails() {
		return details;
	}

	/** The user who sent a post received; null for a post made here. */
	public STUserInstance getSenderDetails() {
		return sender;
	}

	public void addPostListener(PostListener listener) {
		listeners.add(listener);
	}

	public void removePostListener(PostListener listener) {
		listeners.remove(listener);
	}

	/** Sends the post to its users through the server. */
	public void send() {
		List<String> f = new ArrayList<String>();
		f.add("POST");
		f.add(id);
		f.add(Integer.toString(type));
		f.add(title);
		f.add(message);
		f.add(Integer.toString(detailsType));
		f.add(Base64.getEncoder().encodeToString(details == null ? new byte[0] : details));
		for (STUser u : users)
			f.add(u.getId().getId());
		comp.register(this);
		if (!comp.send(f))
			for (STUser u : users)
				fire(PostEvent.SEND_TO_USER_FAILED, u, comp.notConnected(), "");
	}

	/** Answers a post received; reason 0 accepts. */
	public void respond(int reason, String text) {
		comp.send(java.util.Arrays.asList("POST_RESPOND", id, sender == null ? "" : sender.getId().getId(),
				Integer.toString(reason), text));
	}

	void fire(int kind, STUser user, int reason, String text) {
		PostEvent event = new PostEvent(this, kind, this, user, reason, text);
		for (PostListener l : listeners) {
			if (kind == PostEvent.USER_RESPONDED)
				l.userResponded(event);
			else
				l.sendToUserFailed(event);
		}
	}
}
