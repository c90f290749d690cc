/*
 * Carries the sender's file offer as a flat map. set() reads each field from a HashMap, and
 * toMap() writes the fields back under the same keys, on top of the sender contact id handled by
 * ImSenderAction. A map made by toMap() and passed to set() restores the same field values, and
 * the two boolean flags are rebuilt from their text form.
 */
package com.ibm.collaboration.realtime.filetransfer.p2p.imactions;

import java.util.HashMap;

public class ImAction_Sender_FileSubmission extends ImSenderAction {

	/**
	 * toMap() writes this value under the "action" key.
	 */
	public static String ID = "filetransfer/filesubmission";

	public boolean isInlineFile;

	public String fileName;
	public Long fileSize;
	/**
	 * This field travels under the key "fileSizeString", not "strFileSize".
	 */
	public String strFileSize;
	public String showName;
	public String folderName;
	public String relativePath;
	public String fileDescription;
	public String senderIpAddress;
	public String senderIpv6Address;
	public boolean isGZIPCompressionSupported;

	public Integer senderPortNumber;
	public String encryptionAlgorithm;
	public byte[] encryptionKeyEncoded;

	public ImAction_Sender_FileSubmission(HashMap primitiveData) {
		super(primitiveData);
	}

	public ImAction_Sender_FileSubmission(String notificationContactId) {
		super(notificationContactId);
	}

	@Override
	public void set(HashMap primitiveData) {
		super.set(primitiveData);
		fileName = (String) primitiveData.get("fileName");
		folderName = (String) primitiveData.get("folderName");
		showName = (String) primitiveData.get("showName");
		fileSize = (Long) primitiveData.get("fileSize");
		strFileSize = (String) primitiveData.get("fileSizeString");
		relativePath = (String) primitiveData.get("relativePath");
		fileDescription = (String) primitiveData.get("fileDescription");
		senderPortNumber = (Integer) primitiveData.get("senderPortNumber");
		senderIpAddress = (String) primitiveData.get("senderIpAddress");
		senderIpv6Address = (String) primitiveData.get("senderIpv6Address");
		encryptionAlgorithm = (String) primitiveData.get("encryptionAlgorithm");
		encryptionKeyEncoded = (byte[]) primitiveData.get("encryptionKeyEncoded");
		// Concatenating with "" turns either a Boolean or a String into text, so both Boolean.TRUE
		// and "true" give true, while a missing key gives "null" and so false. The casts above
		// throw ClassCastException if a key holds a value of another type.
		isGZIPCompressionSupported = "true".equals(primitiveData.get("isGZIPCompressionSupported") + "");
		isInlineFile = "true".equals(primitiveData.get("isInline") + "");
	}

	public HashMap toMap() {
		HashMap map = super.toMap();
		map.put("action", ID);
		map.put("fileName", fileName);
		map.put("folderName", folderName);
		map.put("showName", showName);
		map.put("fileSize", fileSize);
		map.put("fileSizeString", strFileSize);
		map.put("relativePath", relativePath);
		map.put("fileDescription", fileDescription);
		map.put("senderIpAddress", senderIpAddress);
		map.put("senderIpv6Address", senderIpv6Address);
		map.put("senderPortNumber", senderPortNumber);
		map.put("encryptionAlgorithm", encryptionAlgorithm);
		map.put("encryptionKeyEncoded", encryptionKeyEncoded);
		map.put("isGZIPCompressionSupported", isGZIPCompressionSupported);
		// This is stored under "isInline", which is the key set() reads.
		map.put("isInline", isInlineFile);
		return map;
	}
}
