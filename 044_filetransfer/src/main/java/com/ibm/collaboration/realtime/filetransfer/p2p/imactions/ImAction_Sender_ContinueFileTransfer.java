package com.ibm.collaboration.realtime.filetransfer.p2p.imactions;

import java.util.HashMap;

public class ImAction_Sender_ContinueFileTransfer extends ImAction {
	
	public static String ID = "filetransfer/continuefiletransfersender";

	//
	// data members
	//
	public String relativePath; 

	//
	// constructor
	//
	
	/**
	 * Creates a new {@link ImAction_Sender_ContinueFileTransfer} instance.
	 * @param hashMapAction
	 */
	public ImAction_Sender_ContinueFileTransfer(HashMap hashMapAction) {
		super(hashMapAction);
	}

	/**
	 * Creates a new {@link ImAction_Sender_ContinueFileTransfer} instance.
	 * @param transactionID
	 */
	public ImAction_Sender_ContinueFileTransfer(String transactionID) {
		super(transactionID);
	}

	//
	// methods 
	//
	
	public void set(HashMap hashMapAction) {
		super.set(hashMapAction);
		this.relativePath = (String) hashMapAction.get("relativePath");
	}
	
	public HashMap toMap(){
		HashMap map = super.toMap();
		map.put("action", ID);
		map.put("relativePath", relativePath);
		return map;
	}

}
