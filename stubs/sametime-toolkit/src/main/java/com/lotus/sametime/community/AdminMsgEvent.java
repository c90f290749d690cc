// Stand-in for the community toolkit, written from the client's calls; it talks to the community server stand-in in stubs/community-server.
package com.lotus.sametime.community;

import com.lotus.sametime.core.comparch.STEvent;

/** A message of the server's administrator. */
public class AdminMsgEvent extends STEvent {

	private static final long serialVersionUID = 1L;
	private final String msgText;

	public AdminMsgEvent(Object source, String msgText) {
		super(source, 1);
		this.msgText = msgText;
	}

	public String getMsgText() {
		return msgText;
	}
}
