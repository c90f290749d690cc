/*
 * Holds the transaction ID and protocol version shared by the file transfer IM notices, and
 * converts them to and from a string-keyed map; subclasses add their own keys and overwrite the
 * "action" entry with their own ID.
 */
package com.ibm.collaboration.realtime.filetransfer.p2p;

import java.util.HashMap;

/**
 * Base class for the file transfer notifications exchanged during IM conversations.
 * 
 */
public abstract class ImAction {

	public static final String ID = "action";
	
	final public String transactionID;
	
	private final int protocolVersion;
	public int getProtocolVersion() {
		return protocolVersion;
	}
	
	public ImAction(HashMap<String,Object> map)
	{
		this.transactionID = (String) map.get("transactionID");
		Object tmp =  map.get("protocolVersion");
		// A missing key defaults to FILETRANSFER_PROTOCOL_VERSION (2); a value that is not an
		// Integer makes the cast throw ClassCastException.
		protocolVersion = tmp == null ? FileTransferServer.FILETRANSFER_PROTOCOL_VERSION : (Integer)tmp;
	}
	
	public ImAction(String transactionID)
	{
		this.transactionID = transactionID;
		this.protocolVersion = FileTransferServer.FILETRANSFER_PROTOCOL_VERSION;		
	}
	
	public HashMap<String,Object> toMap()
	{
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("action", ID);
		map.put("transactionID", transactionID);
		map.put("protocolVersion",protocolVersion);
		return map;
	}
	
}
