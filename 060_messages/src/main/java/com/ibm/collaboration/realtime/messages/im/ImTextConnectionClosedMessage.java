/*
 * Event message for a closed text connection, built under the ImTextConnectionClosed event code
 * and carrying only the IM properties inherited from ImMessage.
 */
package com.ibm.collaboration.realtime.messages.im;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.messages.MessageHandler;

/**
 * 
 * TextConnectionClosed message, for a closed text connection.
 *
 */
public class ImTextConnectionClosedMessage extends ImMessage {

	public class Prop extends ImMessage.Prop {
		
	}

	public static final MessageEventCode MESSAGE_EVENT_CODE = MessageEventConstants.ImTextConnectionClosed;
	
	public ImTextConnectionClosedMessage() {
		super(MESSAGE_EVENT_CODE);
	}

	public ImTextConnectionClosedMessage(int flags) {
		super(MESSAGE_EVENT_CODE, flags);
	}
	
	public ImTextConnectionClosedMessage(MessageEvent messageEvent) {
		super(messageEvent);
	}

	/**
	 * Because this has this class's static type here, Java picks the handleMessage overload most
	 * specific to it at compile time, so each subclass needs its own override.
	 */
	@Override
	protected void dispatchTo(MessageHandler handler) {
		handler.handleMessage(this);
	}
}
