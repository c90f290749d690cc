package com.ibm.collaboration.realtime.messages.im;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.messages.MessageHandler;

/**
 * 
 * TextConversionManyToMany message, for changing a text conversation from
 * one-to-one to many-to-many.
 * 
 * The event holds the normal properties of an IM message along with a
 * newConversationID string that identifies the new conversation.
 *
 */
public class ImTextConversionManyToManyMessage extends ImMessage {

	public class Prop extends ImMessage.Prop {
		/**
		 * A separate key from conversationID, so the event can carry both ids.
		 */
		public static final String NEW_CONVERSATION_ID = "newConversationID";

	}

	public static final MessageEventCode MESSAGE_EVENT_CODE = MessageEventConstants.ImTextConversionManyToMany;

	public ImTextConversionManyToManyMessage() {
		super(MESSAGE_EVENT_CODE);
	}

	public ImTextConversionManyToManyMessage(int flags) {
		super(MESSAGE_EVENT_CODE, flags);
	}

	public ImTextConversionManyToManyMessage(MessageEvent messageEvent) {
		super(messageEvent);
	}

	@Override
	protected void dispatchTo(MessageHandler handler) {
		// Kept in this class so the compile-time handleMessage overload matches this type.
		handler.handleMessage(this);
	}
	
	public String getNewConversationID() {
		return (String) getMessageEvent().getProperty(Prop.NEW_CONVERSATION_ID);
	}

	public void setNewConversationID(String newConversationID) {
		getMessageEvent()
				.setProperty(Prop.NEW_CONVERSATION_ID, newConversationID);
	}

}
