/*
 * Wraps an event carrying the standard shutdown-request code, with no properties of its own; it
 * can be created empty, with a transaction id, or around a received event.
 */
package com.ibm.collaboration.realtime.messages;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;
import com.ibm.collaboration.realtime.magiccarpet.StandardMessageEventConstants;

public class ShutdownRequestMessage extends Message {
	
	public class Prop extends MsgProp {}
	
	public static final MessageEventCode MESSAGE_EVENT_CODE = StandardMessageEventConstants.ShutdownRequest;
	
	public ShutdownRequestMessage() { super(MESSAGE_EVENT_CODE); }
	public ShutdownRequestMessage(int transId) { super(MESSAGE_EVENT_CODE, transId); }
	public ShutdownRequestMessage(MessageEvent messageEvent) {
		super(messageEvent);
	}
	
	/**
	 * Overload resolution on the static type of this sends the call to the handler method for this
	 * exact class.
	 */
	protected void dispatchTo(MessageHandler messageHandler) {
		messageHandler.handleMessage(this);
	}
}
