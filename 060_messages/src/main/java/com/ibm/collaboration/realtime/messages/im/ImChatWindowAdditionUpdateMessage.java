/*
 * Defines the ImChatWindowAdditionUpdate message, which extends Message directly rather than
 * ImMessage and so carries none of the IM conversation or partner accessors. It adds no
 * properties, and can be created empty, with a capacity hint, or around an existing MessageEvent.
 * dispatchTo routes it to the matching MessageHandler overload.
 */
package com.ibm.collaboration.realtime.messages.im;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.messages.Message;
import com.ibm.collaboration.realtime.messages.MessageHandler;
import com.ibm.collaboration.realtime.messages.MsgProp;

public class ImChatWindowAdditionUpdateMessage extends Message
{
    public static final MessageEventCode MESSAGE_EVENT_CODE = MessageEventConstants.ImChatWindowAdditionUpdate;

    public class Prop extends MsgProp
    {
    }

    public ImChatWindowAdditionUpdateMessage()
    {
        super(MessageEventConstants.ImChatWindowAdditionUpdate);
    }

    public ImChatWindowAdditionUpdateMessage(int initialCapacity)
    {
        super(MessageEventConstants.ImChatWindowAdditionUpdate, initialCapacity);
    }

    public ImChatWindowAdditionUpdateMessage(MessageEvent messageEvent)
    {
        super(messageEvent);
    }

    /**
     * Passing this with its concrete static type makes MessageHandler resolve the overload for
     * this class.
     */
    protected void dispatchTo(MessageHandler messageHandler)
    {
        messageHandler.handleMessage(this);
    }
}
