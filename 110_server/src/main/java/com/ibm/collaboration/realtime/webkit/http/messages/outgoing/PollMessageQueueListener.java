package com.ibm.collaboration.realtime.webkit.http.messages.outgoing;

/** Told each time a message is put on a session's poll queue. */
public interface PollMessageQueueListener {
	public void itemAdded(PollMessageQueue queue);
}
