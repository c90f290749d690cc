/*
 * Action reporting that one file, named by its relative path, has finished, with the size sent; it
 * extends the base action directly, and its map form adds both fields to the transaction id and
 * version.
 */
package com.ibm.collaboration.realtime.filetransfer.p2p.imactions;

import java.util.HashMap;

public class ImAction_Receiver_OneFileFinished extends ImAction {
	
	public static String ID = "filetransfer/onefilefinished";

	//
	// data members
	//
	public String relativePath; 
	public Long fileSizeSent;

	//
	// constructor
	//
	
	/**
	 * Creates a new {@link ImAction_Receiver_OneFileFinished} instance.
	 * @param hashMapAction
	 */
	public ImAction_Receiver_OneFileFinished(HashMap hashMapAction) {
		super(hashMapAction);
	}

	/**
	 * Creates a new {@link ImAction_Receiver_OneFileFinished} instance.
	 * @param transactionID
	 */
	public ImAction_Receiver_OneFileFinished(String transactionID) {
		super(transactionID);
	}

	//
	// methods 
	//
	
	public void set(HashMap hashMapAction) {
		super.set(hashMapAction);
		this.relativePath = (String) hashMapAction.get("relativePath");
		// The size must be a Long in the map; an Integer value throws ClassCastException.
		this.fileSizeSent = (Long) hashMapAction.get("fileSizeSent");
	}

	
	public HashMap toMap(){
		HashMap map = super.toMap();
		map.put("action",ID);
		map.put("relativePath", relativePath);
		map.put("fileSizeSent", fileSizeSent);
		return map;
	}

}
