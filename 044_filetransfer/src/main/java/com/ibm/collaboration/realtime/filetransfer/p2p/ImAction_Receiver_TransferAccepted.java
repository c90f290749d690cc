package com.ibm.collaboration.realtime.filetransfer.p2p;

import java.util.HashMap;

/**
 * Sent by the receiver when the file transfer is accepted.
 * 
 *
 */
public class ImAction_Receiver_TransferAccepted extends ImReceiverAction {
	public static final String ID = "filetransfer/transferaccepted";	// user on the receiver side accepts the file transfer
	
	public ImAction_Receiver_TransferAccepted(HashMap<String,Object> map)
	{
		super(map);
	}
	public ImAction_Receiver_TransferAccepted(String receiverContactId, String transactionId)
	{
		super(receiverContactId, transactionId);
	}
	
	@Override
	public HashMap<String,Object> toMap()
	{
		HashMap<String, Object> map = super.toMap();
		// Only the action ID changes. The contact and transaction IDs come from the base map.
		map.put("action", ID);
		return map;
	}
}
