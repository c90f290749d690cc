/*
 * Wraps an event carrying the standard shutdown-command code and no properties of its own; it can
 * be built new, with a transaction id, or around an event already received.
 */
package com.ibm.collaboration.realtime.messages;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;
import com.ibm.collaboration.realtime.magiccarpet.StandardMessageEventConstants;

public class ShutdownCommandMessage extends Message {
	
	public class Prop extends MsgProp {}
	
	public static final MessageEventCode MESSAGE_EVENT_CODE = StandardMessageEventConstants.ShutdownCommand;
	
	public ShutdownCommandMessage() { super(MESSAGE_EVENT_CODE); }
	public ShutdownCommandMessage(int transId) { super(MESSAGE_EVENT_CODE, transId); }
	public ShutdownCommandMessage(MessageEvent messageEvent) {
		super(messageEvent);
	}
	
	/**
	 * Java resolves overloads on the static type of this, so the handler's overload taking this
	 * class is the one called.
	 */
	protected void dispatchTo(MessageHandler messageHandler) {
		messageHandler.handleMessage(this);
	}
}
