/*
 * Defines the ImDisplayChatPartnerCannotAccept message as a direct Message subclass rather than an
 * ImMessage. It therefore declares its own partnerAlias key and accessors for the one property it
 * carries. Instances are made empty, with a capacity hint, or around an existing MessageEvent, and
 * dispatchTo routes them to MessageHandler.
 */
package com.ibm.collaboration.realtime.messages.im;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.messages.Message;
import com.ibm.collaboration.realtime.messages.MessageHandler;
import com.ibm.collaboration.realtime.messages.MsgProp;

public class ImDisplayChatPartnerCannotAcceptMessage extends Message
{
    public static final MessageEventCode MESSAGE_EVENT_CODE = MessageEventConstants.ImDisplayChatPartnerCannotAccept;

    public class Prop extends MsgProp
    {
        /**
         * The only property key this message adds, read and written by the partner-alias accessors
         * below.
         */
        public static final String PARTNER_ALIAS = "partnerAlias";
    }

    public ImDisplayChatPartnerCannotAcceptMessage()
    {
        super(MessageEventConstants.ImDisplayChatPartnerCannotAccept);
    }

    public ImDisplayChatPartnerCannotAcceptMessage(int initialCapacity)
    {
        super(MessageEventConstants.ImDisplayChatPartnerCannotAccept,
                initialCapacity);
    }

    public ImDisplayChatPartnerCannotAcceptMessage(MessageEvent messageEvent)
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

    /**
     * Returns partner alias
     * 
     * @return a partner alias or null if it is not set
     */
    public String getPartnerAlias()
    {
        // The cast throws ClassCastException if a non-String was stored under partnerAlias.
        return (String) getMessageEvent().getProperty(Prop.PARTNER_ALIAS);
    }

    /**
     * Sets a partner's alias
     * 
     * @param partnerAlias
     *            partner's alias
     */
    public void setPartnerAlias(String partnerAlias)
    {
        getMessageEvent().setProperty(Prop.PARTNER_ALIAS, partnerAlias);
    }
}
