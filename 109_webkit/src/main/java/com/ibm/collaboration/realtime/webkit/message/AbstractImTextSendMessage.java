/*
 * Extends the instant-message JSON with the partner's community ID. It takes the object built by
 * AbstractImMessage, which includes the local person when that was requested, and adds
 * "partnerCommunityId" to it. Subclasses supply getPartnerCommunityId along with the other message
 * getters.
 */
package com.ibm.collaboration.realtime.webkit.message;

import com.ibm.json.java.JSONObject;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class AbstractImTextSendMessage extends AbstractImMessage implements com.ibm.collaboration.realtime.webkit.message.ImTextSendMessage {
    private static final Logger logger = Logger.getLogger(AbstractImTextSendMessage.class.getName());

    public AbstractImTextSendMessage(boolean sendLocalPerson) {
        super(sendLocalPerson);
    }

    public JSONObject getJSONObject() {
        if(logger.isLoggable(Level.FINER)){
            logger.entering(AbstractImTextSendMessage.class.getName(),"getJSONObject()");
        }
        JSONObject obj = super.getJSONObject();
        // Added after all base keys are in place; a null ID is stored as an explicit null.
        obj.put("partnerCommunityId", getPartnerCommunityId());
        if(logger.isLoggable(Level.FINEST)){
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
