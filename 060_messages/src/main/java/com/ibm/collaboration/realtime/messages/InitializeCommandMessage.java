package com.ibm.collaboration.realtime.messages;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;
import com.ibm.collaboration.realtime.magiccarpet.StandardMessageEventConstants;

/**
 * Initialize command message
 */
public class InitializeCommandMessage extends Message {

	/**
	 * Code set by the first two constructors. The event-based constructor keeps the event's own
	 * code.
	 */
	public static final MessageEventCode MESSAGE_EVENT_CODE = StandardMessageEventConstants.InitializeCommand;
	
	/**
	 * InitializeCommand message properties
	 */
	public class Prop extends MsgProp {
	}
	
	/**
	 * Constructor for initialize command
	 */
	public InitializeCommandMessage() {
		super(StandardMessageEventConstants.InitializeCommand);
	}
	
	/**
	 * Constructor
	 * @param sequenceID sequence ID for this message
	 */
	public InitializeCommandMessage(int sequenceID) {
		super(StandardMessageEventConstants.InitializeCommand, sequenceID);
	}
	
	/**
	 * Constructor
	 * @param messageEvent message event underlying this message format
	 */
	public InitializeCommandMessage(MessageEvent messageEvent) {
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
