/*
 * Describes a capability change for a partner as an IM message. The capability name, its value, a
 * numeric event type and the partner's login id are each kept as a property of the wrapped
 * MessageEvent. It extends ImMessage rather than Message, so construction passes through ImMessage
 * with the CapabilityEvent code. dispatchTo hands the object to the MessageHandler overload for
 * this type.
 */
package com.ibm.collaboration.realtime.messages;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.messages.im.ImMessage;

//--------------------------------------------------------------
//  CapabilityEventMessage class
//--------------------------------------------------------------
public class CapabilityEventMessage extends ImMessage {

	public static final MessageEventCode MESSAGE_EVENT_CODE = MessageEventConstants.CapabilityEvent;

	/**
	 * Property keys on the wrapped event. The event type is stored as an Integer object and the
	 * other three values as Strings, matching the casts in the getters.
	 */
	public class Prop extends MsgProp {
		public static final String CAPABILITY_NAME = "capabilityName";
		public static final String CAPABILITY_VALUE = "capabilityValue";
		public static final String CAPABILITY_EVENT_TYPE = "capabilityEventType";
		public static final String PARTNER_LOGIN_ID = "partnerLoginID";
	}

	public CapabilityEventMessage() {
		super(MessageEventConstants.CapabilityEvent);
	}
	
	public CapabilityEventMessage(int messageOptions) {
		super(MessageEventConstants.CapabilityEvent, messageOptions);
	}


	public CapabilityEventMessage(MessageEvent e) {
		super(e);
	}

	protected void dispatchTo(MessageHandler msgHandler) {
		msgHandler.handleMessage(this);
	}

    // capabilityName
    public String getCapabilityName() {
        return (String)getMessageEvent().getProperty(Prop.CAPABILITY_NAME);
    }
    public void setCapabilityName(String s) {
        getMessageEvent().setProperty(Prop.CAPABILITY_NAME, s);
    }
    // capabilityValue
    public String getCapabilityValue() {
        return (String)getMessageEvent().getProperty(Prop.CAPABILITY_VALUE);
    }
    public void setCapabilityValue(String s) {
        getMessageEvent().setProperty(Prop.CAPABILITY_VALUE, s);
    }
    // capabilityEventType
    public Integer getCapabilityEventType() {
        // Casts directly to Integer, so the property must have been stored as an Integer, which
        // both setters do.
        return (Integer)getMessageEvent().getProperty(Prop.CAPABILITY_EVENT_TYPE);
    }
    public void setCapabilityEventType(Integer i) {
        getMessageEvent().setProperty(Prop.CAPABILITY_EVENT_TYPE, i);
    }
    /**
     * Boxes the primitive and delegates, so both setter overloads store the same Integer form that
     * the getter casts back.
     */
    public void setCapabilityEventType(int i) {
        setCapabilityEventType(new Integer(i));
    }
    // partnerloginID
    public String getPartnerLoginId() {
        return (String)getMessageEvent().getProperty(Prop.PARTNER_LOGIN_ID);
    }
    public void setPartnerLoginId(String s) {
        getMessageEvent().setProperty(Prop.PARTNER_LOGIN_ID, s);
    }
}
