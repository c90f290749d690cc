/*
 * Defines the IM message that carries the ConversationSync event code, adding no properties beyond
 * ImMessage. It is built empty, with a capacity hint, or around an existing MessageEvent, and
 * dispatchTo routes it to MessageHandler.
 */
package com.ibm.collaboration.realtime.messages.im;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.messages.MessageHandler;

public class ImConversationSyncMessage extends ImMessage
{
    public static final MessageEventCode MESSAGE_EVENT_CODE = MessageEventConstants.ConversationSync;
    
    public class Prop extends ImMessage.Prop
    {
    }
    
    public ImConversationSyncMessage()
    {
        super(MessageEventConstants.ConversationSync);
    }
    
    public ImConversationSyncMessage(int initialCapacity)
    {
        super(MessageEventConstants.ConversationSync, initialCapacity);
    }
    
    public ImConversationSyncMessage(MessageEvent messageEvent)
    {
        super(messageEvent);
    }
    
    /**
     * Passing this with its concrete static type lets MessageHandler pick the overload for this
     * class.
     */
    protected void dispatchTo(MessageHandler messageHandler)
    {
        messageHandler.handleMessage(this);
    }
}
