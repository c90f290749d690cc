package com.ibm.collaboration.realtime.appshare85tk.host;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.ibm.collaboration.realtime.appshare85tk.Host85Listener;
import com.ibm.rtc.meetings.core.Session;
import com.ibm.rtccore.notificationcenter.NotificationCenter;

/**
 * The share's room, once joined, has its data (its owner, its call data) read before the session's
 * controllers start, as a meeting room has: the room's audio/video controller reads the call data.
 */
public class AppshareHostTest {

	@Test
	public void joinedRoomIsReadBeforeControllersStart() throws Exception {
		final NotificationCenter center = NotificationCenter.getNotificationCenter("AppshareHostTest");
		final List<String> calls = new ArrayList<String>();
		Session session = (Session) Proxy.newProxyInstance(Session.class.getClassLoader(), new Class<?>[] { Session.class },
				(p, m, a) -> {
					if (m.getName().equals("getNotificationCenter")) {
						return center;
					}
					if (m.getName().matches("refreshMeetingMetaData|initControllers|startControllers")) {
						calls.add(m.getName());
					}
					return m.getReturnType() == boolean.class ? Boolean.FALSE : null;
				});
		AppshareHost host = new AppshareHost();
		Field field = AppshareHost.class.getDeclaredField("_session");
		field.setAccessible(true);
		field.set(host, session);
		Method join = AppshareHost.class.getDeclaredMethod("joinSession");
		join.setAccessible(true);
		join.invoke(host);

		center.notify(session, "Joined", null);
		assertEquals(List.of("refreshMeetingMetaData", "initControllers", "startControllers"), calls);
	}

	/** The room job reports before anyone listens: the first listener is told what it found. */
	@Test
	public void firstListenerLearnsAnEarlierReport() throws Exception {
		AppshareHost host = new AppshareHost();
		Method notAvailable = AppshareHost.class.getDeclaredMethod("notAvailable", int.class);
		notAvailable.setAccessible(true);
		notAvailable.invoke(host, -2147483647);

		final List<String> calls = new ArrayList<String>();
		host.addListener((Host85Listener) Proxy.newProxyInstance(Host85Listener.class.getClassLoader(), new Class<?>[] { Host85Listener.class },
				(p, m, a) -> calls.add(m.getName() + (a == null ? "" : " " + a[0]))));
		assertEquals(List.of("appshareNotAvailable -2147483647"), calls);
	}
}
