/*
 * Checks that fetching a server's place list with the proxy switched on but its port left empty
 * still sends exactly one request to that server.
 */
package com.ibm.collaboration.realtime.instant.team.settings;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

import com.ibm.collaboration.realtime.instant.team.Activator;
import com.sun.net.httpserver.HttpServer;

/** The team sessions of a server are fetched over HTTP, through the proxy settings. */
class ITCSettingsTest {

	@Test
	void proxyEnabledWithoutAPortStillFetchesFromTheServer() throws Exception {
		AtomicInteger requests = new AtomicInteger();
		// Port 0 lets the system pick a free loopback port; the handler counts each request and
		// answers with an empty places document.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			requests.incrementAndGet();
			byte[] body = "<places/>".getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		try {
			// the shipped defaults with the proxy switched on; its port is left empty
			Activator activator = new Activator();
			TeamSessionsResources resources = new TeamSessionsResources();
			resources.loadResources();
			resources.ENABLE_PROXY = "true";
			// The adjusted resources go into the activator's private field, where the settings
			// under test look them up.
			Field f = Activator.class.getDeclaredField("resources");
			f.setAccessible(true);
			f.set(activator, resources);
			activator.getITCSettings().fetchServerPlaces("http://127.0.0.1:" + server.getAddress().getPort() + "/its/places.xml",
					"", "", true, "c1");
			assertEquals(1, requests.get());
		} finally {
			// Stopping with no delay frees the port even when the fetch throws.
			server.stop(0);
		}
	}
}
