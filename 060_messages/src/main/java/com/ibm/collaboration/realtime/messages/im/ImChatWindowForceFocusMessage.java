/*
 * Defines the ImChatWindowForceFocus message as a direct Message subclass, so it has none of
 * ImMessage's conversation or partner accessors. It adds no properties and can be made empty, with
 * a capacity hint, or from an existing MessageEvent. dispatchTo routes it to MessageHandler.
 */
package com.ibm.collaboration.realtime.messages.im;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.messages.Message;
import com.ibm.collaboration.realtime.messages.MessageHandler;
import com.ibm.collaboration.realtime.messages.MsgProp;

public class ImChatWindowForceFocusMessage extends Message
{
    public static final MessageEventCode MESSAGE_EVENT_CODE = MessageEventConstants.ImChatWindowForceFocus;

    public class Prop extends MsgProp
    {
    }

    public ImChatWindowForceFocusMessage()
    {
        super(MessageEventConstants.ImChatWindowForceFocus);
    }

    public ImChatWindowForceFocusMessage(int initialCapacity)
    {
        super(MessageEventConstants.ImChatWindowForceFocus, initialCapacity);
    }

    public ImChatWindowForceFocusMessage(MessageEvent messageEvent)
    {
        super(messageEvent);
    }

    /**
     * Passing this with its concrete static type lets MessageHandler resolve the overload for this
     * class.
     */
    protected void dispatchTo(MessageHandler messageHandler)
    {
        messageHandler.handleMessage(this);
    }
}
