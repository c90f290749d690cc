package com.ibm.collaboration.realtime.sample.recentbuddies;

import com.ibm.collaboration.realtime.messages.MessageHandler;
import com.ibm.collaboration.realtime.messages.MessageHandlerAdapter;

/**
 * An adapter for use with the RecentBuddy message handler
 */
public class RbMessageHandlerAdapter extends MessageHandlerAdapter {

	/* (non-Javadoc)
	 * @see com.ibm.collaboration.realtime.messages.MessageHandlerAdapter#MessageHandlerAdapter(MessageHandler)
	 */
	public RbMessageHandlerAdapter(MessageHandler messageHandler) {
		// This lets the adapter wrap any handler, not only RbMessageHandler.
		super(messageHandler);
	}

	public RbMessageHandlerAdapter() {
		// The no-argument form wraps a new RbMessageHandler.
		super(new RbMessageHandler());
	}
}
