package com.ibm.collaboration.realtime.messages;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;

/**
 * GUI initialize command message
 */
public class InitializeGuiCommandMessage extends Message {
	
	/**
	 * Code set by the first two constructors. The event-based constructor keeps the event's own
	 * code.
	 */
	public static final MessageEventCode MESSAGE_EVENT_CODE = MessageEventConstants.InitializeGuiCommand;

	/**
	 * InitializeGuiCommand message properties
	 */
	public class Prop extends MsgProp {
	}
	
	/**
	 * Constructor for GUI initialize command
	 */
	public InitializeGuiCommandMessage() {
		super(MessageEventConstants.InitializeGuiCommand);
	}
	
	/**
	 * Constructor
	 * @param sequenceID sequence ID for this message
	 */
	public InitializeGuiCommandMessage(int sequenceID) {
		super(MessageEventConstants.InitializeGuiCommand, sequenceID);
	}
	
	/**
	 * Constructor
	 * @param messageEvent message event underlying this message format
	 */
	public InitializeGuiCommandMessage(MessageEvent messageEvent) {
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
