package com.ibm.collaboration.realtime.filetransfer.p2p.imactions;

import java.util.HashMap;

public class ImAction_NoRouteToDestination extends ImSenderAction {

	public static String ID = "filetransfer/noroutetodestination";

	//
	// data members
	//
	public String receiverContactId;

	public String getReceiverContactId() {
		return receiverContactId;
	}

	/**
	 * @param receiverContactId The receiverContactId to set.
	 */
	public void setReceiverContactId(String receiverContactId) {
		this.receiverContactId = receiverContactId;
	}

	//
	// constructor
	//
	
	/**
	 * Creates a new {@link ImAction_NoRouteToDestination} instance.
	 * @param hashMapAction
	 */
	public ImAction_NoRouteToDestination(HashMap hashMapAction) {
		super(hashMapAction);
		this.receiverContactId = (String)hashMapAction.get("receiverContactId");
	}

	/**
	 * Creates a new {@link ImAction_NoRouteToDestination} instance.
	 * @param transactionID
	 */
	public ImAction_NoRouteToDestination(String transactionID) {
		super(transactionID);
	}

	/**
	 * @param transactionID
	 * @param receiverContactId
	 */
	public ImAction_NoRouteToDestination(String transactionID
			,String receiverContactId
	) {
		super(transactionID);
		this.receiverContactId = receiverContactId;
	}
	//
	// methods
	//

	public HashMap toMap(){
		HashMap map = super.toMap();
		map.put("action",ID);
		map.put("receiverContactId", receiverContactId);
		return map;
	}

}
