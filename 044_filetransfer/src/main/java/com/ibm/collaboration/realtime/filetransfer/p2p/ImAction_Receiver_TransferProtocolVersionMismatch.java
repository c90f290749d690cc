package com.ibm.collaboration.realtime.filetransfer.p2p;

import java.util.HashMap;

// Sent to the SENDER to indicate that the file transfer can't go through because of protocol version mismatch
public class ImAction_Receiver_TransferProtocolVersionMismatch extends ImReceiverAction {

    public static final String ID = "filetransfer/protocolversionmismatch";

    public ImAction_Receiver_TransferProtocolVersionMismatch(HashMap<String, Object> map) {
        super(map);
    }

    public ImAction_Receiver_TransferProtocolVersionMismatch(String tID, String receiverContactId) {
        super(tID, receiverContactId);
    }

    /**
     * Writes this message's ID under "action" after the base entries, so it replaces any "action"
     * value the superclass put there.
     */
    @Override
    public HashMap<String, Object> toMap() {
        HashMap<String, Object> map = super.toMap();
        map.put("action", ID);
        return map;
    }

}
