/*
 * Wraps an event carrying the SystemVersionInfo code, with no properties of its own; it can be
 * created empty, with a transaction id, or around a received event.
 */
package com.ibm.collaboration.realtime.messages;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;

public class SystemVersionInfoMessage extends Message {
	
	public class Prop extends MsgProp {}
	
	public static final MessageEventCode MESSAGE_EVENT_CODE = MessageEventConstants.SystemVersionInfo;
	
	public SystemVersionInfoMessage() { super(MESSAGE_EVENT_CODE); }
	public SystemVersionInfoMessage(int transId) { super(MESSAGE_EVENT_CODE, transId); }
	public SystemVersionInfoMessage(MessageEvent messageEvent) {
		super(messageEvent);
	}
	
	protected void dispatchTo(MessageHandler messageHandler) {
		// Static overload resolution routes this to the handler method for this class.
		messageHandler.handleMessage(this);
	}
}
