/*
 * Group menu action that sends announcements to the persons getAllPersons returns, enabling itself
 * and filtering recipients through SendNotificationHelper.
 */
package com.ibm.collaboration.realtime.notifications.actions;

import com.ibm.collaboration.realtime.people.actions.GroupAction;

public class SendNotificationAction extends GroupAction {

    @Override
    public void run() {
        SendNotificationHelper.getInstance().run(getAllPersons());
    }
    
    @Override
    public boolean isEnabled() {
        return SendNotificationHelper.getInstance().shouldEnable(getAllPersons());
    }
}
