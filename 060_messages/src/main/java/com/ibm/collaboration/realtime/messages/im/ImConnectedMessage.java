/*
 * Defines the IM message type carrying the ImConnected event code, with no properties beyond those
 * of ImMessage. It is built empty, with a capacity hint, or around an existing MessageEvent, and
 * dispatchTo routes it to MessageHandler.
 */
package com.ibm.collaboration.realtime.messages.im;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.messages.MessageHandler;

public class ImConnectedMessage extends ImMessage
{
    public static final MessageEventCode MESSAGE_EVENT_CODE = MessageEventConstants.ImConnected;
    
    public class Prop extends ImMessage.Prop
    {
    }
    
    public ImConnectedMessage()
    {
        super(MessageEventConstants.ImConnected);
    }
    
    public ImConnectedMessage(int initialCapacity)
    {
        super(MessageEventConstants.ImConnected, initialCapacity);
    }
    
    public ImConnectedMessage(MessageEvent messageEvent)
    {
        super(messageEvent);
    }
    
    /**
     * Passing this with its concrete static type selects the MessageHandler overload for this
     * class.
     */
    protected void dispatchTo(MessageHandler messageHandler)
    {
        messageHandler.handleMessage(this);
    }
}
