/*
 * Reports a transfer canceled by the sender by adding a receiver contact id to the sender id from
 * ImSenderAction. The field is read both in the map constructor and in set(), and toMap() writes
 * it under the same key.
 */
package com.ibm.collaboration.realtime.filetransfer.p2p.imactions;

import java.util.HashMap;

public class ImAction_Sender_TransferCanceled extends ImSenderAction {

	public static String ID = "filetransfer/abortedbysender";

	public String receiverContactId;

	public ImAction_Sender_TransferCanceled(HashMap primitiveData) {
		super(primitiveData);
		
		// This field is also read by set(), which overrides the inherited one.
		receiverContactId = (String)primitiveData.get("receiverContactId");
	}

	public void set(HashMap primitiveData) {
		super.set(primitiveData);
		receiverContactId = (String)primitiveData.get("receiverContactId");
	}

	public ImAction_Sender_TransferCanceled(String notificationContactId) {
		super(notificationContactId);
	}

	public ImAction_Sender_TransferCanceled(String notificationContactId, String senderContactId, String receiverContactId) {
		super(notificationContactId);
		// senderContactId is the protected field of ImSenderAction. It is assigned here directly
		// because the superclass constructor that takes a String leaves it unset.
		this.senderContactId = senderContactId;
		this.receiverContactId = receiverContactId;
	}

	public HashMap toMap() {
		HashMap map = super.toMap();
		map.put("action", ID);
		map.put("receiverContactId", receiverContactId);
		return map;
	}
}
