/*
 * Event message for a successfully opened text connection. Each constructor either builds a fresh
 * event under the ImTextConnectionOpenSuccess code or wraps an existing MessageEvent.
 */
package com.ibm.collaboration.realtime.messages.im;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.messages.MessageHandler;

/**
 * 
 * TextConnectionOpenSuccess message, for a successfully opened text
 * connection.
 *
 */
public class ImTextConnectionOpenSuccessMessage extends ImMessage {

	/**
	 * Empty subclass so that Prop names used in this type resolve to the property keys inherited
	 * from ImMessage.Prop.
	 */
	public class Prop extends ImMessage.Prop {
		
	}
	
	public static final MessageEventCode MESSAGE_EVENT_CODE = MessageEventConstants.ImTextConnectionOpenSuccess;

	public ImTextConnectionOpenSuccessMessage() {
		super(MESSAGE_EVENT_CODE);
	}

	public ImTextConnectionOpenSuccessMessage(int flags) {
		super(MESSAGE_EVENT_CODE, flags);
	}
	
	public ImTextConnectionOpenSuccessMessage(MessageEvent messageEvent) {
		super(messageEvent);
	}

	@Override
	protected void dispatchTo(MessageHandler handler) {
		handler.handleMessage(this);
	}
}
