/*
 * Wraps an event carrying the SystemConfigureSettings code, with no properties of its own;
 * instances are created empty, with a transaction id, or from a received event.
 */
package com.ibm.collaboration.realtime.messages;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;

public class SystemConfigureSettingsMessage extends Message {
	
	public class Prop extends MsgProp {}
	
	public static final MessageEventCode MESSAGE_EVENT_CODE = MessageEventConstants.SystemConfigureSettings;
	
	public SystemConfigureSettingsMessage() { super(MESSAGE_EVENT_CODE); }
	public SystemConfigureSettingsMessage(int transId) { super(MESSAGE_EVENT_CODE, transId); }
	public SystemConfigureSettingsMessage(MessageEvent messageEvent) {
		super(messageEvent);
	}
	
	protected void dispatchTo(MessageHandler messageHandler) {
		// The handleMessage overload for this class is chosen from the static type of this.
		messageHandler.handleMessage(this);
	}
}
