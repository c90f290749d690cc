/*
 * Defines the IM message type that carries the AttentionForChatOn event code. It exposes
 * conversation ID, partner alias and partner contact ID through accessors that delegate to
 * ImMessage. It is built empty, with a capacity hint, or around an existing MessageEvent, and
 * dispatchTo hands it to a MessageHandler.
 */
package com.ibm.collaboration.realtime.messages.im;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.messages.MessageHandler;

public class AttentionForChatOnMessage extends ImMessage
{
    public static final MessageEventCode MESSAGE_EVENT_CODE = MessageEventConstants.AttentionForChatOn;
    
    public class Prop extends ImMessage.Prop
    {
    }
    
    public AttentionForChatOnMessage()
    {
        super(MessageEventConstants.AttentionForChatOn);
    }
    
    public AttentionForChatOnMessage(int initialCapacity)
    {
        super(MessageEventConstants.AttentionForChatOn, initialCapacity);
    }
    
    /**
     * Reuses the given event as this message's backing store rather than creating one.
     */
    public AttentionForChatOnMessage(MessageEvent messageEvent)
    {
        super(messageEvent);
    }
    
    /**
     * Calling handleMessage with this as an AttentionForChatOnMessage selects the handler overload
     * for this type.
     */
    protected void dispatchTo(MessageHandler messageHandler)
    {
        messageHandler.handleMessage(this);
    }

    /**
     * @see com.ibm.collaboration.realtime.messages.im.ImMessage#getConversationId()
     */
    public String getConversationId()
    {
        return super.getConversationId();
    }

    /**
     * @see com.ibm.collaboration.realtime.messages.im.ImMessage#setConversationId(java.lang.String)
     */
    public void setConversationId(String conversationId)
    {
        super.setConversationId(conversationId);
    }

    /**
     * @see com.ibm.collaboration.realtime.messages.im.ImMessage#getPartnerAlias()
     */
    public String getPartnerAlias()
    {
        return super.getPartnerAlias();
    }

    /**
     * @see com.ibm.collaboration.realtime.messages.im.ImMessage#setPartnerAlias(java.lang.String)
     */
    public void setPartnerAlias(String partnerAlias)
    {
        super.setPartnerAlias(partnerAlias);
    }

    /**
     * @see com.ibm.collaboration.realtime.messages.im.ImMessage#getPartnerContactId()
     */
    public String getPartnerContactId()
    {
        return super.getPartnerContactId();
    }

    /**
     * @see com.ibm.collaboration.realtime.messages.im.ImMessage#setPartnerContactId(java.lang.String)
     */
    public void setPartnerContactId(String partnerContactId)
    {
        super.setPartnerContactId(partnerContactId);
    }
}
