/*
 * Checks the client stub against a small in-process HTTP server. The server records the request
 * body that the stub sends for getLocation and answers with a fixed SOAP envelope. The test then
 * checks both the request's content and the fields that the stub parsed from the answer.
 */
package com.ibm.collaboration.realtime.location.nls;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.collaboration.realtime.location.soap.objects.GetLocationRequest;
import com.ibm.collaboration.realtime.location.soap.objects.GetLocationResponse;
import com.ibm.collaboration.realtime.locationawareness.NetLocation;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/** My network location goes to the location server and its answer comes back as objects. */
public class NLSSoapBindingStubTest {

	/**
	 * A canned RPC-encoded SOAP response whose getLocationReturn holds three string fields, which
	 * the asserts at the end expect to find in the response object.
	 */
	private static final String ANSWER = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
			+ "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\""
			+ " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">"
			+ "<soapenv:Body><ns1:getLocationResponse soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\""
			+ " xmlns:ns1=\"urn:NLS5\"><getLocationReturn xsi:type=\"ns1:GetLocationResponse\">"
			+ "<personalLocation xsi:type=\"xsd:string\">Desk 4</personalLocation>"
			+ "<sharedCity xsi:type=\"xsd:string\">Austin</sharedCity>"
			+ "<sharedPostalCode xsi:type=\"xsd:string\">78758</sharedPostalCode>"
			+ "</getLocationReturn></ns1:getLocationResponse></soapenv:Body></soapenv:Envelope>";

	@Test
	public void getLocationIsSentAndAnswered() throws Exception {
		// A one-element array because the handler lambda can only capture effectively final
		// variables; the handler fills it before sending its response, so it is set by the time
		// getLocation returns.
		final String[] received = new String[1];
		// Port 0 lets the system pick a free loopback port, which is read back when the URL is
		// built.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/NLS5/services/NLS5", exchange -> {
			InputStream in = exchange.getRequestBody();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			in.transferTo(buf);
			received[0] = buf.toString(StandardCharsets.UTF_8);
			byte[] body = ANSWER.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
			// Sending the exact body length makes the response fixed-length, and closing the body
			// stream below completes the exchange.
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		try {
			URL url = new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/NLS5/services/NLS5");
			GetLocationRequest request = new GetLocationRequest();
			request.setUserID("alice");
			request.setNetLocation(new NetLocation("10.1.2.7", "10.1.2.0", "255.255.255.0", "00:1a:2b:3c:4d:5e"));

			GetLocationResponse response = new NLSSoapBindingStub(url, null).getLocation(request);

			// Only the operation name, the user ID and the subnet are checked in the raw request,
			// as element text such as >alice<.
			assertTrue(received[0].contains("getLocation"), received[0]);
			assertTrue(received[0].contains(">alice<") && received[0].contains(">10.1.2.0<"), received[0]);
			assertEquals("Desk 4", response.getPersonalLocation());
			assertEquals("Austin", response.getSharedCity());
			assertEquals("78758", response.getSharedPostalCode());
		} finally {
			server.stop(0);
		}
	}
}
