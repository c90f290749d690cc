/*
 * Represents a buddy selection as a typed message. The selected person's identifier and a length
 * are kept as String properties of the wrapped MessageEvent. The contact-id accessors only
 * delegate to the person-id ones, so both pairs read and write the single "personId" property. The
 * length is stored as decimal text and parsed on read.
 */
package com.ibm.collaboration.realtime.messages;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;

//--------------------------------------------------------------
//  BuddySelectedMessage class
//--------------------------------------------------------------
/*
 *  A class to represent the 'Buddy Selected' message.
 */
public class BuddySelectedMessage extends Message {

	public static final MessageEventCode MESSAGE_EVENT_CODE = MessageEventConstants.BuddySelected;

	public class Prop extends MsgProp {
		public static final String PERSON_ID = "personId";
		public static final String LENGTH = "length";
	}

	public BuddySelectedMessage() {
		super(MessageEventConstants.BuddySelected);
	}
	
	public BuddySelectedMessage(int messageOptions) {
		super(MessageEventConstants.BuddySelected, messageOptions);
	}

	public BuddySelectedMessage(MessageEvent e) {
		super(e);
	}

	protected void dispatchTo(MessageHandler msgHandler) {
		msgHandler.handleMessage(this);
	}

	public String getContactId() {
		return getPersonId();
	}

	public String getPersonId() {
		return (String) getMessageEvent().getProperty(Prop.PERSON_ID);
	}
	
	public void setContactId(String personId) {
		setPersonId(personId);
	}
	
	public void setPersonId(String personId) {
		getMessageEvent().setProperty(Prop.PERSON_ID, personId);
	}

    // Length
    public int getLength() {
        // Returns 0 when the property is missing or unparsable, because Integer.parseInt throws
        // NumberFormatException for null or non-numeric text and that exception is swallowed.
        // Negatives also give 0: "7" gives 7, while "-1" gives 0.
        int result = 0;
        String s = (String) getMessageEvent().getProperty(Prop.LENGTH);
        try {
            int i = Integer.parseInt(s);
            if (i > -1) {
                result = i;
            }
        } catch (Throwable _ignore) {}
        return result;
    }
    public void setLength(int length) {
        getMessageEvent().setProperty(Prop.LENGTH, Integer.toString(length));
    }
}
