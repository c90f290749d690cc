/*
 * Defines the IM message type that carries the AttentionForChatOff event code and adds no
 * properties of its own beyond those inherited from ImMessage. An instance is created empty, with
 * a capacity hint, or around an existing MessageEvent, and dispatchTo passes it to a
 * MessageHandler.
 */
package com.ibm.collaboration.realtime.messages.im;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.messages.MessageHandler;

public class AttentionForChatOffMessage extends ImMessage
{
    public static final MessageEventCode MESSAGE_EVENT_CODE = MessageEventConstants.AttentionForChatOff;
    
    public class Prop extends ImMessage.Prop
    {
    }
    
    public AttentionForChatOffMessage()
    {
        super(MessageEventConstants.AttentionForChatOff);
    }
    
    public AttentionForChatOffMessage(int initialCapacity)
    {
        super(MessageEventConstants.AttentionForChatOff, initialCapacity);
    }
    
    /**
     * Wraps an existing MessageEvent instead of building a new one for this event code.
     */
    public AttentionForChatOffMessage(MessageEvent messageEvent)
    {
        super(messageEvent);
    }
    
    /**
     * Passing this with its own static type lets MessageHandler pick the overload for this class.
     */
    protected void dispatchTo(MessageHandler messageHandler)
    {
        messageHandler.handleMessage(this);
    }
}
