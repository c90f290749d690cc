package com.ibm.collaboration.realtime.filetransfer.p2p;

import java.util.HashMap;

// Sent to the SENDER to indicate that the file transfer was completed successfully
public class ImAction_Sender_FileSentComplete extends ImAction {

    public static final String ID = "filetransfer/filetransfercompleted";
    
    public ImAction_Sender_FileSentComplete(HashMap<String, Object> map) {
        super(map);
    }

    public ImAction_Sender_FileSentComplete(String tID ) {
        super( tID);
    }

    /**
     * Carries no fields of its own; the map holds only the base entries plus this ID under
     * "action".
     */
    @Override
    public HashMap<String, Object> toMap() {
        HashMap<String, Object> map = super.toMap();
        map.put("action", ID);
        return map;
    }
}
