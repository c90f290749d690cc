package com.ibm.collaboration.realtime.filetransfer.p2p.imactions;

import java.util.HashMap;

public class ImAction_Sender_FileSentComplete extends ImAction {

	public static String ID = "filetransfer/filetransfercompleted";

	//
	// constructor 
	//
	
	
	/**
	 * Creates a new {@link ImAction_Sender_FileSentComplete} instance.
	 * @param hashMapAction
	 */
	public ImAction_Sender_FileSentComplete(HashMap hashMapAction) {
		super(hashMapAction);
	}

	/**
	 * Creates a new {@link ImAction_Sender_FileSentComplete} instance.
	 * @param transactionID
	 */
	public ImAction_Sender_FileSentComplete(String transactionID) {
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
