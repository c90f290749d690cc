/*
 * Starts a meeting server in-process, logs alice in, and attaches two counting controllers to one
 * HttpRtcController. One controller starts before the room is joined and one after. Each counts
 * the userInfo entries in its UserMap updates. The test expects exactly one entry per controller,
 * and expects that starting the later controller does not deliver the state again to the earlier
 * one. The Session is a dynamic proxy that answers only getSpaceId and getRtcController, and
 * returns null for every other method.
 */
package com.ibm.rtc.meetings.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.rtccore.HttpRtcController;
import com.ibm.rtccore.OperationMemento;
import com.ibm.rtccore.Update;
import com.ibm.rtccore.connection.HttpClientManager;
import com.ibm.rtccore.notificationcenter.Notification;
import com.ibm.rtccore.notificationcenter.NotificationAdapter;
import com.ibm.rtccore.notificationcenter.NotificationCenter;
import com.ibm.rtccore.util.DefaultCommandDispatcher;

import java.lang.reflect.Proxy;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import meetingserver.MeetingServer;

import org.junit.jupiter.api.Test;

/**
 * The controllers of a meeting each ask for the room's state when they start; each gets it once,
 * so the participants' entries (whose arrival announces "joined" in the chat) come once per
 * controller, however many controllers start after joining.
 */
class AbstractRtc4webControllerTest {

	/** Counts the participant details (user.userInfo entries) its updates bring. */
	static class Counting extends AbstractRtc4webController {
		/**
		 * Atomic so that the test thread sees increments made while updates are being processed.
		 */
		final AtomicInteger userInfos = new AtomicInteger();

		Counting(String id) {
			super(id);
		}

		protected void processUpdate(Update incoming) {
			for (OperationMemento op : incoming.getOperationsForContainer("UserMap")) {
				// Only keys ending in ".userInfo" are counted, so other UserMap entries for the
				// same participant leave the count unchanged.
				if (op.getKey().endsWith(".userInfo")) {
					userInfos.incrementAndGet();
				}
			}
		}
	}

	/**
	 * Polls up to 100 times at 100 ms, about 10 s, for the first count, then waits 500 ms more so
	 * that any duplicate delivery is also counted. If nothing arrives it returns 0, which fails
	 * the caller's assertEquals(1, ...).
	 */
	private static int await(AtomicInteger count) throws InterruptedException {
		for (int i = 0; i < 100 && count.get() == 0; i++) {
			Thread.sleep(100);
		}
		Thread.sleep(500); // later deliveries, if any, land too
		return count.get();
	}

	@Test
	void eachControllerGetsTheRoomStateOnce() throws Exception {
		MeetingServer server = new MeetingServer(MeetingServer.load(getClass().getResourceAsStream("/communityserver/users.properties")),
				MeetingServer.load(getClass().getResourceAsStream("/meetingserver/server.properties")),
				MeetingServer.load(getClass().getResourceAsStream("/meetingserver/rooms.properties")));
		// Port 0 lets the server pick a free port; the port it returns is the one used in the
		// connect URL.
		int port = server.start(0);
		DefaultCommandDispatcher dispatcher = new DefaultCommandDispatcher("alice");
		try {
			NotificationCenter center = NotificationCenter.getNotificationCenter("alice");
			HttpClientManager client = new HttpClientManager(dispatcher, dispatcher, center);
			client.connect("http://127.0.0.1:" + port, "alice", "alice1", "rtcauth");
			assertEquals(200, client.login(false).statusCode);
			final HttpRtcController rtc = new HttpRtcController(3, true, client, center, dispatcher);
			Session session = (Session) Proxy.newProxyInstance(Session.class.getClassLoader(), new Class<?>[] { Session.class },
					(proxy, method, args) -> method.getName().equals("getSpaceId") ? "alice-room"
							: method.getName().equals("getRtcController") ? rtc : null);
			// The join completes asynchronously, so the "Joined" notification releases this latch
			// before any counts are checked.
			final CountDownLatch joined = new CountDownLatch(1);
			center.addNotificationListener("Joined", new NotificationAdapter() {
				public void notification(Notification n) {
					joined.countDown();
				}
			});

			Counting before = new Counting("before");
			before.init(session);
			before.start();
			rtc.join("alice-room", null, "Alice Archer");
			assertTrue(joined.await(10, TimeUnit.SECONDS));
			assertEquals(1, await(before.userInfos));

			Counting after = new Counting("after");
			after.init(session);
			after.start();
			assertEquals(1, await(after.userInfos));
			// Rechecks the earlier controller after the later one has received its state, to catch
			// a second delivery.
			assertEquals(1, before.userInfos.get(), "the state again reached a controller that had it");
		} finally {
			// Runs even when an assertion fails, so the dispatcher and server are always stopped.
			dispatcher.stop(false);
			server.stop();
		}
	}
}
