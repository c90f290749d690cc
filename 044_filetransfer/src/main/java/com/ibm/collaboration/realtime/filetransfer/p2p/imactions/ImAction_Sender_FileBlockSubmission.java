/*
 * Sender action carrying one numbered block of file content as a string, with its size and a
 * checksum; the map constructor fills these fields through the overridden set, and toMap writes
 * them back under the same keys.
 */
package com.ibm.collaboration.realtime.filetransfer.p2p.imactions;

import java.util.HashMap;

public class ImAction_Sender_FileBlockSubmission extends ImSenderAction {

	public static String ID = "filetransfer/fileblocksubmission";

	//
	// data members
	//
	
	public Integer fileBlockNumber;
	public String fileBlock;
	public Integer fileBlockSize;
	public Long fileCRC32Checksum;

	//
	// constructor
	//

	/**
	 * Creates a new {@link ImAction_Sender_FileBlockSubmission} instance.
	 * @param hashMapAction
	 */
	public ImAction_Sender_FileBlockSubmission(HashMap hashMapAction) {
		super(hashMapAction);
	}
	
	/**
	 * Creates a new {@link ImAction_Sender_FileBlockSubmission} instance.
	 * @param transactionID
	 */
	public ImAction_Sender_FileBlockSubmission(String transactionID) {
		super(transactionID);
	}


	//
	// methods
	//

	public void set(HashMap hashMapAction) {
		// Each value must already have the exact boxed type cast here, for example a Long
		// checksum, or ClassCastException is thrown; absent keys leave fields null.
		super.set(hashMapAction);
		this.fileBlockNumber = (Integer)hashMapAction.get("fileBlockNumber");
		this.fileBlock = (String)hashMapAction.get("fileBlock");
		this.fileBlockSize = (Integer)hashMapAction.get("fileBlockSize");
		this.fileCRC32Checksum = (Long)hashMapAction.get("fileCRC32Checksum");
	}
	
	public HashMap toMap(){
		HashMap map = super.toMap();
		map.put("action",ID);
		map.put("fileBlockNumber", fileBlockNumber);
		map.put("fileBlock", fileBlock);
		map.put("fileBlockSize",fileBlockSize);
		map.put("fileCRC32Checksum",fileCRC32Checksum);
		return map;
	}

}
