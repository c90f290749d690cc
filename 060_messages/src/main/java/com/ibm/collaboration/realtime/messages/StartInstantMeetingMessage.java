/*
 * Carries a request to start an instant meeting session, holding an array of person IDs and a
 * community ID as event properties. The two-argument constructor delegates to the no-argument one
 * to tag the event with this code, then stores both values, and the getters read them back by the
 * same keys in Prop.
 */
package com.ibm.collaboration.realtime.messages;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;

public class StartInstantMeetingMessage extends Message {
	
	public class Prop extends MsgProp {
		public static final String PERSONS = "persons";
		public static final String COMM_ID = "commId";
	}
	
	public static final MessageEventCode MESSAGE_EVENT_CODE = MessageEventConstants.StartInstantMeetingSession;
	
	public StartInstantMeetingMessage() { super(MESSAGE_EVENT_CODE); }
	public StartInstantMeetingMessage(int transId) { super(MESSAGE_EVENT_CODE, transId); }
	public StartInstantMeetingMessage(MessageEvent messageEvent) {
		super(messageEvent);
	}

    /**
     * @param persons The person IDs
     * @param communityId The community ID
     */
    public StartInstantMeetingMessage(String[] persons, String communityId) {
    	// Runs first so the setters below write into an event that already carries this message's
    	// code.
    	this();
        setPersons(persons);
        setCommunityId(communityId);
    }
	
	protected void dispatchTo(MessageHandler messageHandler) {
		// Overload resolution on the static type of this picks the handler method for this class.
		messageHandler.handleMessage(this);
	}

    public void setPersons(String[] persons) {
    	getMessageEvent().setProperty(Prop.PERSONS, persons);
    }
    
    public String[] getPersons() {
    	// The cast fails with ClassCastException if the stored value is not a String array.
    	return (String[]) getMessageEvent().getProperty(Prop.PERSONS);
    }
    
    public void setCommunityId(String communityId) {
    	getMessageEvent().setProperty(Prop.COMM_ID, communityId);
    }
    
    public String getCommunityId() {
    	return (String) getMessageEvent().getProperty(Prop.COMM_ID);
    }
}
