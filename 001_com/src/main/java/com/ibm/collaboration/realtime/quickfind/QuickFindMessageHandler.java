package com.ibm.collaboration.realtime.quickfind;

import com.ibm.collaboration.realtime.messages.DefaultMessageHandler;
import com.ibm.collaboration.realtime.messages.Message;
import com.ibm.collaboration.realtime.messages.im.PartnerStatusUpdateMessage;
import com.ibm.collaboration.realtime.people.PeopleService;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.quickfind.ui.QuickFindDropDown;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;

import java.util.logging.Level;

import org.eclipse.swt.widgets.Display;

/**
 * The QuickFindMessageHandler performs specific actions on any
 * messages it is listening for. 
 */
public class QuickFindMessageHandler extends DefaultMessageHandler {
	private final QuickFindDropDown dropdown;
	
	/**
	 * Constructor which takes in the dropdown to update
	 * @param dropdown
	 */
    public QuickFindMessageHandler (QuickFindDropDown dropdown){
    	this.dropdown = dropdown;
    }
	
	/**
     * Ignores all other messages
     * @param msg
     */
	public void handleDefaultMessage(Message msg) {
	}

    /**
     * Handles Userstatus updates
     * @param msg
     */
    @Override
    public void handleMessage(PartnerStatusUpdateMessage msg) {
    	// The dropdown is redrawn only for status changes of people the people service knows, and
    	// only while the dropdown has focus.
    	if (getPersonById(msg.getPartnerUniqueId()) != null) {
    		if (dropdown.isGetFocus()) {
	            // asyncExec runs drop() on the display thread, which SWT requires, without
	            // blocking the thread that delivered the message.
	            Display.getDefault().asyncExec(new Runnable () {
	                public void run () {
                        dropdown.drop();
                	}
                });
    		}
        }
    	// The message always goes on to the base handler, whether or not the dropdown was redrawn.
    	super.handleMessage(msg);
    }

    /**
     * Returns the person using the specified ID
     * @return
     */
    public static Person getPersonById(String contactId) {
        Person person = null;
        // Any failure to reach the service or find the person is logged as a warning and returns
        // null; nothing is thrown.
        try {
            PeopleService peopleService = (PeopleService)ServiceHub.getService(PeopleService.SERVICE_TYPE);        
            // If no people service is registered, the result is also null.
            if (peopleService != null){
                person = peopleService.getPersonById(contactId);
            }
        } catch (Exception e) {
            if (QuickfindPlugin.getLogger().isLoggable(Level.WARNING)){
            	QuickfindPlugin.getLogger().log(Level.WARNING, e.getMessage(), e);
            }
        }
        return person;
    }
}
