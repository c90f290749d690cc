/*
 * Keeps one NotificationHandler per logged-in community and offers a path to send notifications.
 * On login a handler is created, registered as both admin-message and notification listener on
 * that community's NotificationService, and stored by community id; on logout the map entry is
 * removed. Sending is delegated to whatever AnnouncementService ServiceHub provides.
 */
package com.ibm.collaboration.realtime.notifications;

import com.ibm.collaboration.realtime.im.community.CommunityLoginEvent;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.notification.NotificationService;
import com.ibm.collaboration.realtime.notifications.strings.Messages;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class NotificationMgr {

    /**
     * Created eagerly when the class loads; getInstance always returns this one object.
     */
    private static NotificationMgr anncmtMgr = new NotificationMgr();
    private static final Logger logger = Logger.getLogger(NotificationMgr.class.getPackage().getName());
    private final HashMap<String, NotificationHandler> handlers = new HashMap<String, NotificationHandler>(); // Key is the community id

    private NotificationMgr() {
    }

    public static NotificationMgr getInstance() {
        return anncmtMgr;
    }
    
    void handleCommunityLogin(CommunityLoginEvent event) {
        final String communityId = event.getCommunityId();
        NotificationHandler nh = new NotificationHandler(communityId);
        NotificationService notificationService = getNotificationService(communityId);
        notificationService.addAdminMessageListener(nh);
        notificationService.addNotificationListener(nh);
        // A second login for the same community id replaces the stored handler in the map.
        handlers.put(communityId, nh);
    }
    
    void handleCommunityLogout(CommunityLoginEvent event) {
        handlers.remove(event.getCommunityId());
    }
    
    private NotificationService getNotificationService(String communityId) {
        // The service is obtained from the community's real-time session and cast to
        // NotificationService.
        return (NotificationService) CommunityUtil.getCommunity(communityId)
                .getRtcSession().getNotificationService();
    }

    public void sendNotification(String title, String message, Person[] persons, boolean responseAllowed) {
        AnnouncementService aService = null;
        // If the lookup throws, the failure is logged at INFO and nothing is sent; a null service
        // is skipped the same way.
        try {
            aService = (AnnouncementService) ServiceHub.getService(AnnouncementService.SERVICE_TYPE);
        } catch (Exception e) {
            logger.log(Level.INFO, Messages.failedToLocateAnnouncementService, e); 
        }

        if (aService != null) {
            aService.sendNotification(title, message, persons, responseAllowed);
        }
    }
}
