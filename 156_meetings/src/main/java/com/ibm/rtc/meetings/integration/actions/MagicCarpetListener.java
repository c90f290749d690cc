package com.ibm.rtc.meetings.integration.actions;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventPreCallback;
import com.ibm.collaboration.realtime.messages.BuddySelectedMessage;
import com.ibm.collaboration.realtime.people.PeopleService;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.servicehub.ServiceException;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;
import com.ibm.rtc.meetings.shelf.MeetingShelfController;
import com.ibm.rtc.meetings.shelf.ui.MeetingsShelf;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Chat Event listener to intercept appropriate chat messages and check for
 * invitation to a session.
 */
public class MagicCarpetListener extends MessageEventPreCallback {

    /**
     * Holds the text left after the invite prefix was removed from the last matching send. It is
     * compared against connection-open text.
     */
    private String cachedMessage = null;

    /**
     * Logger for the chat event listener.
     */
    private static final Logger logger = Logger.getLogger(MagicCarpetListener.class
            .getName());
    
	/**
	 * @return the message events to listen for
	 * 
	 * @see com.ibm.collaboration.realtime.magiccarpet.MessageEventPreCallback#getMessageEventFilter()
	 */
	public MessageEvent[] getMessageEventFilter() {
	    // Only these three event codes reach beforeProcessing.
	    return new MessageEvent[] { new MessageEvent(MessageEventConstants.ImTextSend),
	    		new MessageEvent(BuddySelectedMessage.MESSAGE_EVENT_CODE),
	    	    new MessageEvent(MessageEventConstants.ImTextConnectionOpenSuccess) };
	}

    /**
     * Handle the IMTextSend message event by looking for chat messages that
     * carry an invite action prefix. If there is one, the prefix is stripped
     * from the message text and the remaining text is remembered.
     * 
     * @param e The message event
     * 
     * @see com.ibm.collaboration.realtime.magiccarpet.MessageEventPreCallback#beforeProcessing(com.ibm.collaboration.realtime.magiccarpet.MessageEvent)
     */
	public boolean beforeProcessing(MessageEvent e) {
        
    	if (e.getMessageEventCode().equals(MessageEventConstants.ImTextSend)) {
    		if (logger.isLoggable(Level.FINEST)) {
           		logger.log(Level.FINEST, "Message was ImTextSend: " + e.getProperty("text"));
           }

    		String msg = (String) e.getProperty("text");
    		if (msg != null) {
	    		// Everything up to and including the first "inviteaction::" is dropped, and 14 is
	    		// that marker's length. For example, "hi inviteaction::join" has index 3, so
	    		// substring(17) gives "join".
	    		int index = msg.indexOf("inviteaction::");
	    		if (index >= 0) {
	    			String actionStr = msg.substring(index+14);
	    			// The event text is rewritten in place, so later processing sees only the
	    			// remaining text.
	    			e.setProperty("text", actionStr);
	    			this.cachedMessage = actionStr;
	            	return true;
	    		}
    		}
        }
    	else if (e.getMessageEventCode().equals(MessageEventConstants.ImTextConnectionOpenSuccess)) {
    		
    		String msg = (String) e.getProperty("text");    		    		
    		// This is the only path that returns false: a connection-open event whose text equals
    		// the cached text exactly.
    		if ((msg != null) && (this.cachedMessage != null) && msg.equals(this.cachedMessage)) {
    			return false;
    		}
    	}
    	else if (e.getMessageEventCode().equals(BuddySelectedMessage.MESSAGE_EVENT_CODE)) {
    		
    		try {
    			MeetingsShelf mShelf = MeetingShelfController.getDefault().getMeetingsShelf();
    			if( mShelf != null) {

    				String value = (String) e.getProperty("length");
            		// A missing length or "1" counts as a single selection and is resolved by
            		// personId. Any other count passes null to the shelf.
            		if ((value == null) || (value.equals("1"))) {
        				PeopleService ps = (PeopleService) ServiceHub.getService(PeopleService.SERVICE_TYPE);
        				Person p = ps.getPersonById( (String) e.getProperty("personId"));
        				
        				mShelf.handleBuddySelected(p);
            		}
            		else {
            			mShelf.handleBuddySelected(null);
            		}
    			}
    		} catch (ServiceException e1) {
    			// A failed service lookup is only logged, and the event still returns true.
    			if (logger.isLoggable(Level.INFO)) {
            		logger.log(Level.INFO, e1.getMessage(), e1);
    			}
    		} 		
    		return true;
    	}
		return true;
	}
	
	/**
	 * @return the event source
	 * 
	 * @see com.ibm.collaboration.realtime.magiccarpet.MessageEventPreCallback#getSource()
	 */
	public String getSource() {
		return null;
	}
}
