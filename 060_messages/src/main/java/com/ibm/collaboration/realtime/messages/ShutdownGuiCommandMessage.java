/*
 * Wraps an event carrying the ShutdownGuiCommand code, which comes from MessageEventConstants
 * rather than the standard set; it has no properties and can be built new, with a transaction id
 * or from a received event.
 */
package com.ibm.collaboration.realtime.messages;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;

public class ShutdownGuiCommandMessage extends Message {
	
	public class Prop extends MsgProp {}
	
	public static final MessageEventCode MESSAGE_EVENT_CODE = MessageEventConstants.ShutdownGuiCommand;
	
	public ShutdownGuiCommandMessage() { super(MESSAGE_EVENT_CODE); }
	public ShutdownGuiCommandMessage(int transId) { super(MESSAGE_EVENT_CODE, transId); }
	public ShutdownGuiCommandMessage(MessageEvent messageEvent) {
		super(messageEvent);
	}
	
	/**
	 * The static type of this picks the handleMessage overload for this class, so each message
	 * type reaches its own handler method.
	 */
	protected void dispatchTo(MessageHandler messageHandler) {
		messageHandler.handleMessage(this);
	}
}
