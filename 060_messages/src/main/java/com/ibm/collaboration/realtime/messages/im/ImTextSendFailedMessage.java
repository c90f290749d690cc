/*
 * Event message for text that could not be sent to the partner. It is created under the
 * ImTextSendFailed code and exposes only ImMessage's inherited properties.
 */
package com.ibm.collaboration.realtime.messages.im;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.messages.MessageHandler;

/**
 * 
 * TextSendFailed message, for a message that could not be sent to the
 * partner.
 *
 */
public class ImTextSendFailedMessage extends ImMessage {

	public class Prop extends ImMessage.Prop {
		
	}
	
	public static final MessageEventCode MESSAGE_EVENT_CODE = MessageEventConstants.ImTextSendFailed;
	
	/**
	 * The no-argument constructor passes flags value 6, where some sibling messages pass only the
	 * code. Callers wanting other flags use the int constructor.
	 */
	public ImTextSendFailedMessage() {
		super(MESSAGE_EVENT_CODE, 6);
	}

	public ImTextSendFailedMessage(int flags) {
		super(MESSAGE_EVENT_CODE, flags);
	}
	
	public ImTextSendFailedMessage(MessageEvent messageEvent) {
		super(messageEvent);
	}

	@Override
	protected void dispatchTo(MessageHandler handler) {
		handler.handleMessage(this);
	}
}
