/*
 * Receiver-side action carrying the receiver's IP address and port alongside the transaction id;
 * the map constructor fills them through the overridden set, which the base constructor calls.
 */
package com.ibm.collaboration.realtime.filetransfer.p2p.imactions;

import java.util.HashMap;

public class ImAction_Receiver_NoDirectConnectionToSender extends ImReceiverAction {
	public static String ID = "filetransfer/nodirectconnectiontosender";
	
	//
	// data members
	//
	
	public Integer receiverPortNumber; 
	public String receiverIpAddress;

	//
	// constructor
	//
	
	/**
	 * Creates a new {@link ImAction_Receiver_NoDirectConnectionToSender} instance.
	 * @param hashMapAction
	 */
	public ImAction_Receiver_NoDirectConnectionToSender(HashMap hashMapAction) {
		super(hashMapAction);
	}
	
	/**
	 * Creates a new {@link ImAction_Receiver_NoDirectConnectionToSender} instance.
	 * @param transactionID
	 */
	public ImAction_Receiver_NoDirectConnectionToSender(String transactionID) {
		super(transactionID);
	}

	//
	// methods
	//

	public void set(HashMap hashMapAction) {
		super.set(hashMapAction);
		// The port must be stored as an Integer in the map, or a ClassCastException is thrown; a
		// missing key leaves the field null.
		this.receiverPortNumber = (Integer)hashMapAction.get("receiverPortNumber");
		this.receiverIpAddress = (String)hashMapAction.get("receiverIpAddress");
	}
	
	public HashMap toMap(){
		HashMap map = super.toMap();
		map.put("action",ID);
		map.put("receiverPortNumber", receiverPortNumber);
		map.put("receiverIpAddress", receiverIpAddress);		
		return map;
	}

}
