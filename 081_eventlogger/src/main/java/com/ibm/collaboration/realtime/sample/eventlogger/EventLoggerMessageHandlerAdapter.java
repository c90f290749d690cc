/*
 * Adapter over a message handler; the no-argument constructor wraps a new
 * EventLoggerMessageHandler, so the adapted messages get logged.
 */
package com.ibm.collaboration.realtime.sample.eventlogger;

import com.ibm.collaboration.realtime.messages.MessageHandler;
import com.ibm.collaboration.realtime.messages.MessageHandlerAdapter;

public class EventLoggerMessageHandlerAdapter extends MessageHandlerAdapter {

	public EventLoggerMessageHandlerAdapter(MessageHandler handler) {
		super(handler);
	}

	public EventLoggerMessageHandlerAdapter() {
		super(new EventLoggerMessageHandler());
	}

}
