/*
 * Responds to a cell selection in the n-way chat list by asking whether to greet the selected
 * person. On yes, it starts a conversation with that person through the people service obtained
 * from the service hub.
 */
package com.ibm.collaboration.realtime.sample.snippets;

import com.ibm.collaboration.realtime.chatwindow.ChatWindowPartner;
import com.ibm.collaboration.realtime.people.PeopleService;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.servicehub.ServiceException;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;
import com.ibm.collaboration.realtime.tableextension.NwayTableCellSelectionListener;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Event;

/**
 * Demo a cell selection listener.
 *  Expects event data to be an instance of ChatWindowPartner.
 */
public class NwayListCellListener extends NwayTableCellSelectionListener {
    public void handleEvent(Event event) {
    	// The cast assumes the event carries a ChatWindowPartner; other data throws
    	// ClassCastException, and null data fails on the next line.
    	ChatWindowPartner cell = (ChatWindowPartner) event.data;
    	Person person = cell.getPerson();
    	// A cell without a person produces no dialog.
    	if (person != null) {
    		boolean result = MessageDialog.openQuestion(null, "STIG: NwayListCellListener", "Say hello to "+person.getContactId()+"?");
    		if (result) {
    			try {
					// A ServiceException from the service-hub lookup is only printed, and no
					// conversation is started.
					PeopleService pService = (PeopleService)
					ServiceHub.getService(PeopleService.SERVICE_TYPE);
					pService.createConversation(person);
				} catch (ServiceException e) {
					e.printStackTrace();
				}    			
    		}
    	}
    }
}
