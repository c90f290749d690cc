// Stand-in for the meeting-server client toolkit: a named notification bus. Listeners register for a
// type, optionally only for one sender, and are called on the posting thread.
package com.ibm.rtccore.notificationcenter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * One center per name is kept in a static map. Each registration holds sender, type and listener;
 * a null sender matches any sender, and removal compares both by identity. notify runs listeners
 * on a copy of the list and logs their RuntimeExceptions.
 */
public class NotificationCenter {

	private static final Logger logger = Logger.getLogger(NotificationCenter.class.getName());
	private static final Map<String, NotificationCenter> centers = new HashMap<String, NotificationCenter>();
	private static final String SHARED = "shared"; //$NON-NLS-1$

	private final List<Object[]> registrations = new ArrayList<Object[]>();

	public static synchronized NotificationCenter getNotificationCenter(String name) {
		NotificationCenter center = centers.get(name);
		if (center == null) {
			center = new NotificationCenter();
			centers.put(name, center);
		}
		return center;
	}

	public static NotificationCenter getSharedNotificationCenter() {
		return getNotificationCenter(SHARED);
	}

	public static synchronized void disposeNotificationCenter(String name) {
		NotificationCenter center = centers.remove(name);
		if (center != null) {
			synchronized (center.registrations) {
				center.registrations.clear();
			}
		}
	}

	public void addNotificationListener(String type, NotificationListener listener) {
		addNotificationListener(null, type, listener);
	}

	public void addNotificationListener(Object sender, String type, NotificationListener listener) {
		synchronized (registrations) {
			registrations.add(new Object[] { sender, type, listener });
		}
	}

	public void removeNotificationListener(String type, NotificationListener listener) {
		removeNotificationListener(null, type, listener);
	}

	public void removeNotificationListener(Object sender, String type, NotificationListener listener) {
		synchronized (registrations) {
			for (int i = registrations.size() - 1; i >= 0; i--) {
				Object[] r = registrations.get(i);
				if (r[2] == listener && r[0] == sender && type.equals(r[1])) {
					registrations.remove(i);
				}
			}
		}
	}

	/** Removes every listener that was registered for notifications from the given sender. */
	public void removeAllListenersForSource(Object sender) {
		synchronized (registrations) {
			for (int i = registrations.size() - 1; i >= 0; i--) {
				if (registrations.get(i)[0] == sender) {
					registrations.remove(i);
				}
			}
		}
	}

	public void notify(Object sender, String type, Object data) {
		notify(new Notification(sender, type, data));
	}

	public void notify(Notification notification) {
		Object sender = notification.getSender();
		String type = notification.getType();
		List<Object[]> copy;
		synchronized (registrations) {
			copy = new ArrayList<Object[]>(registrations);
		}
		for (Object[] r : copy) {
			if (type.equals(r[1]) && (r[0] == null || r[0] == sender)) {
				try {
					((NotificationListener) r[2]).notification(notification);
				} catch (RuntimeException e) {
					logger.log(Level.WARNING, "Notification listener failed for " + type, e); //$NON-NLS-1$
				}
			}
		}
	}
}
