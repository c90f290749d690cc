// Stand-in for the meeting-server client toolkit: receives notifications of the types it registered for.
package com.ibm.rtccore.notificationcenter;

public interface NotificationListener {

	public void notification(Notification notification);
}
