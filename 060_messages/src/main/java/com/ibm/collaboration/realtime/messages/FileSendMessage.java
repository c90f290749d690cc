package com.ibm.collaboration.realtime.messages;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;

/**
 * File Send Message
 */
public class FileSendMessage extends Message {
	
	/**
	 * Event code set by the no-argument and sequence-ID constructors. The event-based constructor
	 * keeps whatever code the event carries.
	 */
	public static final MessageEventCode MESSAGE_EVENT_CODE = MessageEventConstants.FileSend;
	
	/**
	 * FileSend message properties
	 */
	public class Prop extends MsgProp {
		/**
		 * Keys in the event's property map. The connection ID key text differs from the constant's
		 * name, so always use the constant rather than retyping the key.
		 */
		public static final String ALIAS = "alias";
		public static final String CONNECTION_ID = "connecttionID";
		public static final String CONVERSATION_ID = "conversationID";
		public static final String DATA_TYPE = "dataType";
		public static final String DATA_SUBTYPE = "dataSubtype";
		public static final String DATA = "data";
		public static final String FILE_NAME = "filename";
	}
	
	
	/**
	 * Constructor for file send message
	 */
	public FileSendMessage() {
		super(MessageEventConstants.FileSend);
	}
	
	/**
	 * Constructor
	 * @param sequenceID sequence ID for this message
	 */
	public FileSendMessage(int sequenceID) {
		super(MessageEventConstants.FileSend, sequenceID);
	}
	
	/**
	 * Constructor
	 * @param messageEvent message event underlying this message format
	 */
	public FileSendMessage(MessageEvent messageEvent) {
		super(messageEvent);
	}

	protected void dispatchTo(MessageHandler handler) {
		handler.handleMessage(this);		
	}

	/**
	 * Get alias for recipient
	 * @return alias for recipient
	 */
	public String getAlias() {
		return (String) getMessageEvent().getProperty(Prop.ALIAS);
	}
	
	/**
	 * Set alias for recipient
	 * @param alias alias for recipient
	 */
	public void setAlias(String alias) {
		getMessageEvent().setProperty(Prop.ALIAS, alias);
	}
	
	/**
	 * Get connection ID
	 * @return connection ID
	 */
	public String getConnectionID() {
		return (String) getMessageEvent().getProperty(Prop.CONNECTION_ID);
	}
	
	/**
	 * Set connection ID
	 * @param connectionId connection ID
	 */
	public void setConnectionID(String connectionId) {
		getMessageEvent().setProperty(Prop.CONNECTION_ID, connectionId);
	}
	
	/**
	 * Get conversation ID
	 * @return conversation ID
	 */
	public String getConversationID() {
		return (String) getMessageEvent().getProperty(Prop.CONVERSATION_ID);
	}
	
	/**
	 * Set conversation ID
	 * @param conversationId conversation ID
	 */
	public void setConversationID(String conversationId) {
		getMessageEvent().setProperty(Prop.CONVERSATION_ID, conversationId);
	}
	
	/**
	 * Get binary file data
	 * @return binary file data
	 */
	public byte[] getData() {
		// Returns null when unset. Throws ClassCastException if the property holds anything other
		// than a byte array.
		return (byte[]) getMessageEvent().getProperty(Prop.DATA);
	}
	
	/**
	 * Set binary file data
	 * @param data binary file data
	 */
	public void setData(byte[] data) {
		getMessageEvent().setProperty(Prop.DATA, data);
	}
	
	/**
	 * Get data type
	 * @return data type, or -1 if missing or not a number
	 */
	public int getDataType() {
		int dataType = -1;
		try {
			// Every Throwable is swallowed, so a missing, non-string or non-numeric value gives
			// -1, as does a stored "-1".
			dataType = Integer.parseInt((String) getMessageEvent().getProperty(Prop.DATA_TYPE));
		} catch (Throwable t) {
		}
		return dataType;
	}
	
	/**
	 * Set data type
	 * @param dataType data type
	 */
	public void setDataType(int dataType) {
		// Stored as decimal text: 7 is stored as "7" and read back as 7 by getDataType.
		getMessageEvent().setProperty(Prop.DATA_TYPE, Integer.toString(dataType));
	}
	
	/**
	 * Get data sub type
	 * @return data sub type, or -1 if missing or not a number
	 */
	public int getDataSubType() {
		int dataSubType = -1;
		try {
			// Same fallback as getDataType: anything unparseable gives -1.
			dataSubType = Integer.parseInt((String) getMessageEvent().getProperty(Prop.DATA_SUBTYPE));
		} catch (Throwable t) {
		}
		return dataSubType;
	}
	
	/**
	 * Set data sub type
	 * @param dataSubType data sub type
	 */
	public void setDataSubType(int dataSubType) {
		getMessageEvent().setProperty(Prop.DATA_SUBTYPE, Integer.toString(dataSubType));
	}
	
	/**
	 * Get file name
	 * @return file name
	 */
	public String getFileName() {
		return (String) getMessageEvent().getProperty(Prop.FILE_NAME);
	}
	
	/**
	 * Set file name
	 * @param fileName file name
	 */
	public void setFileName(String fileName) {
		getMessageEvent().setProperty(Prop.FILE_NAME, fileName);
	}
}
