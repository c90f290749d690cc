/*
 * Calls ChatServlet.doGet directly with two dynamic proxies: the request answers getParameter from
 * a map and returns null for every other method, and the response answers getWriter with a
 * PrintWriter over a StringWriter. The helper returns whatever the servlet wrote, trimmed, so each
 * assert compares the reply text alone.
 */
package com.ibm.collaboration.realtime.persistentchat.web;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.jupiter.api.Test;

class ChatServletTest {

	/** Chat box script: the callback name is written as a plain function name into the reply. */
	@Test
	void registerCallbackRepliesWithAFunctionName() throws Exception {
		assertEquals("dojo.cb_1({callbackpoll:\"5000\"});", registerCallback("dojo.cb_1"));
		// Parentheses in the name are dropped from the reply, leaving cb1.
		assertEquals("cb1({callbackpoll:\"5000\"});", registerCallback("cb(1)"));
	}

	private static String registerCallback(String callback) throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("action", "registerCallback");
		params.put("callbackParamName", callback);
		params.put("xulid", "w1");
		HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(ChatServletTest.class.getClassLoader(),
				new Class<?>[] { HttpServletRequest.class },
				(proxy, method, args) -> method.getName().equals("getParameter") ? params.get(args[0]) : null);
		StringWriter text = new StringWriter();
		PrintWriter writer = new PrintWriter(text);
		HttpServletResponse response = (HttpServletResponse) Proxy.newProxyInstance(ChatServletTest.class.getClassLoader(),
				new Class<?>[] { HttpServletResponse.class },
				(proxy, method, args) -> method.getName().equals("getWriter") ? writer : null);
		ChatServlet servlet = new ChatServlet();
		// domain checking is off, as the plug-in's preferences default it
		Field initialized = ChatServlet.class.getDeclaredField("domainCheckInitialized");
		// The field is private, so reflection must open it before setting it to true; doGet then
		// finds it already set.
		initialized.setAccessible(true);
		initialized.setBoolean(servlet, true);
		servlet.doGet(request, response);
		return text.toString().trim();
	}
}
