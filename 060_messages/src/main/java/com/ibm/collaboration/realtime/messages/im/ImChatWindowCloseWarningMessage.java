/*
 * Defines the ImChatWindowCloseWarning message, a plain Message subclass rather than an ImMessage,
 * so it has no IM conversation or partner accessors. It adds no properties; an instance is made
 * empty, with a capacity hint, or from an existing MessageEvent, and dispatchTo routes it to
 * MessageHandler.
 */
package com.ibm.collaboration.realtime.messages.im;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.messages.Message;
import com.ibm.collaboration.realtime.messages.MessageHandler;
import com.ibm.collaboration.realtime.messages.MsgProp;

public class ImChatWindowCloseWarningMessage extends Message
{
    public static final MessageEventCode MESSAGE_EVENT_CODE = MessageEventConstants.ImChatWindowCloseWarning;

    public class Prop extends MsgProp
    {
    }

    public ImChatWindowCloseWarningMessage()
    {
        super(MessageEventConstants.ImChatWindowCloseWarning);
    }

    public ImChatWindowCloseWarningMessage(int initialCapacity)
    {
        super(MessageEventConstants.ImChatWindowCloseWarning, initialCapacity);
    }

    public ImChatWindowCloseWarningMessage(MessageEvent messageEvent)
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
