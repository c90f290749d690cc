/*
 * Listens for three notification types on the session's notification center and writes the outcome
 * into one RemoteControlState, which callers read through getRemoteControlState. init has to run
 * before any of this works, since that is where the single handler is registered for all three
 * types.
 */
package com.ibm.rtc.meetings.appshare;

import com.ibm.rtc.meetings.appshare.host.RemoteControlState;
import com.ibm.rtc.meetings.core.AbstractController;
import com.ibm.rtc.meetings.core.Session;
import com.ibm.rtccore.notificationcenter.Notification;
import com.ibm.rtccore.notificationcenter.NotificationAdapter;

/**
 * Per-room controller that keeps the remote-control state of the shared screen from the room's
 * notifications: control allowed to everyone or released, and this client taking or leaving
 * control.
 */
public class RemoteEventController extends AbstractController {

	public static final String CONTROLLER_ID = "com.ibm.rtc.meetings.appshare.RemoteEventController"; //$NON-NLS-1$

	/**
	 * Final and created once, so the object returned by getRemoteControlState keeps reflecting
	 * later notifications.
	 */
	private final RemoteControlState remoteControlState = new RemoteControlState();

	public RemoteEventController() {
		super(CONTROLLER_ID);
	}

	public void init(Session session) {
		super.init(session);
		NotificationAdapter handler = new NotificationAdapter() {
			public void notification(Notification notification) {
				String type = notification.getType();
				if ("remoteControlAllowed".equals(type)) { //$NON-NLS-1$
					// The data is cast to String; Boolean.parseBoolean gives true only for "true"
					// in any letter case, and false for null.
					remoteControlState.setIsGivenAllowAllControl(Boolean.parseBoolean((String) notification.getData()));
				} else if ("remoteControlAllReleased".equals(type)) { //$NON-NLS-1$
					// A release ignores the data and always clears allow-all.
					remoteControlState.setIsGivenAllowAllControl(false);
				} else if ("performRemoteControl".equals(type)) { //$NON-NLS-1$
					boolean takeControl = Boolean.parseBoolean((String) notification.getData());
					// Taking control records this session's user as the driver; giving it up
					// passes null, which also clears the driver flag.
					remoteControlState.setDriverId(takeControl ? getSession().getUserName() : null, takeControl);
				}
			}
		};
		// One handler serves all three types and branches on the type string.
		getNotificationCenter().addNotificationListener("remoteControlAllowed", handler); //$NON-NLS-1$
		getNotificationCenter().addNotificationListener("remoteControlAllReleased", handler); //$NON-NLS-1$
		getNotificationCenter().addNotificationListener("performRemoteControl", handler); //$NON-NLS-1$
	}

	public RemoteControlState getRemoteControlState() {
		return remoteControlState;
	}
}
