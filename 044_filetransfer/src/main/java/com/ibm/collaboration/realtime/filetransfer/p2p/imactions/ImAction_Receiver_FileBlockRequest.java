package com.ibm.collaboration.realtime.filetransfer.p2p.imactions;

import java.util.HashMap;

public class ImAction_Receiver_FileBlockRequest extends ImReceiverAction {

	public static String ID = "filetransfer/fileblockrequest";

	//
	// data members
	//
	public Integer fileBlockNumber;

	//
	// constructor
	//

	/**
	 * Creates a new {@link ImAction_Receiver_FileBlockRequest} instance.
	 * @param hashMapAction
	 */
	public ImAction_Receiver_FileBlockRequest(HashMap hashMapAction) {
		super(hashMapAction);
	}

	/**
	 * Creates a new {@link ImAction_Receiver_FileBlockRequest} instance.
	 * @param transactionID
	 */
	public ImAction_Receiver_FileBlockRequest(String transactionID) {
		super(transactionID);
	}

	//
	// methods
	//

	public void set(HashMap hashMapAction) {
		super.set(hashMapAction);
		this.fileBlockNumber = (Integer)hashMapAction.get("fileBlockNumber");
	}
	
	public HashMap toMap(){
		HashMap map = super.toMap();
		map.put("action",ID);
		map.put("fileBlockNumber", fileBlockNumber);
		return map;
	}
	
}
