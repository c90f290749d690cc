/*
 * Base of the tunneled file-transfer actions: each carries a transaction id and protocol version
 * and converts to and from a HashMap whose "action" key names the action type.
 */
package com.ibm.collaboration.realtime.filetransfer.p2p.imactions;

import java.util.HashMap;

public abstract class ImAction {

	
	public static String ID = "action";

	//
	// data members
	//

	public String transactionID;
	
	private int protocolVersion; 

	public int getProtocolVersion() {
		return protocolVersion;
	}



	//
	// constructor 
	//
	
	/**
	 * @param hashMapAction
	 */
	public ImAction(HashMap hashMapAction) {
		set(hashMapAction);
	}

	/**
	 * Creates a new {@link ImAction} instance.
	 * @param transactionID
	 */
	public ImAction(String transactionID){
		 this.transactionID = transactionID;
		 this.protocolVersion = 2;
	}

	//
	// methods
	//
	
	public void set(HashMap hashMapAction) {
		this.transactionID = (String) hashMapAction.get("transactionID");
		// A missing version defaults to 2, matching the transaction-id constructor; a value that
		// is not an Integer throws ClassCastException.
		this.protocolVersion = hashMapAction.get("protocolVersion") == null ? 2 : ((Integer)hashMapAction.get("protocolVersion")).intValue();
	}	
	
	public HashMap toMap(){
		HashMap map = new HashMap();
		// Subclasses overwrite this entry with their own ID after calling super.toMap.
		map.put("action", ID);
		map.put("transactionID", this.transactionID);
		map.put("protocolVersion", this.protocolVersion);
		return map;
	}

}
