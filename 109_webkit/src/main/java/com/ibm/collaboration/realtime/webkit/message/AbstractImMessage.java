/*
 * Turns an instant message into a JSON object by reading each field through the ImMessage getters
 * that subclasses supply. The partner and the local person are nested as their own JSON objects.
 * The constructor flag decides once whether the local person is included. Every other key is
 * always written, even when its value is null.
 */
package com.ibm.collaboration.realtime.webkit.message;

import com.ibm.json.java.JSONObject;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class AbstractImMessage implements ImMessage {
    private static final Logger logger = Logger.getLogger(AbstractImMessage.class.getName());

    /**
     * Fixed at construction. When false, the "localPerson" key is left out entirely rather than
     * set to null.
     */
    private boolean sendLocalPerson;
    
    public AbstractImMessage(boolean sendLocalPerson) {
        if (logger.isLoggable(Level.FINER)) {
            logger.entering(AbstractImMessage.class.getName(),"AbstractImMessage(sendLocalPerson)",new Boolean(sendLocalPerson));
        }
        this.sendLocalPerson = sendLocalPerson;
        if (logger.isLoggable(Level.FINER)) {
            logger.exiting(AbstractImMessage.class.getName(),"AbstractImMessage(sendLocalPerson)",new Boolean(sendLocalPerson));
    }

    }

    public JSONObject getJSONObject() {
        if (logger.isLoggable(Level.FINER)){
            logger.entering(AbstractImMessage.class.getName(),"getJSONObject()");
        }
        JSONObject obj = new JSONObject();
        obj.put("communityId", getCommunityId());
        // A null partner is written as an explicit null value instead of the key being dropped.
        obj.put("partner", getPartner() == null ? null : getPartner().getJSONObject());
        obj.put("text", getText());
        obj.put("isSystemMessage", new Boolean(isSystemMessage()));
        if(sendLocalPerson){
            obj.put("localPerson", getLocalPerson() == null ? null : getLocalPerson().getJSONObject());
        }
        obj.put("conversationId", getConversationId());
        if(logger.isLoggable(Level.FINEST)){
            // Serialization happens only for the FINEST trace. If it throws IOException, the error
            // is logged and the built object is still returned.
            try {
                logger.finest("JSONObject = " + obj.serialize());
            } catch (IOException e) {
                if(logger.isLoggable(Level.SEVERE)){
                    logger.log(Level.SEVERE, "Error serializing object", e);
                }
            }
        }
        return obj;
    }

}
