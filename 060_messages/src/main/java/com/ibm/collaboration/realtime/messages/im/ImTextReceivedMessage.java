/*
 * Event message for received IM text, built under the ImTextReceived code. Its text, partner and
 * conversation fields are read through ImMessage accessors over the same MessageEvent.
 */
package com.ibm.collaboration.realtime.messages.im;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.messages.MessageHandler;

/**
 * 
 * TextReceived message, for a received IM text.
 *
 */
public class ImTextReceivedMessage extends ImMessage {

	public class Prop extends ImMessage.Prop {
		
	}
	public static final MessageEventCode MESSAGE_EVENT_CODE = MessageEventConstants.ImTextReceived;

	public ImTextReceivedMessage() {
		super(MESSAGE_EVENT_CODE);
	}

	public ImTextReceivedMessage(int flags) {
		super(MESSAGE_EVENT_CODE, flags);
	}
	
	/**
	 * Used for an event that already exists, so MESSAGE_EVENT_CODE is not passed here.
	 */
	public ImTextReceivedMessage(MessageEvent messageEvent) {
		super(messageEvent);
	}

	@Override
	protected void dispatchTo(MessageHandler handler) {
		handler.handleMessage(this);
	}
}
