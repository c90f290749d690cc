/*
 * Abstract base that adds a receiver contact id to an action. The map constructor reads it back
 * and toMap adds it after the parent's entries, so subclasses call super.toMap() first and then
 * put their own keys, such as action.
 */
package com.ibm.collaboration.realtime.filetransfer.p2p;

import java.util.HashMap;

public abstract class ImReceiverAction extends ImAction {

    private static final String RECEIVER_CONTACT_ID_KEY = "receiverContactId";
    
    private final String receiverContactId;

    public ImReceiverAction(HashMap<String, Object> map) {
        super(map);
        this.receiverContactId = (String) map.get(RECEIVER_CONTACT_ID_KEY);            
    }
    
    public ImReceiverAction(String tID, String receiverContactId) {
        super(tID);
        this.receiverContactId = receiverContactId;            
    }
    
    public String getReceiverContactId() {
        return receiverContactId;
    }

    @Override
    public HashMap<String, Object> toMap() {
        HashMap<String, Object> map = super.toMap();
        map.put(RECEIVER_CONTACT_ID_KEY, receiverContactId);
        return map;
    } 
}
