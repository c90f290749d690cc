/*
 * Wraps an event carrying the WizardPageSend code and no extra properties; it can be built empty,
 * with a transaction id, or from a received event.
 */
package com.ibm.collaboration.realtime.messages;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;

public class WizardPageSendMessage extends Message {
	
	public class Prop extends MsgProp {}
	
	public static final MessageEventCode MESSAGE_EVENT_CODE = MessageEventConstants.WizardPageSend;
	
	public WizardPageSendMessage() { super(MESSAGE_EVENT_CODE); }
	public WizardPageSendMessage(int transId) { super(MESSAGE_EVENT_CODE, transId); }
	public WizardPageSendMessage(MessageEvent messageEvent) {
		super(messageEvent);
	}
	
	protected void dispatchTo(MessageHandler messageHandler) {
		// The static type of this picks which handleMessage overload runs.
		messageHandler.handleMessage(this);
	}
}
