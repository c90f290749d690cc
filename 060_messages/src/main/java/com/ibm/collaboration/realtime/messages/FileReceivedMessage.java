package com.ibm.collaboration.realtime.messages;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;

/**
 * Typed view of a FileReceived message. Every field is a property on the underlying MessageEvent,
 * so these accessors hold no state of their own.
 */
public class FileReceivedMessage extends Message {
	
	public static final MessageEventCode MESSAGE_EVENT_CODE = MessageEventConstants.FileReceived;
	
	/**
	 * FileReceived message properties
	 */
	public class Prop extends MsgProp {
		/**
		 * These strings are the keys in the event's property map. Renaming one orphans values
		 * written under the old key.
		 */
		public static final String PARTNER_ALIAS = "partnerAlias";
		public static final String DATA_TYPE = "dataType";
		public static final String DATA_SUBTYPE = "dataSubtype";
		public static final String DATA = "data";
		public static final String FILE_NAME = "filename";
	}
	
	/**
	 * Constructor for file received message
	 */
	public FileReceivedMessage() {
		super(MessageEventConstants.FileReceived);
	}
	
	/**
	 * Constructor
	 * @param sequenceID sequence ID for this message
	 */
	public FileReceivedMessage(int sequenceID) {
		super(MessageEventConstants.FileReceived, sequenceID);
	}
	
	/**
	 * Constructor
	 * @param messageEvent message event underlying this message format
	 */
	public FileReceivedMessage(MessageEvent messageEvent) {
		super(messageEvent);
	}

	protected void dispatchTo(MessageHandler handler) {
		handler.handleMessage(this);		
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
		// Every Throwable is swallowed, so a missing value, a non-string value or text such as
		// "abc" all give -1. A stored "-1" also reads as -1.
		int dataType = -1;
		try {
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
		// Stored as decimal text: 3 is stored as "3", and getDataType parses it back to 3.
		getMessageEvent().setProperty(Prop.DATA_TYPE, Integer.toString(dataType));
	}
	
	/**
	 * Get data subtype
	 * @return data subtype, or -1 if missing or not a number
	 */
	public int getDataSubType() {
		int dataSubType = -1;
		try {
			dataSubType = Integer.parseInt((String) getMessageEvent().getProperty(Prop.DATA_SUBTYPE));
		} catch (Throwable t) {
		}
		return dataSubType;
	}
	
	/**
	 * Set data subtype
	 * @param dataSubType data subtype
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
	
	/**
	 * Get partner alias
	 * @return partner alias
	 */
	public String getPartnerAlias() {
		return (String) getMessageEvent().getProperty(Prop.PARTNER_ALIAS);
	}
	
	/**
	 * Set partner alias
	 * @param partnerAlias partner alias
	 */
	public void setPartnerAlias(String partnerAlias) {
		getMessageEvent().setProperty(Prop.PARTNER_ALIAS, partnerAlias);
	}
}
