/*
 * Signals, under its own action ID, that the sender has no direct connection to the receiver.
 * Apart from that ID, it carries only what ImSenderAction and its superclass put in the map.
 */
package com.ibm.collaboration.realtime.filetransfer.p2p.imactions;

import java.util.HashMap;

public class ImAction_Sender_NoDirectConnectionToReceiver extends ImSenderAction {

	public static String ID = "filetransfer/nodirectconnectiontoreceiver";

	public ImAction_Sender_NoDirectConnectionToReceiver(final HashMap primitiveData) {
		super(primitiveData);
	}

	public ImAction_Sender_NoDirectConnectionToReceiver(final String notificationContactId) {
		super(notificationContactId);
	}

	public HashMap toMap() {
		HashMap map = super.toMap();
		map.put("action", ID);
		return map;
	}
}
