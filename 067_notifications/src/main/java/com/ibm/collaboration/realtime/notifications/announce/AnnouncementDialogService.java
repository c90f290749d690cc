/*
 * Listens for the announcement-dialog event and opens a dialog for sending a notification to the
 * persons carried in that event.
 */
package com.ibm.collaboration.realtime.notifications.announce;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventAdapter;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;
import com.ibm.collaboration.realtime.notifications.ui.SendNotificationDialog;
import com.ibm.collaboration.realtime.people.Person;

import org.eclipse.swt.widgets.Display;

public class AnnouncementDialogService extends MessageEventAdapter {

    public static final MessageEventCode announcementDialog = new MessageEventCode("/app/notification/dialog");

    public AnnouncementDialogService() {
    }

    @Override
    public boolean handleMessageEvent(MessageEvent event) {
        if (event.matches(announcementDialog)) {
            final Person[] ppl = (Person[]) event.getProperty("ppl");

            // The dialog is built inside asyncExec so it is created on the display thread; ppl is
            // final so the runnable can use it.
            Display.getDefault().asyncExec(new Runnable() {
                public void run() {

                    // The dialog's community id comes from the first person, so the array must
                    // hold at least one entry.
                    SendNotificationDialog dialog = new SendNotificationDialog(Display.getDefault().getActiveShell(), ppl[0]
                            .getCommunityId(), 0);
                    dialog.setPersons(ppl);
                    dialog.open();
                }
            });
        }
        // False is returned whether or not the event matched.
        return false;
    }

}
