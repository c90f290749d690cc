/*
 * Points a PerformanceAnalyzer at a local port that nothing listens on, and expects its listener
 * to report a failed check within 30 seconds.
 */
package com.ibm.rtc.meetings.core.performance;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ibm.rtc.meetings.core.Session;
import com.ibm.rtccore.connection.HttpClientManager;

import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.util.Properties;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * The room's performance check measures the meeting server's answer time; a server that answers
 * none of the samples is a failed check.
 */
class PerformanceAnalyzerTest {

	@Test
	void unreachableServerIsReportedAsAFailedCheck() throws Exception {
		int port;
		// Binding and then closing a ServerSocket leaves a port that is free, so connections to it
		// are refused.
		try (ServerSocket closed = new ServerSocket(0)) {
			port = closed.getLocalPort();
		}
		final String host = "http://127.0.0.1:" + port;
		final HttpClientManager client = new HttpClientManager(null, null, null);
		// The proxy Session supplies the client, empty version properties and the host URL, and
		// returns null for every other method.
		Session session = (Session) Proxy.newProxyInstance(Session.class.getClassLoader(), new Class<?>[] { Session.class },
				(proxy, method, args) -> method.getName().equals("getHttpClientManager") ? client
						: method.getName().equals("getServerVersionProperties") ? new Properties()
						: method.getName().equals("getHostURL") ? host : null);
		// offer never blocks, so either callback can report. If nothing arrives, poll gives null
		// after 30 s and the assertion fails.
		final BlockingQueue<String> outcome = new ArrayBlockingQueue<String>(2);
		new PerformanceAnalyzer(session).executePerformanceCheck(new PerformanceResultsListener() {
			public void resultQuerySuccessful(PerformanceResults results) {
				outcome.offer("success");
			}

			public void resultQueryFailed() {
				outcome.offer("failed");
			}
		});
		assertEquals("failed", outcome.poll(30, TimeUnit.SECONDS));
	}
}
