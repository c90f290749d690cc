/*
 * Carries a sender's offer of a file to the receiver as a string-keyed map. One constructor reads
 * every field back out of such a map, and the other takes the transfer id, sender contact and
 * connection details. toMap writes each field under the same key the map constructor reads, so a
 * round trip keeps them. When built by hand, showName, strFileSize, folderName and relativePath
 * stay null unless assigned before toMap is called.
 */
package com.ibm.collaboration.realtime.filetransfer.p2p;

import java.util.HashMap;

/**
 * Sender Action:
 * Notify receiver that this can be an individual file, or file included in a folder
 * Folder Name != null => folder
 */
public class ImAction_Sender_FileSubmission extends ImSenderAction {
    public String showName;
	public static final String ID = "filetransfer/filesubmission";

    public final String fileName;
    public final Long fileSize;
    public String strFileSize;
    public String folderName;   // null if not a folder, o.w. present
    public final String senderIpAddress;
    public final String senderIpv6Address;
    public final Integer senderPortNumber;
    public String relativePath;

    /**
     * Each cast throws ClassCastException if the map holds another type under that key; for
     * example, an Integer under fileSize fails the Long cast. A missing key leaves the field null.
     */
    public ImAction_Sender_FileSubmission(HashMap<String, Object> map) {
        super(map);
        fileName = (String)map.get("fileName");
        folderName = (String) map.get("folderName");
        showName = (String)map.get("showName");
        fileSize = (Long)map.get("fileSize");
        strFileSize = (String)map.get("fileSizeString");
        relativePath = (String)map.get("relativePath");
        senderPortNumber = (Integer)map.get("senderPortNumber");
        senderIpAddress = (String)map.get("senderIpAddress");
        senderIpv6Address = (String)map.get("senderIpv6Address");
    }

    public ImAction_Sender_FileSubmission(String tID, String senderContactId, String fileName, Long fileSize, Integer senderPortNumber, String senderIpAddress, String senderIpv6Address) {
        super(tID, senderContactId);
        this.fileName = fileName;
        this.fileSize = fileSize;
        this.senderPortNumber = senderPortNumber;
        this.senderIpAddress = senderIpAddress;
        this.senderIpv6Address = senderIpv6Address;
    }

    @Override
    public HashMap<String, Object> toMap() {
        HashMap<String, Object> map = super.toMap();
        map.put("action", ID);
        map.put("fileName", fileName);
        map.put("folderName", folderName);
        map.put("showName", showName);
        map.put("fileSize", fileSize);
        // The key is fileSizeString, not the field name, matching what the map constructor reads.
        map.put("fileSizeString", strFileSize);
        map.put("relativePath", relativePath);
        map.put("senderIpAddress", senderIpAddress);
        map.put("senderIpv6Address", senderIpv6Address);
        map.put("senderPortNumber", senderPortNumber);
        return map;
    }
}
