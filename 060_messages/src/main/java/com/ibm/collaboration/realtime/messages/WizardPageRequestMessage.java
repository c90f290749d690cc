/*
 * Wraps an event carrying the WizardPageRequest code, with no properties of its own; it can be
 * created empty, with a transaction id, or around a received event.
 */
package com.ibm.collaboration.realtime.messages;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;

public class WizardPageRequestMessage extends Message {
	
	public class Prop extends MsgProp {}
	
	public static final MessageEventCode MESSAGE_EVENT_CODE = MessageEventConstants.WizardPageRequest;
	
	public WizardPageRequestMessage() { super(MESSAGE_EVENT_CODE); }
	public WizardPageRequestMessage(int transId) { super(MESSAGE_EVENT_CODE, transId); }
	public WizardPageRequestMessage(MessageEvent messageEvent) {
		super(messageEvent);
	}
	
	protected void dispatchTo(MessageHandler messageHandler) {
		// Overload resolution on the static type of this sends the call to the handler method for
		// this class.
		messageHandler.handleMessage(this);
	}
}
