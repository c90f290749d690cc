/*
 * Exercises the web API outside the workbench. It builds registries, servlet requests and
 * responses, and Sametime services from java.lang.reflect.Proxy stubs, then drives WebApiFunction,
 * ResponseWriter, AwarenessServlet and UserNameResolver directly. The forward helper sends a path
 * and an optional number to a new AwarenessServlet, returns the status the servlet set and
 * collects the body in a StringWriter.
 */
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

import com.ibm.collaboration.realtime.contacts.search.DirectoryService;
import com.ibm.collaboration.realtime.contacts.search.DirectoryServiceFactory;
import com.ibm.collaboration.realtime.contacts.search.Lookup;
import com.ibm.collaboration.realtime.contacts.search.LookupEvent;
import com.ibm.collaboration.realtime.contacts.search.LookupListener;
import com.ibm.collaboration.realtime.im.community.Community;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityServiceInternal;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;
import com.ibm.collaboration.realtime.webapi.awareness.servlet.AwarenessServlet;
import com.ibm.collaboration.realtime.webapi.servlet.ErrorResponse;
import com.ibm.collaboration.realtime.webapi.servlet.ResponseWriter;
import com.ibm.collaboration.realtime.webapi.util.UserNameResolver;

/**
 * The web API's functions as the part contributes them to its own extension point, and the JSON
 * responses its servlets send back.
 */
public class WebApiFunctionTest {

	@Test
	void contributedFunctionForwardsToAwarenessServlet() throws Exception {
		Object token = new Object();
		// The registry accepts contributions only with its master token, so the same object is
		// passed to addContribution below.
		IExtensionRegistry registry = RegistryFactory.createRegistry(null, token, null);
		// The plugin.xml path is relative to the working directory, so the test must run from the
		// part's project folder.
		registry.addContribution(new FileInputStream("src/main/resources/plugin.xml"),
				ContributorFactorySimple.createContributor(Activator.PLUGIN_ID), false, "webapi", null, token);
		IConfigurationElement status = null;
		for (IConfigurationElement e : registry.getConfigurationElementsFor(Activator.PLUGIN_ID, "function"))
			if ("status".equals(e.getAttribute("path")))
				status = e;
		assertNotNull(status);

		// Rebuilds the function as the extension reader would: the requestForwarder child becomes
		// its forwarder, and each child of usage becomes a parameter, with a missing isPathInfo
		// read as false by Boolean.valueOf.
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
		// A second call returns the same instance, so the forwarder is created once and kept.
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
		// One-element arrays let the proxy lambdas record values the test reads afterwards.
		int[] status = new int[1];
		// Only getParameter answers, from the map; every other request method returns null.
		HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { HttpServletRequest.class }, (p, m, a) -> "getParameter".equals(m.getName()) ? params.get(a[0]) : null);
		HttpServletResponse response = (HttpServletResponse) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { HttpServletResponse.class }, (p, m, a) -> {
					if ("setStatus".equals(m.getName()))
						status[0] = (Integer) a[0];
					return "getWriter".equals(m.getName()) ? writer : null;
				});
		// With jsonp set to cb, the status is 404 and the body is cb({...}); with the error text
		// under the error key.
		ResponseWriter.write(request, response, new ErrorResponse(404, "no such user"));
		assertEquals(404, status[0]);
		assertTrue(out.toString().startsWith("cb({"));
		assertTrue(out.toString().contains("\"error\":\"no such user\""));
		assertTrue(out.toString().endsWith("});"));
	}

	@Test
	void statusWithoutAUserIsRefused() throws Exception {
		StringWriter out = new StringWriter();
		// A path with no user id after /status gives 500.
		assertEquals(500, forward("/status", out));
		assertTrue(out.toString().contains("No userId found"), out.toString());
	}

	@Test
	void callToAnUnknownPersonIsRefusedNamingTheId() throws Exception {
		// a signed-in community whose directory finds no one, on the core part's service hub
		Object token = new Object();
		IExtensionRegistry registry = RegistryFactory.createRegistry(null, token, null);
		// Loads the core part's plugin.xml from the sibling project so the code under test finds
		// its extensions.
		registry.addContribution(new FileInputStream("../011_realtime/src/main/resources/plugin.xml"),
				ContributorFactorySimple.createContributor("com.ibm.collaboration.realtime.core"), false, "core", null, token);
		// Code under test that asks RegistryFactory for the default registry now gets this one.
		RegistryFactory.setDefaultRegistryProvider(() -> registry);
		// Each stub answers null to every call except getDefaultCommunityInternal, which returns a
		// CommunityInternal stub that itself answers null throughout.
		ServiceHub.registerService(CommunityServiceInternal.SERVICE_TYPE, Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { CommunityServiceInternal.class }, (p, m, a) -> "getDefaultCommunityInternal".equals(m.getName())
						? Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { CommunityInternal.class }, (p2, m2, a2) -> null)
						: null));
		// Both call paths must fail with 500 and name the unknown id in the message.
		for (String path : new String[] { "/call/nosuchuser", "/voicecall/nosuchuser" }) {
			StringWriter out = new StringWriter();
			assertEquals(500, forward(path, out));
			assertTrue(out.toString().contains("Unable to find person = nosuchuser"), out.toString());
		}
	}

	@Test
	void statusWithOnlyANumberIsRefused() throws Exception {
		StringWriter out = new StringWriter();
		// A phone number without a user id is still refused.
		assertEquals(500, forward("/status", "555-0100", out));
		assertTrue(out.toString().contains("No userId found"), out.toString());
	}

	@Test
	void nameTheDirectoryDoesNotFindIsLookedUpAgain() throws Exception {
		int[] lookups = new int[1];
		LookupListener[] listener = new LookupListener[1];
		// The stub keeps the listener from addLookupListener and answers each lookup at once, in
		// the same thread, with an event of code 2 carrying the queried name; it relies on the
		// listener being added before lookup is called.
		Lookup lookup = (Lookup) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { Lookup.class }, (p, m, a) -> {
			if ("addLookupListener".equals(m.getName()))
				listener[0] = (LookupListener) a[0];
			else if ("lookup".equals(m.getName())) {
				lookups[0]++;
				listener[0].handleLookupEvent(new LookupEvent(p, 2, new String[] { (String) a[0] }));
			}
			return null;
		});
		// getService, getDirectoryService and createUserLookup chain the community to the lookup
		// stub; other calls return null.
		Object directory = Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { DirectoryService.class },
				(p, m, a) -> "createUserLookup".equals(m.getName()) ? lookup : null);
		Object factory = Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { DirectoryServiceFactory.class },
				(p, m, a) -> "getDirectoryService".equals(m.getName()) ? directory : null);
		Community community = (Community) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { Community.class },
				(p, m, a) -> "getService".equals(m.getName()) ? factory : null);
		assertNull(UserNameResolver.getLiveName("nosuchuser", community, false));
		assertNull(UserNameResolver.getLiveName("nosuchuser", community, false));
		// Two calls mean two lookups: a name the directory did not find is not remembered as
		// missing.
		assertEquals(2, lookups[0]);
	}

	private int forward(String pathInfo, StringWriter out) throws Exception {
		return forward(pathInfo, null, out);
	}

	/** Forwards a request for the path (and number) to the awareness servlet; returns the response's status. */
	private int forward(String pathInfo, String number, StringWriter out) throws Exception {
		PrintWriter writer = new PrintWriter(out);
		int[] status = new int[1];
		// The request answers getPathInfo and getParameter("number"); all else is null.
		HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { HttpServletRequest.class }, (p, m, a) -> "getPathInfo".equals(m.getName()) ? pathInfo
						: "getParameter".equals(m.getName()) && "number".equals(a[0]) ? number : null);
		HttpServletResponse response = (HttpServletResponse) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { HttpServletResponse.class }, (p, m, a) -> {
					if ("setStatus".equals(m.getName()))
						status[0] = (Integer) a[0];
					return "getWriter".equals(m.getName()) ? writer : null;
				});
		new AwarenessServlet().forward(request, response);
		// Stays 0 if the servlet never calls setStatus.
		return status[0];
	}
}
