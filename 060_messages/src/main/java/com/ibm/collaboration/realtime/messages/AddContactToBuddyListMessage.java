/*
 * Wraps a request to add a contact to the buddy list as a typed message. Each constructor either
 * builds a fresh event with the AddContactToBuddyList code, optionally with message options, or
 * adopts an existing MessageEvent. The contact's identifier travels as the "partnerUID" property
 * of that event, and dispatchTo passes this object to the MessageHandler overload for this type.
 */
package com.ibm.collaboration.realtime.messages;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;

public class AddContactToBuddyListMessage extends Message {
    public static final MessageEventCode MESSAGE_EVENT_CODE = 
        MessageEventConstants.AddContactToBuddyList;

    public class Prop extends MsgProp {
        public static final String PERSON_ID = "partnerUID";
    }

    public AddContactToBuddyListMessage() {
        super(MessageEventConstants.AddContactToBuddyList);
    }

    public AddContactToBuddyListMessage(int messageOptions) {
        super(MessageEventConstants.AddContactToBuddyList, messageOptions);
    }


    public AddContactToBuddyListMessage(MessageEvent e) {
        super(e);
    }

    protected void dispatchTo(MessageHandler msgHandler) {
        msgHandler.handleMessage(this);
    }

    public void setPersonId(String personId) {
        getMessageEvent().setProperty( Prop.PERSON_ID, personId );
    }

    /**
     * The getter casts the stored property to String, so only a String should be stored under this
     * key, as setPersonId does.
     */
    public String getPersonId() {
        return (String)getMessageEvent().getProperty( Prop.PERSON_ID );
    }
}
