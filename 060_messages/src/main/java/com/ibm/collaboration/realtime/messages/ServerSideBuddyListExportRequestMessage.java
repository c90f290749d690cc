/*
 * Carries the ServerSideBuddyListExportRequest code with no properties of its own and offers three
 * ways to build it: fresh, tied to a request id, or around an existing MessageEvent.
 */
package com.ibm.collaboration.realtime.messages;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;

public class ServerSideBuddyListExportRequestMessage extends Message
{
	public static final MessageEventCode MESSAGE_EVENT_CODE = MessageEventConstants.ServerSideBuddyListExportRequest;

	public class Prop extends MsgProp
	{
	}

	public ServerSideBuddyListExportRequestMessage()
	{
		super(MessageEventConstants.ServerSideBuddyListExportRequest);
	}
	
	public ServerSideBuddyListExportRequestMessage(int requestId)
	{
		super(MessageEventConstants.ServerSideBuddyListExportRequest, requestId);
	}

	public ServerSideBuddyListExportRequestMessage(MessageEvent messageEvent)
	{
		super(messageEvent);
	}
	
	/**
	 * Dispatch picks the handleMessage overload for this exact class.
	 */
	@Override
	protected void dispatchTo(MessageHandler messageHandler)
	{
		messageHandler.handleMessage(this);
	}
}
