/*
 * Typed wrapper for the ApplicationDefinedMessage event code that adds no properties of its own.
 * It is either built fresh from that code or adopted from an existing MessageEvent, and dispatchTo
 * routes it to the MessageHandler overload for this type.
 */
package com.ibm.collaboration.realtime.messages;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;

/**
 * Please see MessageEventConstants.ApplicationDefinedMessage
 * 
 * 
 */
public class ApplicationDefinedMessage extends Message {
	public static final MessageEventCode MESSAGE_EVENT_CODE = MessageEventConstants.ApplicationDefinedMessage;

	public class Prop extends MsgProp {
	// no properties
	}

	public ApplicationDefinedMessage() {
		super(MessageEventConstants.ApplicationDefinedMessage);
	}

	public ApplicationDefinedMessage(MessageEvent e) {
		super(e);
	}

	protected void dispatchTo(MessageHandler msgHandler) {
		msgHandler.handleMessage(this);
	}
}
