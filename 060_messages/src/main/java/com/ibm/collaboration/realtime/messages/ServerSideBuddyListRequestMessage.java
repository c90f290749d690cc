/*
 * Request message for the ServerSideBuddyListRequest event; it holds no data itself and differs
 * from the export and response messages only in its event code and handler overload.
 */
package com.ibm.collaboration.realtime.messages;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;

public class ServerSideBuddyListRequestMessage extends Message
{
	public static final MessageEventCode MESSAGE_EVENT_CODE = MessageEventConstants.ServerSideBuddyListRequest;

	public class Prop extends MsgProp
	{
	}

	public ServerSideBuddyListRequestMessage()
	{
		super(MessageEventConstants.ServerSideBuddyListRequest);
	}
	
	public ServerSideBuddyListRequestMessage(int requestId)
	{
		super(MessageEventConstants.ServerSideBuddyListRequest, requestId);
	}

	/**
	 * Does not check that the wrapped event has this class's code.
	 */
	public ServerSideBuddyListRequestMessage(MessageEvent messageEvent)
	{
		super(messageEvent);
	}
	
	@Override
	protected void dispatchTo(MessageHandler messageHandler)
	{
		messageHandler.handleMessage(this);
	}
}
