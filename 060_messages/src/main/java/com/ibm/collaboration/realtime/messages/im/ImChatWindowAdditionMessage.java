package com.ibm.collaboration.realtime.messages.im;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.messages.MessageHandler;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Carries the ImChatWindowAddition event with two properties: an anyText flag stored as text and a
 * list of additions stored as a Vector. setAdditions normalises any List to a Vector before
 * storing it, and getAdditions reads back whatever is under bulkAdditions. dispatchTo routes the
 * message to its MessageHandler overload.
 */
public class ImChatWindowAdditionMessage extends ImMessage
{
    public static final MessageEventCode MESSAGE_EVENT_CODE = MessageEventConstants.ImChatWindowAddition;

    public class Prop extends ImMessage.Prop
    {
        /**
         * Property keys, anyText for the flag and bulkAdditions for the list.
         */
        public static final String ANY_TEXT = "anyText";
        public static final String BULK_ADDITIONS = "bulkAdditions";
    }

    /**
     * Unlike the other constructors, this one starts the event with a fixed capacity of 6.
     */
    public ImChatWindowAdditionMessage()
    {
        super(MessageEventConstants.ImChatWindowAddition, 6);
    }

    public ImChatWindowAdditionMessage(int initialCapacity)
    {
        super(MessageEventConstants.ImChatWindowAddition, initialCapacity);
    }

    public ImChatWindowAdditionMessage(MessageEvent messageEvent)
    {
        super(messageEvent);
    }

    protected void dispatchTo(MessageHandler messageHandler)
    {
        messageHandler.handleMessage(this);
    }

    /**
     * Stores the flag as the String "true" or "false", not as a Boolean object.
     */
    public void setAnyText(boolean anyText)
    {
        getMessageEvent().setProperty(Prop.ANY_TEXT, (new Boolean(anyText))
                .toString());
    }

    /**
     * A missing anyText property reads as false.
     */
    public boolean getAnyText()
    {
        return getBooleanWithNullAsFalse(Prop.ANY_TEXT);
    }

    /**
     * The cast throws ClassCastException if something other than a List was stored under
     * bulkAdditions.
     */
    public List<?> getAdditions()
    {
        return (List<?>) getMessageEvent().getProperty(Prop.BULK_ADDITIONS);
    }

    /**
     * A Vector argument is stored as the same instance, so later changes to it show through the
     * message; any other List is copied element by element into a new Vector of the same size, in
     * iteration order. additions must not be null, because size() is called on it.
     */
    public void setAdditions(List<?> additions)
    {
        Vector<Object> newAdditions = null;
        if (!(additions instanceof Vector<?>))
        {
            newAdditions = new Vector<Object>(additions.size());
            for (Iterator<?> iterator = additions.iterator(); iterator.hasNext();)
            {
                newAdditions.add(iterator.next());
            }
        }
        else
        {
            newAdditions = (Vector<Object>) additions;
        }
        getMessageEvent().setProperty(Prop.BULK_ADDITIONS, newAdditions);
    }
}
