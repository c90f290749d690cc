package com.ibm.collaboration.realtime.bcs.application.skilltap;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ibm.rtc.web.utils.HTTPConnectivityConstants;
import com.ibm.rtc.web.utils.HTTPUtils;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

public class SkillTapTest {

	/** The proxy asks the advanced server (here on loopback) for its release, with the login token. */
	@Test
	public void serverVersionIsReadFromTheAdvancedServer() throws Exception {
		final String[] cookie = new String[1];
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			cookie[0] = exchange.getRequestHeaders().getFirst("Cookie");
			byte[] body = (exchange.getRequestURI().getQuery().equals("action=version")
					? "{\"content\":[{\"release\":8.5}]}" : "{}").getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		try {
			Map<String, Object> props = new HashMap<String, Object>();
			props.put(HTTPConnectivityConstants.SERVER_NAME, server.getAddress().getHostString());
			props.put(HTTPConnectivityConstants.SERVER_PORT, String.valueOf(server.getAddress().getPort()));
			props.put(HTTPConnectivityConstants.SAMETIME_TOKEN, "tok");
			HTTPUtils.setConnectionProperties(props);
			assertEquals(8.5, SkillTapAccessProxy.getServerVersion().doubleValue());
			assertEquals("LtpaToken=tok", cookie[0]);

			server.removeContext("/");
			assertEquals(0.0, SkillTapAccessProxy.getServerVersion().doubleValue());
		} finally {
			server.stop(0);
		}
	}
}
