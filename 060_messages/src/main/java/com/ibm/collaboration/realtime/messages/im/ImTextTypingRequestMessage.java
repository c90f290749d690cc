/*
 * Request to send the local user's typing state, under the ImTextTypingRequest code. It stores the
 * state under the same IS_TYPING key, with the same accessors as ImTextTypingMessage, and differs
 * only in event code and default flags.
 */
package com.ibm.collaboration.realtime.messages.im;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.messages.MessageHandler;

/**
 * 
 * Request to send the typing state of the local user.
 *
 */
public class ImTextTypingRequestMessage extends ImMessage {

	public class Prop extends ImMessage.Prop {
		
	}
	
	public static final MessageEventCode MESSAGE_EVENT_CODE = MessageEventConstants.ImTextTypingRequest;

	public ImTextTypingRequestMessage() {
		// Default flags value is 4, not the 8 used by ImTextTypingMessage.
		super(MESSAGE_EVENT_CODE, 4);
	}
	
	public ImTextTypingRequestMessage(int flags) {
		super(MESSAGE_EVENT_CODE, flags);
	}
	
	public ImTextTypingRequestMessage(MessageEvent messageEvent) {
		super(messageEvent);
	}

	@Override
	protected void dispatchTo(MessageHandler handler) {
		handler.handleMessage(this);
	}

	// Same as isTyping
	public boolean getIsTyping() {
		// Delegates to isTyping, so both names always return the same value.
		return isTyping();
	}
	
	public boolean isTyping() {
		return super.getBooleanWithNullAsFalse(Prop.IS_TYPING);
	}
	
	public void setIsTyping(boolean value) {
		getMessageEvent().setProperty(Prop.IS_TYPING, value);
	}
	
	public void setIsTyping(Boolean value) {
		getMessageEvent().setProperty(Prop.IS_TYPING, value);
	}
}
