/*
 * Defines the ImChatWindowFlashWindow message as a direct Message subclass, without the IM
 * conversation and partner accessors of ImMessage. It carries no properties of its own and is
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

public class ImChatWindowFlashWindowMessage extends Message
{
    public static final MessageEventCode MESSAGE_EVENT_CODE = MessageEventConstants.ImChatWindowFlashWindow;

    public class Prop extends MsgProp
    {
    }

    public ImChatWindowFlashWindowMessage()
    {
        super(MessageEventConstants.ImChatWindowFlashWindow);
    }

    public ImChatWindowFlashWindowMessage(int initialCapacity)
    {
        super(MessageEventConstants.ImChatWindowFlashWindow, initialCapacity);
    }

    public ImChatWindowFlashWindowMessage(MessageEvent messageEvent)
    {
        super(messageEvent);
    }

    /**
     * Calling handleMessage with this at its concrete type selects the handler overload for this
     * message class.
     */
    protected void dispatchTo(MessageHandler messageHandler)
    {
        messageHandler.handleMessage(this);
    }
}
