/*
 * Starts a local HTTP server with two pages and points the feedback client at them through system
 * properties. One page shows the verification number, and the other stores the posted body and
 * answers with the current reply text. The test sends feedback, checks the encoded form fields in
 * what was posted, and then makes the reply an error to see send fail.
 */
package com.ibm.esupport.customer.feedback.core;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import com.sun.net.httpserver.HttpServer;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Job: post a rating and comments to the feedback service, here a web server on this machine.
 */
public class CustomerFeedbackTest {

	static HttpServer server;
	/**
	 * Written by the server's handler thread and read by the test thread, so it is volatile.
	 */
	static volatile String posted;
	static volatile String reply = "Thank you for taking the time";

	@BeforeAll
	static void startSite() throws Exception {
		// Port 0 lets the system pick a free port, which is read back below to build the URLs.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// The number in this page is expected to come back in the post as the sec parameter.
		server.createContext("/docview", ex -> answer(ex, "<p>Verification number: 48213</p>"));
		server.createContext("/docfb", ex -> {
			try (InputStream in = ex.getRequestBody()) {
				posted = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
			answer(ex, reply);
		});
		server.start();
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		System.setProperty("isa.feedback.url_host", base + "/docfb");
		System.setProperty("isa.feedback.url_technote", base + "/docview");
	}

	static void answer(com.sun.net.httpserver.HttpExchange ex, String body) throws java.io.IOException {
		byte[] b = body.getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(200, b.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(b);
		}
	}

	@AfterAll
	static void stopSite() {
		server.stop(0);
	}

	@Test
	void feedbackIsPostedWithTheVerificationNumberAndEncodedText() throws Exception {
		CustomerFeedback feedback = new CustomerFeedback();
		feedback.setSelection("Log Analyzer");
		feedback.setRating(CustomerFeedbackConstants.RATINGS_4);
		feedback.setComments("fast & useful");
		feedback.send();
		// Form encoding is expected: a space becomes '+' and '&' becomes %26, so the user's "&"
		// cannot split a parameter.
		assertTrue(posted.contains("&sec=48213&"));
		assertTrue(posted.contains("Log+Analyzer Feedback Body"));
		assertTrue(posted.contains("Comments: fast+%26+useful"));

		// A reply without the thank-you text must make send throw IOException. The old text is
		// restored afterwards.
		reply = "error";
		assertThrows(java.io.IOException.class, feedback::send);
		reply = "Thank you for taking the time";
	}
}
