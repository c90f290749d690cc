/*
 * Abstract controller listing the message operations a concrete subclass must supply: refreshing,
 * requesting and tagging messages, sending and clearing chat, and finding messages by id or
 * counting them.
 */
package com.ibm.rtc.meetings.messages;

import com.ibm.rtc.meetings.core.AbstractRtc4webController;

/**
 * The  messages controller
 *
 */
public abstract class MessagesController extends AbstractRtc4webController {

	public static final String CONTROLLER_ID = "com.ibm.rtc.meetings.messages";

	/**
	 * The id goes straight to the base controller; this class does not force it to equal
	 * CONTROLLER_ID.
	 */
	public MessagesController(String controllerId){
		super(controllerId);
	}
	
	/* Events */
	public abstract void refresh();
	
	public abstract void messageRequest(String tag, String context);
	
	public abstract void addTagRequest(Message message, String tag);
		
	public abstract void chatMessage(String text );
	
	public abstract void clearAllChatMessages();
	
	public abstract Message getMessageWithId(String id);
	
	public abstract int getMessagesCount();
}
