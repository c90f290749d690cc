/*
 * Response message for the ServerSideBuddyListResponse event; it defines no typed accessors for
 * its content and only fixes the event code and dispatch target.
 */
package com.ibm.collaboration.realtime.messages;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;

public class ServerSideBuddyListResponseMessage extends Message
{
	public static final MessageEventCode MESSAGE_EVENT_CODE = MessageEventConstants.ServerSideBuddyListResponse;

	public class Prop extends MsgProp
	{
	}

	public ServerSideBuddyListResponseMessage()
	{
		super(MessageEventConstants.ServerSideBuddyListResponse);
	}
	
	public ServerSideBuddyListResponseMessage(int requestId)
	{
		super(MessageEventConstants.ServerSideBuddyListResponse, requestId);
	}

	public ServerSideBuddyListResponseMessage(MessageEvent messageEvent)
	{
		super(messageEvent);
	}
	
	/**
	 * Overload selection by the static type of this sends the message to
	 * handleMessage(ServerSideBuddyListResponseMessage).
	 */
	@Override
	protected void dispatchTo(MessageHandler messageHandler)
	{
		messageHandler.handleMessage(this);
	}
}
