/*
 * Person action offering to send an announcement to the persons getPersons returns; enablement and
 * recipient filtering are delegated to SendNotificationHelper.
 */
package com.ibm.collaboration.realtime.notifications.actions;

import com.ibm.collaboration.realtime.people.actions.PersonAction;

public class SendNotificationPeopleAction extends PersonAction {

    @Override
    public void run() {
        SendNotificationHelper.getInstance().run(getPersons()); 
    }
    
    @Override
    public boolean isEnabled() {
        return SendNotificationHelper.getInstance().shouldEnable(getPersons());
    }
}
