/*
 * Starts a loopback HTTP server that plays a meeting server and connects a client as a user whose
 * id holds a space. It checks that a policy fetch notifies the registered listener and fills the
 * shared policy cache.
 */
package com.ibm.rtc.meetings.policy.impl;

import static org.junit.jupiter.api.Assertions.*;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.ibm.rtc.meetings.policy.IPolicyListener;
import com.ibm.rtc.meetings.policy.Policy;
import com.ibm.rtc.meetings.policy.PolicyCache;
import com.ibm.rtccore.connection.HttpClientManager;
import com.ibm.rtccore.notificationcenter.NotificationCenter;
import com.ibm.rtccore.util.DefaultCommandDispatcher;
import com.sun.net.httpserver.HttpServer;

/**
 * The user's meeting policy fetched from a meeting server on loopback, cached and handed to
 * listeners.
 */
public class HttpRtcPolicyServiceTest {

	static HttpServer server;
	static String url;

	@BeforeAll
	static void start() throws Exception {
		// Port 0 lets the system pick a free port; url is built from the real port after start.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/stmeetings/", exchange -> {
			String path = exchange.getRequestURI().toString();
			// The configuration path answers with a passwords setting. A policy request whose URL
			// carries the user id alice a, its space encoded as %20, gets two policies, ms.21
			// false and ms.7 20. Any other request gets an empty object.
			String body = path.startsWith("/stmeetings/configuration")
					? "{\"meetingroomcenter.passwords\":\"0\"}"
					: path.contains("userId=alice%20a") ? "{\"ms.21\":{\"type\":\"boolean\",\"value\":false},\"ms.7\":{\"type\":\"integer\",\"value\":20}}"
					: "{}";
			// The length sent must be the byte count, not the character count.
			byte[] bytes = body.getBytes("UTF-8");
			exchange.sendResponseHeaders(200, bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@AfterAll
	static void stop() {
		server.stop(0);
	}

	@Test
	void fetchesPolicyAndTellsListeners() {
		HttpClientManager client = new HttpClientManager(new DefaultCommandDispatcher("r"), new DefaultCommandDispatcher("u"),
				NotificationCenter.getNotificationCenter("policy-test"));
		client.connect(url, "alice a", "secret", "/stmeetings");
		HttpRtcPolicyService service = new HttpRtcPolicyService();
		List<Map> received = new ArrayList<Map>();
		service.addPolicyListener(url, "alice a", new IPolicyListener() {
			public void policiesAvailable(String serverUrl, Map policies) {
				received.add(policies);
			}

			public void policyQueryFailed(String serverUrl) {
				fail("query failed");
			}
		});

		service.getUserPolicy(client, true, "alice a", false);

		assertEquals(1, received.size());
		assertEquals("false", ((Policy) received.get(0).get("ms.21")).getValue());
		assertEquals("20", PolicyCache.getPolicyCache().getPolicyById(url, "alice a", "ms.7").getValue());
		// ms.10 is not in the server's answer, yet the cache holds it as false.
		assertEquals("false", PolicyCache.getPolicyCache().getPolicyById(url, "alice a", "ms.10").getValue());

		// A blank answer notifies no listener.
		service.getUserPolicy(client, true, "bob", false);
		// Bob's request matches neither server rule and gets {}.
		assertEquals(1, received.size());
	}
}
