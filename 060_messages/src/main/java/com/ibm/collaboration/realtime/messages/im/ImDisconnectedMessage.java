/*
 * Defines the IM message type that carries the ImDisconnected event code, with no properties
 * beyond ImMessage. It is created empty, with a capacity hint, or around an existing MessageEvent,
 * and dispatchTo routes it to MessageHandler.
 */
package com.ibm.collaboration.realtime.messages.im;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.messages.MessageHandler;

public class ImDisconnectedMessage extends ImMessage
{
    public static final MessageEventCode MESSAGE_EVENT_CODE = MessageEventConstants.ImDisconnected;
    
    public class Prop extends ImMessage.Prop
    {
    }
    
    public ImDisconnectedMessage()
    {
        super(MessageEventConstants.ImDisconnected);
    }
    
    public ImDisconnectedMessage(int initialCapacity)
    {
        super(MessageEventConstants.ImDisconnected, initialCapacity);
    }
    
    public ImDisconnectedMessage(MessageEvent messageEvent)
    {
        super(messageEvent);
    }
    
    /**
     * Calling handleMessage with this at its concrete type selects the handler overload for this
     * class.
     */
    protected void dispatchTo(MessageHandler messageHandler)
    {
        messageHandler.handleMessage(this);
    }
}
