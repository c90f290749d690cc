/*
 * Notice that the receiver has received the files of a transaction; it has no fields of its own,
 * and mapping it only sets the "action" entry to its ID.
 */
package com.ibm.collaboration.realtime.filetransfer.p2p;

import java.util.HashMap;

public class ImAction_Receiver_FileReceived extends ImReceiverAction {
	public static final String ID = "filetransfer/filereceived";// receiver has received the files
	public ImAction_Receiver_FileReceived(HashMap<String,Object> map)
	{
		super(map);
	}
	public ImAction_Receiver_FileReceived(String receiverContactId, String transactionId)
	{
		super(receiverContactId, transactionId);
	}
	
	@Override
	public HashMap<String,Object> toMap()
	{
		HashMap<String, Object> map = super.toMap();
		map.put("action", ID);
		return map;
	}
}
