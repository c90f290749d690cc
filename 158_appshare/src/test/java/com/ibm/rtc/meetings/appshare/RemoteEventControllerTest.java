/*
 * Drives a RemoteEventController through a real notification center and a proxied session that
 * answers only the notification center and the user name. It checks the shared state after
 * granting and taking control, then again after releasing it.
 */
package com.ibm.rtc.meetings.appshare;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.rtc.meetings.appshare.host.RemoteControlState;
import com.ibm.rtc.meetings.core.Session;
import com.ibm.rtccore.notificationcenter.NotificationCenter;

import java.lang.reflect.Proxy;

import org.junit.jupiter.api.Test;

class RemoteEventControllerTest {

	@Test
	void followsRemoteControlNotificationsOfTheRoom() {
		// The center is looked up by a name used only by this test.
		final NotificationCenter center = NotificationCenter.getNotificationCenter("remote-control-test");
		// Every Session method other than these two returns null.
		Session session = (Session) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { Session.class },
				(proxy, method, args) -> "getNotificationCenter".equals(method.getName()) ? center
						: "getUserName".equals(method.getName()) ? "alice" : null);
		RemoteEventController controller = new RemoteEventController();
		controller.init(session);
		RemoteControlState state = controller.getRemoteControlState();

		// The assertions right after notify already see the new state, so the test depends on
		// these notifications being handled before notify returns.
		center.notify(this, "remoteControlAllowed", "true");
		center.notify(this, "performRemoteControl", "true");
		assertTrue(state.isGivenAllowAllControl());
		assertTrue(state.isDriver());
		assertEquals("alice", state.getDriverId());

		// The release carries null data, which the controller ignores for this type.
		center.notify(this, "remoteControlAllReleased", null);
		// "false" clears both the driver id and the driver flag.
		center.notify(this, "performRemoteControl", "false");
		assertFalse(state.isGivenAllowAllControl());
		assertFalse(state.isDriver());
		assertNull(state.getDriverId());
	}
}
