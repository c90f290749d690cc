// Stand-in for the community toolkit, written from the client's calls; it talks to the community server stand-in in stubs/community-server.
package com.lotus.sametime.community;

import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.lotus.sametime.core.constants.EncLevel;
import com.lotus.sametime.core.constants.STError;

/**
 * A channel to a service on the server: opened once, then messages go both ways until either end
 * closes it. Events reach the listeners on the session's event thread.
 */
public class Channel {

	private static final byte[] NO_DATA = new byte[0];

	private final STBase base;
	private final String id;
	private final int serviceType;
	private final int protocolType;
	private final int protocolVersion;
	private final EncLevel encLevel;
	private final byte[] data;
	private final List<ChannelListener> listeners = new CopyOnWriteArrayList<ChannelListener>();

	Channel(STBase base, String id, int serviceType, int protocolType, int protocolVersion, EncLevel encLevel,
			byte[] data) {
		this.base = base;
		this.id = id;
		this.serviceType = serviceType;
		this.protocolType = protocolType;
		this.protocolVersion = protocolVersion;
		this.encLevel = encLevel;
		this.data = data;
	}

	public void addChannelListener(ChannelListener listener) {
		listeners.add(listener);
	}

	public void removeChannelListener(ChannelListener listener) {
		listeners.remove(listener);
	}

	/** Asks the server for the service; the answer comes as channelOpened or channelOpenFailed. */
	public void open() {
		base.channelOpening(this);
		if (!base.link().send("CHANNEL_OPEN", id, Integer.toString(serviceType), Integer.toString(protocolType),
				Integer.toString(protocolVersion), Integer.toString(encLevel == null ? 0 : encLevel.getLevel()),
				encode(data)))
			base.link().post(new Runnable() {
				public void run() {
					base.channelEnded(id);
					fire(ChannelEvent.CHANNEL_OPEN_FAILED, STError.ST_FAIL, (short) 0, null);
				}
			});
	}

	/** Sends a message of the type; on a channel that is not open it is lost, as on a closed one. */
	public void sendMsg(short messageType, byte[] msg, boolean encrypt) {
		base.link().send("CHANNEL_MSG", id, Short.toString(messageType), encode(msg));
	}

	/** Closes the channel for both ends; the listeners hear channelClosed with the reason. */
	public void close(final int reason, byte[] msg) {
		base.link().send("CHANNEL_CLOSE", id, Integer.toString(reason), encode(msg));
		base.link().post(new Runnable() {
			public void run() {
				if (base.channelEnded(id))
					fire(ChannelEvent.CHANNEL_CLOSED, reason, (short) 0, null);
			}
		});
	}

	String getId() {
		return id;
	}

	void fire(int event, int reason, short messageType, byte[] msg) {
		ChannelEvent e = new ChannelEvent(this, event, reason, messageType, msg == null ? NO_DATA : msg);
		for (ChannelListener l : listeners) {
			if (event == ChannelEvent.CHANNEL_OPENED)
				l.channelOpened(e);
			else if (event == ChannelEvent.CHANNEL_OPEN_FAILED)
				l.channelOpenFailed(e);
			else if (event == ChannelEvent.CHANNEL_CLOSED)
				l.channelClosed(e);
			else
				l.channelMsgReceived(e);
		}
	}

	private static String encode(byte[] b) {
		return b == null ? "" : Base64.getEncoder().encodeToString(b);
	}

	static byte[] decode(String s) {
		return Base64.getDecoder().decode(s);
	}
}
