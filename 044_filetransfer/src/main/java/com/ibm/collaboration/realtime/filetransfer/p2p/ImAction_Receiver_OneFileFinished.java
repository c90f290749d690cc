/*
 * Reports one finished file in a transaction by its relative path and sent size; it extends
 * ImAction directly, so its map holds only action, transactionID, protocolVersion and these two
 * keys.
 */
package com.ibm.collaboration.realtime.filetransfer.p2p;

import java.util.HashMap;

public class ImAction_Receiver_OneFileFinished extends ImAction {
	public static final String ID = "filetransfer/onefilefinished";		// receiver has finished one file
	
	public final String relativePath;
	public final Long fileSizeSent;
	
	public ImAction_Receiver_OneFileFinished(HashMap<String,Object> map)
	{
		super(map);
		this.relativePath = (String)map.get("relativePath");
		// The size must be a Long; an Integer in the map makes the cast throw.
		this.fileSizeSent = (Long) map.get("fileSizeSent");
		
	}
	public ImAction_Receiver_OneFileFinished(String transactionId, String relativePath,Long fileSizeSent)
	{
		super(transactionId);
		this.relativePath = relativePath;
		this.fileSizeSent = fileSizeSent;
	}
	
	@Override
	public HashMap<String,Object> toMap()
	{
		HashMap<String, Object> map = super.toMap();
		map.put("action", ID);
		map.put("relativePath", relativePath);
		map.put("fileSizeSent", fileSizeSent);
		
		return map;
	}
}
