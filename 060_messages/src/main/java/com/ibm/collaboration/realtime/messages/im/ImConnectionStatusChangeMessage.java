/*
 * Reports a change in IM connection status as an ImMessage with three extra properties: a
 * community ID, a status code and a status text. The status code may be stored as an Integer or as
 * a numeric String, and getStatusCode accepts either. Instances are built empty, with a capacity
 * hint, or around an existing MessageEvent, and dispatchTo routes them to MessageHandler.
 */
package com.ibm.collaboration.realtime.messages.im;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.messages.MessageHandler;

public class ImConnectionStatusChangeMessage extends ImMessage
{
    public static final MessageEventCode MESSAGE_EVENT_CODE = MessageEventConstants.ImConnectionStatusChange;
    
    public class Prop extends ImMessage.Prop
    {
    }
    
    public ImConnectionStatusChangeMessage()
    {
        super(MessageEventConstants.ImConnectionStatusChange);
    }
    
    public ImConnectionStatusChangeMessage(int initialCapacity)
    {
        super(MessageEventConstants.ImConnectionStatusChange, initialCapacity);
    }
    
    public ImConnectionStatusChangeMessage(MessageEvent messageEvent)
    {
        super(messageEvent);
    }
    
    protected void dispatchTo(MessageHandler messageHandler)
    {
        messageHandler.handleMessage(this);
    }
    
    /**
     * The community ID lives under the key connectionUID; the cast throws ClassCastException if a
     * non-String was stored there.
     */
    public String getCommunityId()
    {
        return (String) getMessageEvent().getProperty("connectionUID");
    }
    
    public void setCommunityId(String communityId)
    {
        getMessageEvent().setProperty("connectionUID", communityId);
    }
    
    /**
     * Accepts either storage form of the code: "42" gives 42, a non-numeric string such as "busy"
     * gives null instead of throwing, an Integer 7 is returned as is, and a missing value or any
     * other type gives null.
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
    
    /**
     * The primitive overload always stores a boxed Integer, which getStatusCode returns directly.
     */
    public void setStatusCode(int statusCode)
    {
        getMessageEvent().setProperty("statusCode", new Integer(statusCode));
    }
    
    /**
     * Unlike the int overload, this passes the value through unconverted, including null.
     */
    public void setStatusCode(Integer statusCode)
    {
        getMessageEvent().setProperty("statusCode", statusCode);
    }

    /**
     * Reads the statusText key; the cast throws ClassCastException if a non-String was stored
     * there.
     */
    public String getStatusText()
    {
        return (String) getMessageEvent().getProperty("statusText");
    }
    
    public void setStatusText(String statusText)
    {
        getMessageEvent().setProperty("statusText", statusText);
    }
}
