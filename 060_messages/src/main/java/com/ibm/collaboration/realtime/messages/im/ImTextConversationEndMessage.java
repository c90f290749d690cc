package com.ibm.collaboration.realtime.messages.im;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.messages.MessageHandler;

import java.util.List;

/**
 * 
 * TextConversationEnd message, for the end of the current conversation.
 * 
 * The event holds the normal properties of an IM message along with a
 * transcript list of the messages exchanged during the conversation.
 *
 */

public class ImTextConversationEndMessage extends ImMessage {

	public class Prop extends ImMessage.Prop {
		public static final String TRANSCRIPT = "transcript";
	}

	public static final MessageEventCode MESSAGE_EVENT_CODE = MessageEventConstants.ImTextConversationEnd;

	public ImTextConversationEndMessage() {
		// The default constructor passes flags 4. Use the int constructor to give other flags.
		super(MESSAGE_EVENT_CODE, 4);
	}

	public ImTextConversationEndMessage(int flags) {
		super(MESSAGE_EVENT_CODE, flags);
	}

	public ImTextConversationEndMessage(MessageEvent messageEvent) {
		super(messageEvent);
	}

	@Override
	protected void dispatchTo(MessageHandler handler) {
		// Kept in this class so the compile-time handleMessage overload matches this type.
		handler.handleMessage(this);
	}

	/**
	 * Community ID where this event occurred
	 *
	 */
	@Override
	public String getCommunityId() {
		// Uses the same key as ImMessage.getCommunityId, so both read and write the same value.
		return (String) getMessageEvent().getProperty(
				"connectionUID");
	}

	/**
	 * Community ID where this event occurred
	 *
	 */
	@Override
	public void setCommunityId(String communityId) {
		getMessageEvent().setProperty("connectionUID", communityId);
	}

	/**
	 * Conversation ID for this event.
	 *
	 */
	@Override
	public String getConversationId() {
		return (String) getMessageEvent().getProperty(Prop.CONVERSATION_ID);
	}

	/**
	 * Conversation ID for this event.
	 *
	 */
	@Override
	public void setConversationId(String conversationId) {
		getMessageEvent().setProperty(Prop.CONVERSATION_ID, conversationId);
	}
	
	public List<?> getTranscript() {
		List<?> list = null;
		// Returns null when the transcript is missing or is not a List. Element types are not
		// checked, so callers must cast each entry.
		Object object = getMessageEvent().getProperty(Prop.TRANSCRIPT);
		if (object !=null)
		{
			if (object instanceof List<?>)
			{
				list = (List<?>)object;
			}
		}
		return list;		
	}
	
	public void setTranscript(List<?> transcript)
	{
		 getMessageEvent().setProperty(Prop.TRANSCRIPT, transcript);
	}

}
