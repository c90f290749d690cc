// Stand-in for the community toolkit, written from the client's calls; it talks to the community server stand-in in stubs/community-server.
package com.lotus.sametime.community;

import com.lotus.sametime.core.comparch.STEvent;

/** What happened on a channel: a message carries its type and data, an open failure or close its reason. */
public class ChannelEvent extends STEvent {

	private static final long serialVersionUID = 1L;
	public static final int CHANNEL_OPENED = 1;
	public static final int CHANNEL_OPEN_FAILED = 2;
	public static final int CHANNEL_CLOSED = 3;
	public static final int CHANNEL_MSG_RECEIVED = 4;

	private final int reason;
	private final short messageType;
	private final byte[] data;

	public ChannelEvent(Channel source, int id, int reason, short messageType, byte[] data) {
		super(source, id);
		this.reason = reason;
		this.messageType = messageType;
		this.data = data;
	}

	public Channel getChannel() {
		return (Channel) getSource();
	}

	public int getReason() {
		return reason;
	}

	public short getMessageType() {
		return messageType;
	}

	/** The message's bytes; empty for the other events. */
	public byte[] getData() {
		return data;
	}
}
