/*
 * Abstract base that adds a sender contact id to an action. The map constructor reads it, and
 * toMap writes it under senderContactId on top of the parent's map, which subclasses then extend.
 */
package com.ibm.collaboration.realtime.filetransfer.p2p;

import java.util.HashMap;

public abstract class ImSenderAction extends ImAction {

    private static final String SENDER_CONTACT_ID_KEY = "senderContactId";
    /**
     * Protected, so subclasses can read it directly.
     */
    protected final String senderContactId;

    public ImSenderAction(HashMap<String, Object> map) {
        super(map);
        this.senderContactId = (String) map.get(SENDER_CONTACT_ID_KEY);
    }

    public ImSenderAction(String tID, String senderContactId) {
        super(tID);
        this.senderContactId = senderContactId;
    }
    
    public String getSenderContactId() {
        return senderContactId;
    }

    @Override
    public HashMap<String, Object> toMap() {
        HashMap<String, Object> map = super.toMap();
        map.put(SENDER_CONTACT_ID_KEY, senderContactId);
        return map;
    }
}
