package com.ibm.collaboration.realtime.pubsub.eventbroker;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventAdapter;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Pub/Sub message event handler. Routes events to the EventBroker plugin.
 */
public class EventBrokerHandler extends MessageEventAdapter {

	private static Logger logger = Logger.getLogger(EventBrokerHandler.class.getName());
	private static final String className = EventBrokerHandler.class.getName();

	/**
	 * EventBrokerHandler constructor.
	 */
	public EventBrokerHandler() {
		// Registers itself with the plugin at construction, and again in registerEvents.
		EventBrokerPlugin.setHandler(this);
	}

	/*
	 * @see com.ibm.collaboration.realtime.magiccarpet.MessageEventAdapter#registerEvents()
	 */
	protected void registerEvents() {
		super.registerEvents();
		EventBrokerPlugin.setHandler(this);
		// Only these three event codes reach this handler.
		registerEventListener(MessageEventConstants.PubSubMessageSend);
		registerEventListener(MessageEventConstants.PubSubSubscribeRequest);
		registerEventListener(MessageEventConstants.PubSubUnsubscribeRequest);
	}

	/** 
	 * Handle Pub/Sub Message events
	 * 
	 * @param parmEvent the event to handle
	 * @return boolean = true if handled event, false otherwise
	 */
	public boolean handleMessageEvent(MessageEvent parmEvent) {
		String mname = "handleMessageEvent entry: ";
		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, mname + parmEvent.getMessageEventCodeString());
		}

		// All handling goes to the plugin's default instance, and its result is returned
		// unchanged.
		return EventBrokerPlugin.getDefault().handleMessageEvent(parmEvent);
	}

}
