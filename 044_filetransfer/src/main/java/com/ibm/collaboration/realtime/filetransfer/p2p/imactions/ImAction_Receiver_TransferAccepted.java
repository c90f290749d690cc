/*
 * Receiver's acceptance of a transfer, stating whether it supports encryption and GZIP
 * compression; the flags travel as Boolean values in the map built by toMap and are read back by
 * set.
 */
package com.ibm.collaboration.realtime.filetransfer.p2p.imactions;

import java.util.HashMap;

public class ImAction_Receiver_TransferAccepted extends ImReceiverAction {

	public static String ID = "filetransfer/transferaccepted";

	//
	// data members
	//
	
	public boolean isEncryptionSupported;
	public boolean isGZIPCompressionSupported;

	//
	// constructor
	//
	
	/**
	 * Creates a new {@link ImAction_Receiver_TransferAccepted} instance.
	 * @param hashMapAction
	 */
	public ImAction_Receiver_TransferAccepted(HashMap hashMapAction) {
		super(hashMapAction);
	}
	
	/**
	 * Creates a new {@link ImAction_Receiver_TransferAccepted} instance.
	 * @param transactionID
	 */
	public ImAction_Receiver_TransferAccepted(String transactionID) {
		super(transactionID);
	}

	//
	// methods
	//

	public void set(HashMap hashMapAction) {
		super.set(hashMapAction);
		// Concatenating with an empty string accepts either Boolean.TRUE or the string "true"; a
		// missing key becomes "null" and so reads as false.
		this.isEncryptionSupported = "true".equals(hashMapAction.get("isEncryptionSupported")+"");
		this.isGZIPCompressionSupported = "true".equals(hashMapAction.get("isGZIPCompressionSupported")+"");
	}
	
	public HashMap toMap(){
		HashMap map = super.toMap();
		map.put("action",ID);
		map.put("isEncryptionSupported", isEncryptionSupported);
		map.put("isGZIPCompressionSupported", isGZIPCompressionSupported);
		return map;
	}

}
