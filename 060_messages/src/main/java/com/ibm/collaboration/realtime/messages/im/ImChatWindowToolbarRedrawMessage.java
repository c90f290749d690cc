/*
 * Defines the ImChatWindowToolbarRedraw message, a plain Message subclass rather than an
 * ImMessage, so it offers no IM conversation or partner accessors. It adds no properties;
 * instances are made empty, with a capacity hint, or around an existing MessageEvent, and
 * dispatchTo routes them to MessageHandler.
 */
package com.ibm.collaboration.realtime.messages.im;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.messages.Message;
import com.ibm.collaboration.realtime.messages.MessageHandler;
import com.ibm.collaboration.realtime.messages.MsgProp;

public class ImChatWindowToolbarRedrawMessage extends Message
{
    public static final MessageEventCode MESSAGE_EVENT_CODE = MessageEventConstants.ImChatWindowToolbarRedraw;

    public class Prop extends MsgProp
    {
    }

    public ImChatWindowToolbarRedrawMessage()
    {
        super(MessageEventConstants.ImChatWindowToolbarRedraw);
    }

    public ImChatWindowToolbarRedrawMessage(int initialCapacity)
    {
        super(MessageEventConstants.ImChatWindowToolbarRedraw, initialCapacity);
    }

    public ImChatWindowToolbarRedrawMessage(MessageEvent messageEvent)
    {
        super(messageEvent);
    }

    /**
     * Calling handleMessage with this at its concrete type picks the handler overload for this
     * message class.
     */
    protected void dispatchTo(MessageHandler messageHandler)
    {
        messageHandler.handleMessage(this);
    }
}
