/*
 * Wraps an event carrying the UserText code and no extra properties; it can be built empty, with a
 * transaction id, or from a received event.
 */
package com.ibm.collaboration.realtime.messages;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;

public class UserTextMessage extends Message {
	
	public class Prop extends MsgProp {}
	
	public static final MessageEventCode MESSAGE_EVENT_CODE = MessageEventConstants.UserText;
	
	public UserTextMessage() { super(MESSAGE_EVENT_CODE); }
	public UserTextMessage(int transId) { super(MESSAGE_EVENT_CODE, transId); }
	public UserTextMessage(MessageEvent messageEvent) {
		super(messageEvent);
	}
	
	protected void dispatchTo(MessageHandler messageHandler) {
		// Overload resolution on the static type of this calls the handler method for this class.
		messageHandler.handleMessage(this);
	}
}
