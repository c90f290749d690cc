// Stand-in for the community toolkit, written from the client's calls; it talks to the community server stand-in in stubs/community-server.
package com.lotus.sametime.community;

/** A channel listener that ignores every event; subclasses take the ones they need. */
public class ChannelAdapter implements ChannelListener {

	public void channelOpened(ChannelEvent event) {
	}

	public void channelOpenFailed(ChannelEvent event) {
	}

	public void channelClosed(ChannelEvent event) {
	}

	public void channelMsgReceived(ChannelEvent event) {
	}
}
