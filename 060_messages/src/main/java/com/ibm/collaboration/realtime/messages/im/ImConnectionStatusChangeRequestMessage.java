/*
 * Requests a change of IM connection status through an ImMessage carrying a community ID, a status
 * code and a status message. It uses the same keys as ImConnectionStatusChangeMessage:
 * connectionUID, statusCode and statusText. It has only a no-argument constructor, and dispatchTo
 * routes it to MessageHandler.
 */
package com.ibm.collaboration.realtime.messages.im;

import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.messages.MessageHandler;

public class ImConnectionStatusChangeRequestMessage extends ImMessage
{
    public static final MessageEventCode MESSAGE_EVENT_CODE = MessageEventConstants.ImConnectionStatusChangeRequest;
    
    public class Prop extends ImMessage.Prop
    {
    }
    
    /**
     * The only constructor; there is no capacity or MessageEvent variant, so an instance always
     * starts with a new event for this class's code.
     */
    public ImConnectionStatusChangeRequestMessage()
    {
        super(ImConnectionStatusChangeRequestMessage.MESSAGE_EVENT_CODE);
    }
    
    protected void dispatchTo(MessageHandler messageHandler)
    {
        messageHandler.handleMessage(this);
    }
    
    public String getCommunityId()
    {
        return (String) getMessageEvent().getProperty("connectionUID");
    }
    
    public void setCommunityId(String communityId)
    {
        getMessageEvent().setProperty("connectionUID", communityId);
    }
    
    /**
     * Parses a String value such as "3" to 3, returns a stored Integer as is, and gives null for a
     * missing value, a non-numeric string or any other type.
     */
    public Integer getStatusCode()
    {
        Integer statusCode = null;
        Object property = getMessageEvent().getProperty("statusCode");
        if ((property != null) && (property instanceof String))
        {
            try
            {
                statusCode = Integer.valueOf((String) property);
            }
            catch(NumberFormatException e)
            {
                statusCode = null;
            }
        }
        else if(property instanceof Integer)
        {
            return (Integer) property;
        }
        return statusCode;
    }
    
    public void setStatusCode(int statusCode)
    {
        getMessageEvent().setProperty("statusCode", new Integer(statusCode));
    }
    
    /**
     * Passes the value through unconverted, so null can be supplied, unlike with the int overload.
     */
    public void setStatusCode(Integer statusCode)
    {
        getMessageEvent().setProperty("statusCode", statusCode);
    }

    /**
     * Stored under statusText, the key ImConnectionStatusChangeMessage reads in getStatusText.
     */
    public void setStatusMessage(String statusMessage)
    {
        getMessageEvent().setProperty("statusText", statusMessage);
    }

    public String getStatusMessage()
    {
        return (String) getMessageEvent().getProperty("statusText");
    }  
}
