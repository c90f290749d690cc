package com.ibm.collaboration.realtime.notification;

/**
 * Hears of announcements from other users.
 */
public interface NotificationListener {

	public void notificationReceived(NotificationEvent event);
}
