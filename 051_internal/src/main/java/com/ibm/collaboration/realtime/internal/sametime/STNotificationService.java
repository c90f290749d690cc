/*
 * Bridges a Sametime session's announcements, administrator messages and server awareness events
 * to the generic notification API. The constructor fetches the announcement, community and
 * awareness components and registers this object with each; release removes those three
 * registrations. Outgoing notifications become one announcement whose recipients are converted to
 * user objects and whose text is the notification message. Incoming announcements and admin
 * messages become events delivered to snapshot copies of the superclass's listener Vectors.
 * Awareness callbacks only trace entry.
 */
package com.ibm.collaboration.realtime.internal.sametime;

import com.ibm.collaboration.realtime.PresentityKey;
import com.ibm.collaboration.realtime.RtcSession;
import com.ibm.collaboration.realtime.internal.notification.NotificationServiceImpl;
import com.ibm.collaboration.realtime.meeting.MeetingParticipant;
import com.ibm.collaboration.realtime.notification.AdminMessageEvent;
import com.ibm.collaboration.realtime.notification.AdminMessageListener;
import com.ibm.collaboration.realtime.notification.Notification;
import com.ibm.collaboration.realtime.notification.NotificationEvent;
import com.ibm.collaboration.realtime.notification.NotificationListener;
import com.lotus.sametime.announcement.AnnouncementEvent;
import com.lotus.sametime.announcement.AnnouncementListener;
import com.lotus.sametime.announcement.AnnouncementService;
import com.lotus.sametime.awareness.AwarenessService;
import com.lotus.sametime.awareness.AwarenessServiceEvent;
import com.lotus.sametime.awareness.AwarenessServiceListener;
import com.lotus.sametime.community.AdminMsgEvent;
import com.lotus.sametime.community.AdminMsgListener;
import com.lotus.sametime.community.CommunityService;
import com.lotus.sametime.core.comparch.STSession;
import com.lotus.sametime.core.types.STObject;

import java.util.Iterator;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class implements a notification service using the Sametime
 * announcement API for the Sametime driver.
 */
public class STNotificationService 
    extends NotificationServiceImpl 
    implements 
        AnnouncementListener,
        AdminMsgListener,
        AwarenessServiceListener {
    
    /**
     * Assigned once in the constructor; release detaches from the same three service instances
     * held in these fields.
     */
    protected STSession 		    _session;
    protected AnnouncementService   	    _announcementService;
    protected CommunityService              _commService;
    protected AwarenessService              _awarenessService;

    /**
     * Named after this class, unlike the package-named logger of STMeetingService.
     */
    private static final Logger _logger = Logger.getLogger
        (STNotificationService.class.getName());

    /**
     * Constructor
     * 
     * @param sess the driver's STSession instance wraps the 
     *        Sametime service layers
     * @param rtcSession the driver's RtcSession
     */
    public STNotificationService(STSession sess, RtcSession rtcSession) {
        super(rtcSession);

        _session = sess;

        // Create the service for notifications.
        _announcementService = 
            (AnnouncementService)_session.
                            getCompApi("com.lotus.sametime.announcement.AnnouncementComp");

        // Register for announcements.
        _announcementService.addAnnouncementListener(this);

        // Admin messages are delivered by the community service component, so it is fetched only
        // to register for them.
        _commService = (CommunityService)
        _session.getCompApi ("com.lotus.sametime.community.STBase");

        // Register for Admin Messages
        _commService.addAdminMsgListener (this);

	    // Register for server Awareness
        _awarenessService = (AwarenessService)
		    _session.getCompApi("com.lotus.sametime.awareness.AwarenessComp");
        // This is the last of three registrations, and release undoes all of them.
        _awarenessService.addAwarenessServiceListener(this);
    }


    //
    // Send a notification to users.
    //
    public void sendNotification(PresentityKey[] recipients, 
        Notification notification,
        boolean allowResponse) {
          
        _logger.entering(STNotificationService.class.getName(), 
            "sendNotification");
        // recipients must not be null. Each key becomes a user object at the same index, so order
        // is preserved.
        STObject[] stRecipients = new STObject[recipients.length];

        // Convert recipients to STObject
        for (int i=0; i<recipients.length; i++) {
            PresentityKey key = recipients[i];
            STObject object = STRtcSession.createSTUser(key);
            stRecipients[i] = object;
        }

        // Only the notification's message text is sent, together with the allowResponse flag.
        _announcementService.sendAnnouncement(
            stRecipients, allowResponse, notification.getMessage());
    }

    public void sendNotification(MeetingParticipant[] recipients, 
        Notification notification,
        boolean allowResponse) {

        _logger.entering(STNotificationService.class.getName(), 
            "sendNotification");
        // Same conversion as the key-based overload, but each meeting participant is turned into a
        // user object directly.
        STObject[] stRecipients = new STObject[recipients.length];
        
        // Convert recipients to STObject
        for (int i=0; i<recipients.length; i++) {
            MeetingParticipant meetingParticipant = recipients[i];
            STObject object = STRtcSession.createSTUser(meetingParticipant);
            stRecipients[i] = object;
        }
        
        _announcementService.sendAnnouncement(stRecipients, 
            allowResponse, notification.getMessage());
    }

    // ***********************************************************
    // Sametime handling of announcements
    // ***********************************************************

    public void announcementReceived(AnnouncementEvent announcementEvent) {
        _logger.entering(STNotificationService.class.getName(), 
            "announcementReceived");

        //
        // Convert driver-specific types to generic types
        //
        Notification notification = new Notification(announcementEvent.getMsgText());
        STObject stObject = (STObject) announcementEvent.getSender();
        // An announcement without a sender is logged as SEVERE and dropped; no listener is called.
        if ( stObject == null) {
            _logger.logp(Level.SEVERE, 
                STNotificationService.class.getName(), "announcementReceived", "sender is null");
            return;
        }
        MeetingParticipant sender = STMeeting.createMeetingParticipant(announcementEvent.getSender());
        
        boolean isResponseAllowed = announcementEvent.isResponseAllowed();
        
        //
        // Create a notification event
        //
        NotificationEvent event = 
            new NotificationEvent(notification, sender, isResponseAllowed);
        
        //
        // Pass the event notification to registered listeners
        //
        Vector listeners = (Vector )_notificationListeners.clone();
        // Iterating a clone lets a listener register or unregister during delivery without
        // affecting this pass.
        Iterator iter = listeners.iterator();

        for (;iter.hasNext();) {
            NotificationListener listener = (NotificationListener )iter.next();
            listener.notificationReceived(event);
        }
    }

    // ***********************************************************
    // Sametime handling of admin messages
    // ***********************************************************

    public void adminMsgReceived(AdminMsgEvent adminMsgEvent) {
        // Logger.entering logs at FINER, so the parameter array is built only when that level is
        // enabled.
        if (_logger.isLoggable(Level.FINER)) {
            Object[] params = {adminMsgEvent.getMsgText()};

            _logger.entering(STNotificationService.class.getName(), 
                "adminMsgReceived", params);
        }

        //
        // Create an admin message event
        //
        AdminMessageEvent event = 
            new AdminMessageEvent(adminMsgEvent.getMsgText());

        //
        // Pass the event notification to registered listeners
        //
        Vector listeners = (Vector )_adminMessageListeners.clone();
        // A snapshot again, so listener changes made inside adminMessageReceived do not disturb
        // this loop.
        Iterator iter = listeners.iterator();

        for (;iter.hasNext();) {
            AdminMessageListener listener = (AdminMessageListener )
                iter.next();
            listener.adminMessageReceived(event);
        }
    }

    // ***********************************************************
    // Sametime handling of server awareness.
    // ***********************************************************

    public void serviceAvailable(AwarenessServiceEvent awarenessEvent) {
        // Availability changes are only traced at FINER; no state changes and no listener is told.
        _logger.entering(STNotificationService.class.getName(), 
            "serviceAvailable");
    }

    public void serviceUnavailable(AwarenessServiceEvent awarenessEvent) {
        _logger.entering(STNotificationService.class.getName(), 
            "serviceUnavailable");
    }

    /** Stops listening to the services the constructor listens to. */
    public void release() {
        // After these three removals, the services no longer call back into this object.
        _announcementService.removeAnnouncementListener(this);
        _commService.removeAdminMsgListener(this);
        _awarenessService.removeAwarenessServiceListener(this);
    }
}
