/*
 * Notice that the receiver has no direct connection to the sender, carrying the receiver's IP
 * address and port number; toMap writes the same keys the map constructor reads, so a round trip
 * keeps both values.
 */
package com.ibm.collaboration.realtime.filetransfer.p2p;

import java.util.HashMap;

public class ImAction_Receiver_NoDirectConnectionToSender extends ImReceiverAction {
	public static final String ID = "filetransfer/nodirectconnectiontosender";		// receiver has no direct connection to sender
	public final Integer receiverPortNumber;
	public final String receiverIpAddress;
	
	public ImAction_Receiver_NoDirectConnectionToSender(HashMap<String,Object> map)
	{
		super(map);
		// The port must be stored as an Integer: any other type makes the cast throw, and a
		// missing key leaves the field null.
		this.receiverPortNumber = (Integer) map.get("receiverPortNumber");
		this.receiverIpAddress =  (String) map.get("receiverIpAddress");
	}
	public ImAction_Receiver_NoDirectConnectionToSender(String receiverContactId, String transactionId, String receiverIpAddress, Integer receiverPortNumber)
	{
		super(receiverContactId, transactionId);
		this.receiverIpAddress = receiverIpAddress;
		this.receiverPortNumber = receiverPortNumber;
	}
	
	@Override
	public HashMap<String,Object> toMap()
	{
		HashMap<String, Object> map = super.toMap();
		map.put("action", ID);
		map.put("receiverPortNumber", receiverPortNumber);
		map.put("receiverIpAddress", receiverIpAddress);
		return map;
	}
}
