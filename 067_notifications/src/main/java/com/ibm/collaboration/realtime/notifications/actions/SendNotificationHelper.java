/*
 * Decides which selected persons may receive an announcement and opens the send dialog for them. A
 * person qualifies when PeopleUtil.canAcceptChat accepts them and the AllowAnnouncements policy of
 * their community is true; internal and external persons are checked through separate methods that
 * both reach the same policy. shouldEnable and run apply this same test, so run finds a recipient
 * whenever shouldEnable returned true for the same persons.
 */
package com.ibm.collaboration.realtime.notifications.actions;

import com.ibm.collaboration.realtime.notifications.ui.SendNotificationDialog;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.policy.Policy;
import com.ibm.collaboration.realtime.policy.PolicyCache;

import java.util.ArrayList;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class SendNotificationHelper {

    /**
     * Created eagerly; getInstance always returns this instance.
     */
    private static SendNotificationHelper sendNotificationHelper = new SendNotificationHelper();

    public static SendNotificationHelper getInstance() {
        return sendNotificationHelper;
    }

    public boolean shouldEnable(Person[] persons) {
        if (persons == null || persons.length <= 0)
            return false;

        // Returns as soon as one qualifying person is found, so the action is enabled if any part
        // of the selection can receive.
        for (Person person : persons) {
            // only a person who can accept chat can receive a message
            if (PeopleUtil.canAcceptChat(person)) {
                if (isSendAnnouncmentAllowed(person) && !person.isExternal()) { // intra Message
                    return true;
                }
                else if (isSendAnnouncment2ExUserAllowed(person) && person.isExternal()) { // external user
                    return true;
                }
            }
        }

        return false;
    }

    public void run(Person[] persons) {
        ArrayList<Person> list = new ArrayList<Person>();
        for (Person person : persons) {
            if (PeopleUtil.canAcceptChat(person)) {
                if (isSendAnnouncmentAllowed(person) && !person.isExternal()) {
                    list.add(person);
                }
                else if (isSendAnnouncment2ExUserAllowed(person) && person.isExternal()) {
                    list.add(person);
                }
            }
        }
        
        // Display.getCurrent returns null off the UI thread, so run must be called on the display
        // thread; the dialog's community id is taken from the first qualifying person, so at least
        // one person must pass the filter.
        Shell shell = Display.getCurrent().getActiveShell();
        String communityId = (list.get(0)).getCommunityId();
        SendNotificationDialog dialog = new SendNotificationDialog(shell, communityId, 0);
        Person[] participants = list.toArray(new Person[0]);
        dialog.setPersons(participants);
        dialog.open();
    }

    public boolean isSendAnnouncmentAllowed(Person person) {
        return isSendAnnouncmentAllowed(person.getCommunityId());
    }

    public boolean isSendAnnouncmentAllowed(String communityId) {
        Policy policy = PolicyCache.getInstance().getPolicy(communityId, "AllowAnnouncements");
        if (policy != null) { // in case something unusual happen
            // The policy value is expected to be a Boolean; a missing policy denies announcements.
            return ((Boolean)policy.getAttrValue()).booleanValue();
        }
        return false;
    }

    public boolean isSendAnnouncment2ExUserAllowed(Person person) {
        return isSendAnnouncmentAllowed(person.getCommunityId());
    }

    public boolean isSendAnnouncment2ExUserAllowed(String communityId) {
        // no separate policy for external users; the announcement policy applies
        return isSendAnnouncmentAllowed(communityId);
    }
}
