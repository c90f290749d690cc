package com.lotus.sametime.community;

/**
 * Test helper: a channel object not linked to any server, to carry a message in a ChannelEvent.
 */
public class TestChannels {

	public static Channel unlinked() {
		return new Channel(null, "test", 0, 0, 0, null, null);
	}
}
