/*
 * Holds the notification and admin message listener lists for a protocol subclass, which does the
 * sending and the delivery itself.
 */
package com.ibm.collaboration.realtime.internal.notification;

import java.util.Vector;

import com.ibm.collaboration.realtime.RtcSession;
import com.ibm.collaboration.realtime.notification.AdminMessageListener;
import com.ibm.collaboration.realtime.notification.NotificationListener;
import com.ibm.collaboration.realtime.notification.NotificationService;

/**
 * Keeps the listeners of the notification service; the protocol driver sends and receives.
 */
public abstract class NotificationServiceImpl implements NotificationService {

	protected RtcSession _rtcSession;
	/**
	 * Both lists are changed only inside synchronized add and remove methods, under this object's
	 * monitor.
	 */
	protected Vector _notificationListeners = new Vector();
	protected Vector _adminMessageListeners = new Vector();

	protected NotificationServiceImpl(RtcSession rtcSession) {
		_rtcSession = rtcSession;
	}

	public synchronized void addNotificationListener(NotificationListener listener) {
		// A listener equal to one already present is refused, so one remove call fully detaches
		// it; removing an absent listener does nothing.
		if (!_notificationListeners.contains(listener)) {
			_notificationListeners.add(listener);
		}
	}

	public synchronized void removeNotificationListener(NotificationListener listener) {
		_notificationListeners.remove(listener);
	}

	public synchronized void addAdminMessageListener(AdminMessageListener listener) {
		// Same rule as for notification listeners: no duplicates, and removal of an absent
		// listener is a no-op.
		if (!_adminMessageListeners.contains(listener)) {
			_adminMessageListeners.add(listener);
		}
	}

	public synchronized void removeAdminMessageListener(AdminMessageListener listener) {
		_adminMessageListeners.remove(listener);
	}
}
