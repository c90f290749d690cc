package com.ibm.collaboration.realtime.messages;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;

/**
 * IM Hub View Created message
 */
public class ImHubViewCreatedMessage extends Message {
	
	/**
	 * Code set by the first two constructors. The event-based constructor keeps the event's own
	 * code.
	 */
	public static final MessageEventCode MESSAGE_EVENT_CODE = MessageEventConstants.ImHubViewCreated;
	
	/**
	 * ImHubViewCreated message properties
	 */
	public class Prop extends MsgProp 
	{
	}
	
	/**
	 * Constructor for the ImHubViewCreated message
	 */
	public ImHubViewCreatedMessage() {
		super(MessageEventConstants.ImHubViewCreated);
	}
	
	/**
	 * Constructor
	 * @param sequenceID sequence ID for this message
	 */
	public ImHubViewCreatedMessage(int sequenceID) {
		super(MessageEventConstants.ImHubViewCreated, sequenceID);
	}
	
	/**
	 * Constructor
	 * @param messageEvent message event underlying this message format
	 */
	public ImHubViewCreatedMessage(MessageEvent messageEvent) {
		super(messageEvent);
	}

	/**
	 * Overridden so handlers receive this type's handleMessage overload instead of
	 * handleDefaultMessage.
	 */
	protected void dispatchTo(MessageHandler handler) {
		handler.handleMessage(this);
	}
}
