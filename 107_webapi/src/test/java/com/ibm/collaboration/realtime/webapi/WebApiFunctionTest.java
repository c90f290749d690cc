package com.ibm.collaboration.realtime.webapi;

import static org.junit.jupiter.api.Assertions.*;

import java.io.FileInputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.junit.jupiter.api.Test;

import com.ibm.collaboration.realtime.webapi.awareness.servlet.AwarenessServlet;
import com.ibm.collaboration.realtime.webapi.servlet.ErrorResponse;
import com.ibm.collaboration.realtime.webapi.servlet.ResponseWriter;

/**
 * The web API's functions as the part contributes them to its own extension point, and the JSON
 * responses its servlets send back.
 */
public class WebApiFunctionTest {

	@Test
	void contributedFunctionForwardsToAwarenessServlet() throws Exception {
		Object token = new Object();
		IExtensionRegistry registry = RegistryFactory.createRegistry(null, token, null);
		registry.addContribution(new FileInputStream("src/main/resources/plugin.xml"),
				ContributorFactorySimple.createContributor(Activator.PLUGIN_ID), false, "webapi", null, token);
		IConfigurationElement status = null;
		for (IConfigurationElement e : registry.getConfigurationElementsFor(Activator.PLUGIN_ID, "function"))
			if ("status".equals(e.getAttribute("path")))
				status = e;
		assertNotNull(status);

		WebApiFunction function = new WebApiFunction(Activator.PLUGIN_ID, status.getAttribute("id"), status.getAttribute("path"));
		for (IConfigurationElement child : status.getChildren()) {
			if ("requestForwarder".equals(child.getName()))
				function.setRequestForwarderElement(child);
			else if ("usage".equals(child.getName()))
				for (IConfigurationElement p : child.getChildren())
					function.addParameter(p.getAttribute("name"), p.getAttribute("description"), Boolean.valueOf(p.getAttribute("isPathInfo")));
		}
		RequestForwarder forwarder = function.getRequestForwarder();
		assertTrue(forwarder instanceof AwarenessServlet);
		assertSame(forwarder, function.getRequestForwarder());
		assertTrue(function.getParameters()[0].isPathInfo);
		assertNull(function.getMessageEvent());
	}

	@Test
	void errorIsWrappedInJsonpCallback() throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("jsonp", "cb");
		StringWriter out = new StringWriter();
		PrintWriter writer = new PrintWriter(out);
		int[] status = new int[1];
		HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { HttpServletRequest.class }, (p, m, a) -> "getParameter".equals(m.getName()) ? params.get(a[0]) : null);
		HttpServletResponse response = (HttpServletResponse) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { HttpServletResponse.class }, (p, m, a) -> {
					if ("setStatus".equals(m.getName()))
						status[0] = (Integer) a[0];
					return "getWriter".equals(m.getName()) ? writer : null;
				});
		ResponseWriter.write(request, response, new ErrorResponse(404, "no such user"));
		assertEquals(404, status[0]);
		assertTrue(out.toString().startsWith("cb({"));
		assertTrue(out.toString().contains("\"error\":\"no such user\""));
		assertTrue(out.toString().endsWith("});"));
	}

	@Test
	void statusWithoutAUserIsRefused() throws Exception {
		StringWriter out = new StringWriter();
		PrintWriter writer = new PrintWriter(out);
		int[] status = new int[1];
		HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { HttpServletRequest.class }, (p, m, a) -> "getPathInfo".equals(m.getName()) ? "/status" : null);
		HttpServletResponse response = (HttpServletResponse) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { HttpServletResponse.class }, (p, m, a) -> {
					if ("setStatus".equals(m.getName()))
						status[0] = (Integer) a[0];
					return "getWriter".equals(m.getName()) ? writer : null;
				});
		new AwarenessServlet().forward(request, response);
		assertEquals(500, status[0]);
		assertTrue(out.toString().contains("No userId found"), out.toString());
	}
}
