/*
 * Carries a request to start an instant meeting of the StartInstantMeeting85Session kind, holding
 * an array of person IDs and a community ID as properties of its event. The convenience
 * constructor runs the no-argument constructor first so the event carries this code, then stores
 * both values, and the getters read them back under the same keys.
 */
package com.ibm.collaboration.realtime.messages;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;

public class StartInstantMeeting85Message extends Message {
	
	public class Prop extends MsgProp {
		public static final String PERSONS = "persons";
		public static final String COMM_ID = "commId";
	}
	
	public static final MessageEventCode MESSAGE_EVENT_CODE = MessageEventConstants.StartInstantMeeting85Session;
	
	public StartInstantMeeting85Message() { super(MESSAGE_EVENT_CODE); }
	public StartInstantMeeting85Message(int transId) { super(MESSAGE_EVENT_CODE, transId); }
	public StartInstantMeeting85Message(MessageEvent messageEvent) {
		super(messageEvent);
	}

    /**
     * @param persons The person IDs
     * @param communityId The community ID
     */
    public StartInstantMeeting85Message(String[] persons, String communityId) {
    	// Has to come before the setters, since they write into the event set up by this call.
    	this();
        setPersons(persons);
        setCommunityId(communityId);
    }
	
	protected void dispatchTo(MessageHandler messageHandler) {
		// Static overload resolution selects the handler method for this class.
		messageHandler.handleMessage(this);
	}

    public void setPersons(String[] persons) {
    	getMessageEvent().setProperty(Prop.PERSONS, persons);
    }
    
    public String[] getPersons() {
    	// The cast throws ClassCastException if something other than a String array was stored
    	// under this key.
    	return (String[]) getMessageEvent().getProperty(Prop.PERSONS);
    }
    
    public void setCommunityId(String communityId) {
    	getMessageEvent().setProperty(Prop.COMM_ID, communityId);
    }
    
    public String getCommunityId() {
    	return (String) getMessageEvent().getProperty(Prop.COMM_ID);
    }
}
