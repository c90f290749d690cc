package com.ibm.collaboration.realtime.notifications;

import com.ibm.collaboration.realtime.people.Person;

public interface AnnouncementService {

    /**
     * Key for looking up implementations in the ServiceHub. It is the fully qualified interface
     * name.
     */
    public static final String SERVICE_TYPE = AnnouncementService.class.getName();

    /**
     * Send an announcement.
     * @param message Message you want to send.
     * @param persons The persons you want to send to.
     */
    public void sendAnnouncement(String message, Person[] persons, boolean responseAllowed);

    public void openSendAnnouncementDialog(Person[] persons);

    public void sendNotification(String title, String message, Person[] persons, boolean responseAllowed);
}
