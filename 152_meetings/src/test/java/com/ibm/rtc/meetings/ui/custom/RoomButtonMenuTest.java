/*
 * Two room tool bar tests on the SWT display. One clicks a custom square button and reads the menu
 * position its action receives. The other disposes a clean-room action and checks that a later
 * permissions notification no longer reaches it.
 */
package com.ibm.rtc.meetings.ui.custom;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ibm.rtc.meetings.core.Session;
import com.ibm.rtc.meetings.core.actions.ActionController;
import com.ibm.rtc.meetings.ui.actions.AbstractMeetingAction;
import com.ibm.rtc.meetings.ui.actions.CleanRoomAction;
import com.ibm.rtccore.notificationcenter.NotificationCenter;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

/** Job: a room tool bar button whose action opens its own menu (Leave Meeting) places it below the button. */
class RoomButtonMenuTest {

	@Test
	void aClickedRoomButtonHandsItsActionThePlaceBelowIt() {
		final Point[] shownAt = new Point[1];
		AbstractMeetingAction endMeeting = new AbstractMeetingAction() {
			protected void handlePolicyAvailable(Map policies) {
			}

			public void run() {
				// Records the menu position the action holds when the click runs it.
				shownAt[0] = new Point(getMenuXPosition(), getMenuYPosition());
			}
		};
		Shell shell = new Shell(Display.getDefault());
		CustomButton button = new CustomSquareButton(endMeeting, shell, SWT.NONE);
		button.setBounds(40, 10, 120, 24);

		Event click = new Event();
		click.button = 1;
		click.x = 5;
		// Left button released at 5,5, inside the button's 120 by 24 bounds.
		click.y = 5;
		button.notifyListeners(SWT.MouseUp, click);

		// toDisplay(0, 24) is the button's left edge at its full height of 24, the point just
		// below its bottom-left corner, in display coordinates.
		assertEquals(button.toDisplay(0, 24), shownAt[0]);
		shell.dispose();
	}

	@Test
	void aDisposedCleanRoomActionStopsHearingPermissionChanges() {
		final NotificationCenter center = NotificationCenter.getNotificationCenter("cleanRoomTest");
		// The session proxy gives the action the named notification center, a new ActionController
		// on each call, and a manager list that holds the session's own user name.
		Session session = (Session) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { Session.class },
				(proxy, method, args) -> method.getName().equals("getNotificationCenter") ? center
						: method.getName().equals("getController") ? new ActionController()
						: method.getName().equals("getManagers") ? Collections.singletonList("alice")
						: method.getName().equals("getUserName") ? "alice" : null);
		final int[] checks = new int[1];
		CleanRoomAction cleanRoom = new CleanRoomAction() {
			protected void checkEnableAction() {
				checks[0]++;
				super.checkEnableAction();
			}
		};
		cleanRoom.setSession(session);
		cleanRoom.dispose();
		center.notify(this, "notification.permissionsChanged", null);
		// A count of one allows for the check made while the action is set up, and none for the
		// notification sent after dispose.
		assertEquals(1, checks[0]);
	}
}
