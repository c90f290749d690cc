package com.ibm.collaboration.realtime.filetransfer.p2p.imactions;

import java.util.HashMap;

public class ImAction_Receiver_FileReceived extends ImReceiverAction {

	public static String ID = "filetransfer/filereceived";

	//
	// constructor 
	// 
	
	/**
	 * Creates a new {@link ImAction_Receiver_FileReceived} instance.
	 * @param hashMapAction
	 */
	public ImAction_Receiver_FileReceived(HashMap hashMapAction) {
		super(hashMapAction);
	}

	/**
	 * Creates a new {@link ImAction_Receiver_FileReceived} instance.
	 * @param transactionID
	 */
	public ImAction_Receiver_FileReceived(String transactionID) {
		super(transactionID);
	}

	//
	// methods 
	// 
	
	public HashMap toMap(){
		HashMap map = super.toMap();
		map.put("action",ID);
		return map;
	}

}
