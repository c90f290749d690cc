/*
 * Declares a service that sends one announcement to several users at once and registers listeners.
 * It has separate listener lists for announcements from users and for messages from the server's
 * administrator.
 */
package com.ibm.collaboration.realtime.notification;

import com.ibm.collaboration.realtime.PresentityKey;
import com.ibm.collaboration.realtime.Service;
import com.ibm.collaboration.realtime.meeting.MeetingParticipant;

/**
 * Sends announcements and tells of received announcements and administrator messages.
 */
public interface NotificationService extends Service {

	/**
	 * The two overloads take the same notification and flag and differ only in how recipients are
	 * addressed: by presentity key here, by meeting participant below.
	 */
	public void sendNotification(PresentityKey[] recipients, Notification notification, boolean allowResponse);

	public void sendNotification(MeetingParticipant[] recipients, Notification notification, boolean allowResponse);

	public void addNotificationListener(NotificationListener listener);

	public void removeNotificationListener(NotificationListener listener);

	public void addAdminMessageListener(AdminMessageListener listener);

	public void removeAdminMessageListener(AdminMessageListener listener);
}
