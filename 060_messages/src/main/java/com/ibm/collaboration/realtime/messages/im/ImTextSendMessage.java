/*
 * Request message that carries text to send into a conversation under the ImTextSend code. It adds
 * one flag saying whether to send once the conversation has opened successfully.
 */
package com.ibm.collaboration.realtime.messages.im;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.messages.MessageHandler;

/**
 * 
 * Sends text to the conversation.
 *
 */
public class ImTextSendMessage extends ImMessage {

	public class Prop extends ImMessage.Prop {
		// Boolean value; whether to send the message once the conversation
		// has opened successfully
		public static final String SEND_OPEN_SUCCESS = "sendSuccess";
	}

	public static final MessageEventCode MESSAGE_EVENT_CODE = MessageEventConstants.ImTextSend;

	public ImTextSendMessage() {
		super(MESSAGE_EVENT_CODE, 6);
	}
	
	public ImTextSendMessage(int flags) {
		super(MESSAGE_EVENT_CODE, flags);
	}

	public ImTextSendMessage(MessageEvent messageEvent) {
		super(messageEvent);
	}

	@Override
	protected void dispatchTo(MessageHandler handler) {
		handler.handleMessage(this);
	}

	/**
	 * Stores the flag through the inherited setProperty, not directly on getMessageEvent() as the
	 * other accessors do.
	 */
	public void setSendOpenSuccess(boolean value) {
		setProperty(Prop.SEND_OPEN_SUCCESS, value);
	}
	
	/**
	 * Returns the stored Boolean when one is present. A missing value or one of another type
	 * yields true, so sending after open success is the default.
	 */
	public boolean getSendOpenSuccess() {
		if (getProperty(Prop.SEND_OPEN_SUCCESS) instanceof Boolean) {
			return (Boolean) getProperty(Prop.SEND_OPEN_SUCCESS);
		}
		// default to true
		return true;
	}
}
