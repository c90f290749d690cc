package com.ibm.collaboration.realtime.messages;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;
import com.ibm.collaboration.realtime.magiccarpet.StandardMessageEventConstants;

/**
 * Message that is sent to pass the info to request global IDs
 */
public class GlobalIDInfoMessage extends Message {
	
	/**
	 * Code set by the first two constructors. The event-based constructor keeps the event's own
	 * code.
	 */
	public static final MessageEventCode MESSAGE_EVENT_CODE = StandardMessageEventConstants.GlobalIDInfo;
	
	/**
	 * Global ID info message properties
	 */
	public class Prop extends MsgProp {
		/**
		 * Both values are kept as plain string properties in the event map.
		 */
		public static final String USER_NAME = "username";
		public static final String PASSWORD = "password";
	}
	
	/**
	 * Constructor
	 */
	public GlobalIDInfoMessage() {
		super(StandardMessageEventConstants.GlobalIDInfo);
	}
	
	/**
	 * Constructor
	 * @param sequenceID sequence ID for this message
	 */
	public GlobalIDInfoMessage(int sequenceID) {
		super(StandardMessageEventConstants.GlobalIDInfo, sequenceID);
	}
	
	/**
	 * Constructor
	 * @param messageEvent message event underlying this message format
	 */
	public GlobalIDInfoMessage(MessageEvent messageEvent) {
		super(messageEvent);
	}
	
	/**
	 * Overridden so handlers receive this type's handleMessage overload instead of
	 * handleDefaultMessage.
	 */
	protected void dispatchTo(MessageHandler handler) {
		handler.handleMessage(this);		
	}
	
	/**
	 * Get the user name
	 * @return user name
	 */
	public String getUserName() {
		return (String) this.getMessageEvent().getProperty(Prop.USER_NAME);
	}
	
	/**
	 * Set the user name
	 * @param userName user name
	 */
	public void setUserName(String userName) {
		this.getMessageEvent().setProperty(Prop.USER_NAME, userName);
	}
	
	/**
	 * Get the password
	 * @return Password
	 */
	public String getPassword() {
		// Returns null when unset. Throws ClassCastException if the property is not a String.
		return (String) this.getMessageEvent().getProperty(Prop.PASSWORD);
	}
	
	/**
	 * Set the password
	 * @param password Password
	 */
	public void setPassword(String password) {
		this.getMessageEvent().setProperty(Prop.PASSWORD, password);
	}	
}
