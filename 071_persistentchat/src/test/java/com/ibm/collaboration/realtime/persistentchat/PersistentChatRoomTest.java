/*
 * Runs one room exchange end to end over HTTP. The server is built from three property resources
 * and started on a port it reports back; the receiving user gets a hand-built client, controller
 * and update listener, while the posting user goes through the connection properties set in
 * HTTPUtils and the controller and notification center PersistentChatUtil hands out. Each join
 * waits on a Joined notification before anything is sent, and the finally block stops the
 * receiver's dispatcher, the dispatchers HTTPUtils started and the server.
 */
package com.ibm.collaboration.realtime.persistentchat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.json.java.JSONObject;
import com.ibm.rtc.web.utils.HTTPConnectivityConstants;
import com.ibm.rtc.web.utils.HTTPUtils;
import com.ibm.rtccore.HttpRtcController;
import com.ibm.rtccore.OperationMemento;
import com.ibm.rtccore.Update;
import com.ibm.rtccore.UpdateAdapter;
import com.ibm.rtccore.connection.HttpClientManager;
import com.ibm.rtccore.notificationcenter.Notification;
import com.ibm.rtccore.notificationcenter.NotificationAdapter;
import com.ibm.rtccore.notificationcenter.NotificationCenter;
import com.ibm.rtccore.util.DefaultCommandDispatcher;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import meetingserver.MeetingServer;

import org.junit.jupiter.api.Test;

/**
 * A persistent chat room on the advanced server's stand-in. The stand-in refuses every licence, so
 * the test starts where a granted licence leads: alice's connection properties are set as at login,
 * she joins the room as the room adapter does and posts through the adapter; bob, in the same room,
 * receives her line.
 */
class PersistentChatRoomTest {

	/**
	 * Registers a one-shot latch on the Joined notification; callers get it before calling join so
	 * a notification that arrives quickly is not missed.
	 */
	private static CountDownLatch joined(NotificationCenter center) {
		final CountDownLatch latch = new CountDownLatch(1);
		center.addNotificationListener("Joined", new NotificationAdapter() {
			public void notification(Notification n) {
				latch.countDown();
			}
		});
		return latch;
	}

	@Test
	void aLinePostedInARoomReachesTheOtherParticipant() throws Exception {
		MeetingServer server = new MeetingServer(MeetingServer.load(getClass().getResourceAsStream("/communityserver/users.properties")),
				MeetingServer.load(getClass().getResourceAsStream("/meetingserver/server.properties")),
				MeetingServer.load(getClass().getResourceAsStream("/meetingserver/rooms.properties")));
		// start(0) returns the port the server actually listens on, which every connection below
		// uses.
		int port = server.start(0);
		// Created before the try so the finally block can stop it even when login fails.
		DefaultCommandDispatcher bobDispatcher = new DefaultCommandDispatcher("bob");
		try {
			NotificationCenter bobCenter = NotificationCenter.getNotificationCenter("bob");
			HttpClientManager bobClient = new HttpClientManager(bobDispatcher, bobDispatcher, bobCenter);
			bobClient.connect("http://127.0.0.1:" + port, "bob", "bob1", "rtcauth");
			assertEquals(200, bobClient.login(false).statusCode);
			HttpRtcController bob = new HttpRtcController(3, true, bobClient, bobCenter, bobDispatcher);
			final BlockingQueue<OperationMemento> bobSees = new LinkedBlockingQueue<OperationMemento>();
			// Subscribes to updates of the lobby room and copies every CHAT-container operation
			// into a queue the test thread can wait on.
			new UpdateAdapter("lobby", bob) {
				public void update(Update u) {
					bobSees.addAll(u.getOperationsForContainer("CHAT"));
				}
			};
			CountDownLatch bobJoined = joined(bobCenter);
			bob.join("lobby", null, "Bob Baker");
			// await returns false after ten seconds without the notification, which fails the test
			// instead of hanging it.
			assertTrue(bobJoined.await(10, TimeUnit.SECONDS));

			Map<String, Object> props = new HashMap<String, Object>();
			props.put(HTTPConnectivityConstants.SERVER_NAME, "127.0.0.1");
			props.put(HTTPConnectivityConstants.SERVER_PORT, Integer.toString(port));
			props.put(HTTPConnectivityConstants.USER_NAME, "alice");
			props.put(HTTPConnectivityConstants.PASSWORD, "alice1");
			// These properties take the place of a sign-in; they are set before PersistentChatUtil
			// is first used in this test.
			HTTPUtils.setConnectionProperties(props);
			CountDownLatch aliceJoined = joined(PersistentChatUtil.getNotificationCenter());
			PersistentChatUtil.getHttpRtcController().join("lobby", null, "Alice Archer");
			assertTrue(aliceJoined.await(10, TimeUnit.SECONDS));
			new RtcRoomAdapter("lobby").sendText("Good morning, lobby");

			// poll gives null after ten seconds, which the next assert turns into a readable
			// failure.
			OperationMemento line = bobSees.poll(10, TimeUnit.SECONDS);
			assertNotNull(line, "bob received no line");
			JSONObject value = line.getValueAsJson();
			assertEquals("Good morning, lobby", value.get("richText"));
			assertEquals("alice@localhost", value.get("memberLoginId"));
			// The line carries its text, the poster's login id and the entry time as a Long.
			assertTrue(value.get("textEnteredTime") instanceof Long);
		} finally {
			bobDispatcher.stop(false);
			HTTPUtils.stopRtcDispatchers();
			server.stop();
		}
	}
}
