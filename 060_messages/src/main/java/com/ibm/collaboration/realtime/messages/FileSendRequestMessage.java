package com.ibm.collaboration.realtime.messages;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;

/**
 * File Send Request Message
 */
public class FileSendRequestMessage extends Message {	
	/**
	 * Code set by the first two constructors. The event-based constructor keeps the event's own
	 * code.
	 */
	public static final MessageEventCode MESSAGE_EVENT_CODE = MessageEventConstants.FileSendRequest;
	
	/**
	 * FileSendRequest message properties
	 */
	public class Prop extends MsgProp 
	{
	}
	
	/**
	 * Constructor
	 */
	public FileSendRequestMessage() {
		super(MessageEventConstants.FileSendRequest);
	}
	
	/**
	 * Constructor
	 * @param sequenceID sequence ID for this message
	 */
	public FileSendRequestMessage(int sequenceID) {
		super(MessageEventConstants.FileSendRequest, sequenceID);
	}
	
	/**
	 * Constructor
	 * @param messageEvent message event underlying this message format
	 */
	public FileSendRequestMessage(MessageEvent messageEvent) {
		super(messageEvent);
	}

	/**
	 * Overridden so handlers receive the FileSendRequest overload of handleMessage instead of
	 * handleDefaultMessage.
	 */
	protected void dispatchTo(MessageHandler handler) {
		handler.handleMessage(this);		
	}
}
