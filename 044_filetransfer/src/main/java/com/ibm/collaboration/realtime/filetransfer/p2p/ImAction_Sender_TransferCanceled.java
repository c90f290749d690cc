/*
 * Cancellation message that adds the receiver's contact id to the sender fields inherited from
 * ImSenderAction. The map constructor and toMap use the same receiverContactId key, so a round
 * trip keeps it.
 */
package com.ibm.collaboration.realtime.filetransfer.p2p;

import java.util.HashMap;

// Sent to the RECEIVER to indicate that the file transfer was aborted by the sender
public class ImAction_Sender_TransferCanceled extends ImSenderAction {

    public static final String ID = "filetransfer/abortedbysender";

    public String receiverContactId;

    
    public ImAction_Sender_TransferCanceled(HashMap<String, Object> map) {
        super(map);
        receiverContactId = (String)map.get("receiverContactId");
    }

    public ImAction_Sender_TransferCanceled(String tID, String senderContactId, String receiverContactId) {
        super(tID, senderContactId);
        this.receiverContactId = receiverContactId;        
    }

    @Override
    public HashMap<String, Object> toMap() {
        HashMap<String, Object> map = super.toMap();
        map.put("action", ID);
        // A null id is still written, as a null value.
        map.put("receiverContactId", receiverContactId);
        return map;
    }
}
