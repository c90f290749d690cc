/*
 * Event message for a closed IM conversation window, under the ImWindowClosed code.
 */
package com.ibm.collaboration.realtime.messages.im;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.messages.Message;
import com.ibm.collaboration.realtime.messages.MessageHandler;
import com.ibm.collaboration.realtime.messages.MsgProp;

/**
 * 
 * ImWindowClosed message, for a closed IM conversation window.
 *
 */
public class ImWindowClosedMessage extends Message {

	/**
	 * Extends MsgProp rather than ImMessage.Prop because this class extends Message directly. None
	 * of ImMessage's conversation, partner or text accessors and keys apply here.
	 */
	public class Prop extends MsgProp {
		
	}
	
	public static final MessageEventCode MESSAGE_EVENT_CODE = MessageEventConstants.ImWindowClosed;

	public ImWindowClosedMessage() {
		super(MESSAGE_EVENT_CODE);
	}
	
	public ImWindowClosedMessage(int flags) {
		super(MESSAGE_EVENT_CODE, flags);
	}
	
	public ImWindowClosedMessage(MessageEvent messageEvent) {
		super(messageEvent);
	}

	@Override
	protected void dispatchTo(MessageHandler handler) {
		// Binds to the handleMessage overload chosen for this class's static type.
		handler.handleMessage(this);
	}
}
