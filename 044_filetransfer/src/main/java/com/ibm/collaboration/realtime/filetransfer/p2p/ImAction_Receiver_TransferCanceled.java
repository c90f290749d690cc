/*
 * Notice that the user on the receiver side canceled a transaction; it has no fields of its own,
 * and toMap only replaces the "action" entry with its ID.
 */
package com.ibm.collaboration.realtime.filetransfer.p2p;

import java.util.HashMap;

public class ImAction_Receiver_TransferCanceled extends ImReceiverAction {
	public static final String ID = "filetransfer/abortedbyreceiver";	// User on the receiver side cancels the transfer
	
	public ImAction_Receiver_TransferCanceled(HashMap<String,Object> map)
	{
		super(map);
	}
	public ImAction_Receiver_TransferCanceled(String receiverContactId, String transactionId)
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
