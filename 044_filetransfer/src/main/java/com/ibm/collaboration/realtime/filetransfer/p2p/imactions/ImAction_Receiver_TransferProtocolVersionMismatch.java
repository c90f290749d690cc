package com.ibm.collaboration.realtime.filetransfer.p2p.imactions;

import java.util.HashMap;

public class ImAction_Receiver_TransferProtocolVersionMismatch extends ImReceiverAction {

	public static String ID = "filetransfer/protocolversionmismatch";

	//
	// constructor 
	//
	
	/**
	 * Creates a new {@link ImAction_Receiver_TransferProtocolVersionMismatch} instance.
	 * @param hashMapAction
	 */
	public ImAction_Receiver_TransferProtocolVersionMismatch(HashMap hashMapAction) {
		super(hashMapAction);
	}

	/**
	 * Creates a new {@link ImAction_Receiver_TransferProtocolVersionMismatch} instance.
	 * @param transactionID
	 */
	public ImAction_Receiver_TransferProtocolVersionMismatch(String transactionID) {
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
