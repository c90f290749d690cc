package com.ibm.collaboration.realtime.messages;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;

/**
 * Business Card Opened message
 */
public class HoverBizCardOpenedMessage extends Message {
	
	/**
	 * Code set by the first two constructors. The event-based constructor keeps the event's own
	 * code.
	 */
	public static final MessageEventCode MESSAGE_EVENT_CODE = MessageEventConstants.HoverBizCardOpened;
	
	/**
	 * HoverBizCardOpened message properties
	 */
	public class Prop extends MsgProp 
	{
	}
	
	/**
	 * Constructor for the message
	 */
	public HoverBizCardOpenedMessage() {
		super(MessageEventConstants.HoverBizCardOpened);
	}
	
	/**
	 * Constructor
	 * @param sequenceID sequence ID for this message
	 */
	public HoverBizCardOpenedMessage(int sequenceID) {
		super(MessageEventConstants.HoverBizCardOpened, sequenceID);
	}
	
	/**
	 * Constructor
	 * @param messageEvent message event underlying this message format
	 */
	public HoverBizCardOpenedMessage(MessageEvent messageEvent) {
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
