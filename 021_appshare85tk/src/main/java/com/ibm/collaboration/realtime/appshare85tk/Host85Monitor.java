package com.ibm.collaboration.realtime.appshare85tk;

import com.ibm.rtccore.notificationcenter.Notification;
import com.ibm.rtccore.notificationcenter.NotificationAdapter;
import com.ibm.rtccore.notificationcenter.NotificationCenter;

/**
 * Tells a listener whenever a share of this process starts or stops hosting.
 */
public class Host85Monitor {

	private final Host85Listener listener;

	public Host85Monitor(Host85Listener listener) {
		this.listener = listener;
		NotificationAdapter handler = new NotificationAdapter() {
			public void notification(Notification notification) {
				if (AppshareController.HOSTING_STARTED.equals(notification.getType())) {
					Host85Monitor.this.listener.hostingStarted();
				} else {
					Host85Monitor.this.listener.hostingStopped();
				}
			}
		};
		NotificationCenter center = NotificationCenter.getSharedNotificationCenter();
		center.addNotificationListener(AppshareController.HOSTING_STARTED, handler);
		center.addNotificationListener(AppshareController.HOSTING_STOPPED, handler);
	}

	/**
	 * Whether a share of this process is hosting now.
	 */
	public static boolean alreadyHosting() {
		return AppshareController.isAnyHosting();
	}
}
