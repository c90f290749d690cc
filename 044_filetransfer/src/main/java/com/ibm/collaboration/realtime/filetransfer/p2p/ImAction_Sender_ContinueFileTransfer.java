package com.ibm.collaboration.realtime.filetransfer.p2p;

import java.util.HashMap;

// Sent to the SENDER to indicate that the file transfer will continue
public class ImAction_Sender_ContinueFileTransfer extends ImAction {

    public static final String ID = "filetransfer/continuefiletransfersender";
    
    public final String relativePath;

    public ImAction_Sender_ContinueFileTransfer(HashMap<String, Object> map) {
        super(map);
        // A missing key leaves the path null; a non-String value throws ClassCastException.
        relativePath = (String)map.get("relativePath");
    }

	/**
	 * 
	 * @param tID :TransferID
	 * @param relativePath: path of the file relative to the topmost node
	 */
    public ImAction_Sender_ContinueFileTransfer(String tID, String relativePath) {
        super(tID);
        this.relativePath = relativePath;
    }

    @Override
    public HashMap<String, Object> toMap() {
        HashMap<String, Object> map = super.toMap();
        map.put("action", ID);
        // Same key as read in the map constructor, so toMap and that constructor round-trip the
        // path.
        map.put("relativePath", relativePath);
        return map;
    }
}
