/*
 * Wraps an event carrying the WizardOpened code and no extra properties; it can be built empty,
 * with a transaction id, or from a received event.
 */
package com.ibm.collaboration.realtime.messages;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;

public class WizardOpenedMessage extends Message {
	
	public class Prop extends MsgProp {}
	
	public static final MessageEventCode MESSAGE_EVENT_CODE = MessageEventConstants.WizardOpened;
	
	public WizardOpenedMessage() { super(MESSAGE_EVENT_CODE); }
	public WizardOpenedMessage(int transId) { super(MESSAGE_EVENT_CODE, transId); }
	public WizardOpenedMessage(MessageEvent messageEvent) {
		super(messageEvent);
	}
	
	protected void dispatchTo(MessageHandler messageHandler) {
		// The handler overload matching this class is chosen at compile time from the static type
		// of this.
		messageHandler.handleMessage(this);
	}
}
