package com.ibm.collaboration.realtime.primarybuddies;

import com.ibm.collaboration.realtime.messages.DefaultMessageHandler;
import com.ibm.collaboration.realtime.messages.ImHubViewCreatedMessage;
import com.ibm.collaboration.realtime.messages.Message;
import com.ibm.collaboration.realtime.messages.im.PartnerStatusUpdateMessage;
import com.ibm.collaboration.realtime.people.Person;

import org.eclipse.swt.widgets.Display;

/**
 * Handles the Sametime messages needed by the primary buddies list.<br>
 */
public class ExtMessageHandler extends DefaultMessageHandler{

    /**
     * Messages without a dedicated handler are ignored.
     */
    @Override
    public void handleDefaultMessage(Message message) {

    }

    /**
     * Handle a message specifying a change in the status of a friend partner.
     * @param message The status update message.
     */
    @Override
    public void handleMessage(PartnerStatusUpdateMessage message) {
        // The person is looked up on the calling thread and updated on the display thread. Unknown
        // partners are skipped.
        final Person person = PrimaryBuddiesList.getPersonById(message.getPartnerUniqueId());
        if (person != null) {
            Display.getDefault().asyncExec(new Runnable() {
                public void run() {
                    if(PrimaryBuddiesList.getDefault()!=null)
                        PrimaryBuddiesList.getDefault().updatePerson(person, false);
                }});
        }
        // The base handler still runs after the UI update has been queued.
        super.handleMessage(message);
    }

    /**
     * Selection listeners can only be hooked once the hub view exists. Nothing happens if the list
     * has not been created.
     */
    public void handleMessage(ImHubViewCreatedMessage message) {
        PrimaryBuddiesList thepbList = PrimaryBuddiesList.getDefault();
        if (thepbList != null)
            thepbList.hookSelectionListeners();
    }
}
