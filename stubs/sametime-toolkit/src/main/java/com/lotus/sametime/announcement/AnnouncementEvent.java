// Stand-in for the community toolkit, written from the client's calls; it talks to the community server stand-in in stubs/community-server.
package com.lotus.sametime.announcement;

import com.lotus.sametime.core.comparch.STEvent;
import com.lotus.sametime.core.types.STUser;

/** A notice received: its text, its sender and whether the sender takes an answer. */
public class AnnouncementEvent extends STEvent {

	private static final long serialVersionUID = 1L;
	public static final int ANNOUNCEMENT_RECEIVED = 1;

	private final STUser sender;
	private final String text;
	private final boolean responseAllowed;

	public AnnouncementEvent(Object source, STUser sender, String text, boolean responseAllowed) {
		super(source, ANNOUNCEMENT_RECEIVED);
		this.sender = sender;
		this.text = text;
		this.responseAllowed = responseAllowed;
	}

	public STUser getSender() {
		return sender;
	}

	public String getMsgText() {
		return text;
	}

	public boolean isResponseAllowed() {
		return responseAllowed;
	}
}
