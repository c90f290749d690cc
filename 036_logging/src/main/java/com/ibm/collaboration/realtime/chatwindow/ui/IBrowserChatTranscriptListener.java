package com.ibm.collaboration.realtime.chatwindow.ui;

/**
 * Told when the transcript area is about to cache its content, has cached it, and has restored it.
 */
public interface IBrowserChatTranscriptListener {

	public void browserPreCache();

	public void browserCached();

	public void browserRestored();
}
