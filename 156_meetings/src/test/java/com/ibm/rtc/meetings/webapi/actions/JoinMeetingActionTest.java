/*
 * Calls the join action's forward with a request stub whose every method returns null, so the
 * query string is null. It then checks the exact text written to the response.
 */
package com.ibm.rtc.meetings.webapi.actions;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Proxy;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.jupiter.api.Test;

/** The web API's meetingsjoin: a call without a query string is answered, not failed. */
class JoinMeetingActionTest {

	@Test
	void callWithoutQueryStringReportsNoJoin() throws Exception {
		StringWriter body = new StringWriter();
		PrintWriter writer = new PrintWriter(body);
		HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { HttpServletRequest.class }, (p, m, a) -> null);
		// Only getWriter is answered; that writer is backed by body, so whatever forward prints
		// lands there.
		HttpServletResponse response = (HttpServletResponse) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { HttpServletResponse.class }, (p, m, a) -> m.getName().equals("getWriter") ? writer : null);

		new JoinMeetingAction().forward(request, response);

		// A PrintWriter built on a Writer writes straight through to it, so body holds the output
		// without a flush.
		assertEquals("joinSucceeded=false", body.toString());
	}
}
