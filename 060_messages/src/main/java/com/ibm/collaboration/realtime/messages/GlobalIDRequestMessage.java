package com.ibm.collaboration.realtime.messages;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;
import com.ibm.collaboration.realtime.magiccarpet.StandardMessageEventConstants;

/**
 * Message that is sent to request global IDs
 */
public class GlobalIDRequestMessage extends Message {
	
	/**
	 * Code set by the first two constructors. The event-based constructor keeps the event's own
	 * code.
	 */
	public static final MessageEventCode MESSAGE_EVENT_CODE = StandardMessageEventConstants.GlobalIDRequest;
	
	/**
	 * Global ID request message properties
	 */
	public class Prop extends MsgProp {
	}
	
	/**
	 * Constructor
	 */
	public GlobalIDRequestMessage() {
		super(StandardMessageEventConstants.GlobalIDRequest);
	}
	
	/**
	 * Constructor
	 * @param sequenceID sequence ID for this message
	 */
	public GlobalIDRequestMessage(int sequenceID) {
		super(StandardMessageEventConstants.GlobalIDRequest, sequenceID);
	}
	
	/**
	 * Constructor
	 * @param messageEvent message event underlying this message format
	 */
	public GlobalIDRequestMessage(MessageEvent messageEvent) {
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
