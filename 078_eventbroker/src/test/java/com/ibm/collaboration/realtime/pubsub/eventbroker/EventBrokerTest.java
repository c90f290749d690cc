/*
 * Drives the event-broker plug-in end to end. Each test collects the message events that an
 * EventBrokerHandler posts and then waits for the expected events by polling. The tests cover the
 * connection status reported when no broker is reachable, a subscribe request handled by the
 * plug-in, a publication carried through a locally started broker, and chat-room encryption with a
 * key fetched over HTTP. HTTPUtils connection properties are global, so the tests that set them
 * restore empty properties in a finally block.
 */
package com.ibm.collaboration.realtime.pubsub.eventbroker;

import static org.junit.jupiter.api.Assertions.*;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.pubsub.eventbroker.security.ChatEncryptionInfo;
import com.ibm.collaboration.realtime.pubsub.eventbroker.security.EncryptedData;
import com.ibm.collaboration.realtime.pubsub.eventbroker.security.EncryptionException;
import com.ibm.micro.admin.BrokerDefinition;
import com.ibm.micro.admin.LocalBroker;
import com.ibm.micro.admin.impl.MicroBrokerFactory;
import com.ibm.mqttclient.utils.MqttPayload;
import com.ibm.rtc.web.utils.HTTPConnectivityConstants;
import com.ibm.rtc.web.utils.HTTPUtils;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;

class EventBrokerTest {

	/** Subscribing with no broker reachable reports connecting, then failure; arriving messages become events. */
	@Test
	void subscribeAndDeliver() throws Exception {
		// Events are added from the thread that posts them while the test reads the list, so a
		// copy-on-write list lets both sides work without locking.
		final List<MessageEvent> posted = new CopyOnWriteArrayList<MessageEvent>();
		// The handler is never kept here, so the assertions below pass only if constructing it is
		// enough for events to reach postMessageEvent.
		new EventBrokerHandler() {
			public void postMessageEvent(MessageEvent event) {
				posted.add(event);
			}
		};
		EventBrokerPlugin plugin = new EventBrokerPlugin();
		Map topics = new HashMap();
		topics.put("news/sports", null);
		EventBrokerConnectionInstance conn = new EventBrokerConnectionInstance(plugin, "disthub://127.0.0.1:1883", "Ann", null, null, topics);
		assertEquals("127.0.0.1:1883", conn.getConnectionID());
		// Waits at most 50 × 100 ms = 5 s for the connecting and failed events.
		for (int i = 0; i < 50 && posted.size() < 2; i++)
			Thread.sleep(100);
		assertTrue(posted.get(0).matches(MessageEventConstants.PubSubConnectionConnecting));
		assertTrue(posted.get(1).matches(MessageEventConstants.PubSubConnectionFailed));

		// Both publishes fail because there is no connection, but only one send-result event is
		// posted. It carries result "-99" and the user name lowercased, so "Ann" becomes "ann".
		conn.publish("news/sports", "hello");
		conn.publish("news/sports", "again");
		MessageEvent result = posted.get(2);
		assertTrue(result.matches(MessageEventConstants.PubSubMessageSendResult));
		assertEquals("-99", result.getProperty("result"));
		assertEquals("ann", result.getProperty("user"));
		assertEquals(3, posted.size(), "only the first failed publish is reported");

		// Calls the arrival callback directly, as the client would when a message arrives. The
		// event code is the received code plus "/" plus the topic, and the payload is decoded as
		// UTF-8 text.
		conn.publishArrived("news/sports", new MqttPayload("score".getBytes("UTF-8"), 0), (byte) 0, false, 0);
		MessageEvent received = posted.get(3);
		assertEquals(MessageEventConstants.PubSubMessageReceived.getCode() + "/news/sports", received.getMessageEventCodeString());
		assertEquals("score", received.getProperty("message"));
	}

	/** With processing enabled in the plug-in's configuration, a subscribe request opens a connection. */
	@Test
	void subscribeRequestWithProcessingEnabled() throws Exception {
		final List<MessageEvent> posted = new CopyOnWriteArrayList<MessageEvent>();
		new EventBrokerHandler() {
			public void postMessageEvent(MessageEvent event) {
				posted.add(event);
			}
		};
		EventBrokerPlugin plugin = new EventBrokerPlugin() {
			public String getProperty(String name) {
				// Only disableProcessing is answered, with "false". Every other property reads as
				// null.
				return "disableProcessing".equals(name) ? "false" : null;
			}
		};
		// The plug-in reads its configuration here, so this call has to come before the request is
		// handled.
		plugin.initialize();
		MessageEvent request = new MessageEvent(MessageEventConstants.PubSubSubscribeRequest);
		request.setProperty("connectionID", "disthub://127.0.0.1:1");
		request.setProperty("user", "Ann");
		request.setProperty("topic", "news/sports");
		plugin.handleMessageEvent(request);
		for (int i = 0; i < 50 && posted.stream().noneMatch(e -> "127.0.0.1:1".equals(e.getProperty("connectionID"))); i++)
			Thread.sleep(100);
		assertTrue(posted.stream().anyMatch(e -> "127.0.0.1:1".equals(e.getProperty("connectionID"))
				&& e.matches(MessageEventConstants.PubSubConnectionConnecting)));
	}

	/** With a broker running and a login token, one connection's publication reaches another's subscription. */
	@Test
	void publicationReachesSubscriberThroughBroker() throws Exception {
		final List<MessageEvent> posted = new CopyOnWriteArrayList<MessageEvent>();
		new EventBrokerHandler() {
			public void postMessageEvent(MessageEvent event) {
				posted.add(event);
			}
		};
		int port;
		// Binding port 0 picks a free port, and closing the socket releases it so the broker can
		// bind it.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		MicroBrokerFactory factory = new MicroBrokerFactory();
		BrokerDefinition def = factory.createBrokerDefinition("test");
		def.setPort(port);
		LocalBroker broker = factory.create(def);
		broker.start();
		Map props = new HashMap();
		// The login token is set globally through HTTPUtils, and the finally block clears it so
		// later tests do not see it.
		props.put(HTTPConnectivityConstants.SAMETIME_TOKEN, "tok");
		HTTPUtils.setConnectionProperties(props);
		try {
			EventBrokerPlugin plugin = new EventBrokerPlugin();
			Map topics = new HashMap();
			topics.put("shotgun/poll/Sales", null);
			// The topic's value stays null until the connection subscribes, then becomes the topic
			// name itself. The loop below waits up to 10 s for that change.
			new EventBrokerConnectionInstance(plugin, "disthub://127.0.0.1:" + port, "ann", null, null, topics);
			for (int i = 0; i < 100 && !"shotgun/poll/Sales".equals(topics.get("shotgun/poll/Sales")); i++)
				Thread.sleep(100);
			assertEquals("shotgun/poll/Sales", topics.get("shotgun/poll/Sales"), "subscribed once connected");

			// Each entry maps a topic to a message that is published once bob's connection is up.
			java.util.Hashtable pending = new java.util.Hashtable();
			pending.put("shotgun/poll/Sales", "<poll/>");
			new EventBrokerConnectionInstance(plugin, "disthub://127.0.0.1:" + port, "bob", null, null, pending);
			MessageEvent received = null;
			// Scans all posted events for the received code for this topic, for up to 100 × 100 ms
			// = 10 s.
			for (int i = 0; i < 100 && received == null; i++) {
				for (MessageEvent e : posted)
					if (e.getMessageEventCodeString().equals(MessageEventConstants.PubSubMessageReceived.getCode() + "/shotgun/poll/Sales"))
						received = e;
				Thread.sleep(100);
			}
			assertNotNull(received, "the pending publication arrives");
			assertEquals("<poll/>", received.getProperty("message"));
		} finally {
			HTTPUtils.setConnectionProperties(new HashMap());
			broker.stop(true);
		}
	}

	/** Keys come from the server; data encrypted with one decrypts, tampered data is refused. */
	@Test
	void encryptAndDecryptWithServerKey() throws Exception {
		// A fixed 16-byte key is served to the client.
		final byte[] key = new byte[16];
		for (int i = 0; i < key.length; i++)
			key[i] = (byte) i;
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Every request under /keys/chatroom/ gets the same body: the key in Base64 on its own
		// line between <key> lines.
		server.createContext("/keys/chatroom/", exchange -> {
			byte[] body = ("<key>\n" + Base64.getEncoder().encodeToString(key) + "\n</key>\n").getBytes("ASCII");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		try {
			Map props = new HashMap();
			props.put(HTTPConnectivityConstants.SERVER_NAME, "127.0.0.1");
			// Points HTTPUtils at the local server, so ChatEncryptionInfo fetches its key from
			// there.
			props.put(HTTPConnectivityConstants.SERVER_PORT, String.valueOf(server.getAddress().getPort()));
			HTTPUtils.setConnectionProperties(props);
			ChatEncryptionInfo info = new ChatEncryptionInfo("community", "ann", "pw");
			EncryptedData enc = info.encrypt("secret".getBytes("UTF-8"));
			assertEquals("secret", new String(info.decrypt(enc), "UTF-8"));
			// The same data with "bad" as the second constructor argument must be refused with
			// EncryptionException rather than decrypted.
			assertThrows(EncryptionException.class, () -> info.decrypt(new EncryptedData(enc.getData(), "bad")));
		} finally {
			server.stop(0);
		}
	}
}
