/*
 * Defines the ImChatWindowEventResponse message as a direct Message subclass, so it lacks the IM
 * conversation and partner accessors of ImMessage. It defines no properties of its own and can be
 * built empty, with a capacity hint, or around an existing MessageEvent. dispatchTo routes it to
 * MessageHandler.
 */
package com.ibm.collaboration.realtime.messages.im;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.messages.Message;
import com.ibm.collaboration.realtime.messages.MessageHandler;
import com.ibm.collaboration.realtime.messages.MsgProp;

public class ImChatWindowEventResponseMessage extends Message
{
    public static final MessageEventCode MESSAGE_EVENT_CODE = MessageEventConstants.ImChatWindowEventResponse;

    public class Prop extends MsgProp
    {
    }

    public ImChatWindowEventResponseMessage()
    {
        super(MessageEventConstants.ImChatWindowEventResponse);
    }

    public ImChatWindowEventResponseMessage(int initialCapacity)
    {
        super(MessageEventConstants.ImChatWindowEventResponse, initialCapacity);
    }

    public ImChatWindowEventResponseMessage(MessageEvent messageEvent)
    {
        super(messageEvent);
    }

    /**
     * Passing this with its concrete static type lets MessageHandler choose the overload written
     * for this class.
     */
    protected void dispatchTo(MessageHandler messageHandler)
    {
        messageHandler.handleMessage(this);
    }
}
