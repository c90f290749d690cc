/*
 * Wraps an event carrying the WizardClosed code, with no properties of its own; it is created
 * empty, with a transaction id, or around a received event.
 */
package com.ibm.collaboration.realtime.messages;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;

public class WizardClosedMessage extends Message {
	
	public class Prop extends MsgProp {}
	
	public static final MessageEventCode MESSAGE_EVENT_CODE = MessageEventConstants.WizardClosed;
	
	public WizardClosedMessage() { super(MESSAGE_EVENT_CODE); }
	public WizardClosedMessage(int transId) { super(MESSAGE_EVENT_CODE, transId); }
	public WizardClosedMessage(MessageEvent messageEvent) {
		super(messageEvent);
	}
	
	protected void dispatchTo(MessageHandler messageHandler) {
		// The static type of this selects the handleMessage overload for this class.
		messageHandler.handleMessage(this);
	}
}
