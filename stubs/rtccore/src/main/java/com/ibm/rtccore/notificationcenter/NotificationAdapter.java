// Stand-in for the meeting-server client toolkit: a listener that ignores everything unless overridden.
package com.ibm.rtccore.notificationcenter;

public class NotificationAdapter implements NotificationListener {

	public void notification(Notification notification) {
	}
}
