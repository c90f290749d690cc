// Stand-in for the community toolkit, written from the client's calls; it talks to the community server stand-in in stubs/community-server.
package com.lotus.sametime.offlinemessages;

import java.util.EventObject;
import java.util.List;

/** The server answered a query for my offline messages (5), pushed them (5), or the query failed (6). */
public class OfflineMessageEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	public static final int OFFLINE_MESSAGES_RECEIVED = 5;
	public static final int QUERY_OFFLINE_MESSAGES_FAILED = 6;

	private final int type;
	private final List<OfflineMessage> messages;
	private final boolean pushedByServer;

	public OfflineMessageEvent(Object source, int type, List<OfflineMessage> messages, boolean pushedByServer) {
		super(source);
		this.type = type;
		this.messages = messages;
		this.pushedByServer = pushedByServer;
	}

	public int getType() {
		return type;
	}

	public List<OfflineMessage> getOfflineMessages() {
		return messages;
	}

	public boolean pushedByServer() {
		return pushedByServer;
	}
}
