package com.ibm.collaboration.realtime.filetransfer.p2p.imactions;

import java.util.HashMap;

public class ImAction_Receiver_TransferCanceled extends ImReceiverAction {

	public static String ID = "filetransfer/abortedbyreceiver";

	//
	// constructor 
	//
	
	/**
	 * Creates a new {@link ImAction_Receiver_TransferCanceled} instance.
	 * @param hashMapAction
	 */
	public ImAction_Receiver_TransferCanceled(HashMap hashMapAction) {
		super(hashMapAction);
	}

	/**
	 * Creates a new {@link ImAction_Receiver_TransferCanceled} instance.
	 * @param transactionID
	 */
	public ImAction_Receiver_TransferCanceled(String transactionID) {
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
