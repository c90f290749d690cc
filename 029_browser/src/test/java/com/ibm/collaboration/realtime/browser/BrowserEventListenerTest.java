/*
 * Tests for browser event listeners contributed to the browser plug-in's BrowserEventListener
 * point. Each test loads the plug-in's own plugin.xml from src/main/resources and a test
 * contribution into a fresh extension registry, so it must run from the module directory. The
 * first test starts the plug-in and checks the descriptor it reads: matching by event type and by
 * the target element or one of its ancestors, a property, and the listener class it creates. The
 * second test builds a descriptor straight from the configuration element and checks that the
 * extension's visibility, not the listener's own expression, decides a match, including on a
 * repeated match.
 */
package com.ibm.collaboration.realtime.browser;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.expressions.Expression;
import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.w3c.dom.Document;
import org.w3c.dom.events.Event;

/**
 * Browser event listeners contributed to the browser plug-in's point, as the plug-in loads them
 * when it starts: they match events by type and by the element (or an ancestor) the event hit.
 */
public class BrowserEventListenerTest
{
	/**
	 * The registry creates this class by name, so it must be public, static and have a no-argument
	 * constructor. The test checks only its type, and it handles nothing.
	 */
	public static class LinkListener extends BrowserListener
	{
		public void handleEvent(Event evt)
		{
		}
	}

	/**
	 * Sets an expression that never matches, so any match in the test must come from the
	 * extension's visibility element.
	 */
	public static class HidingListener extends BrowserListener
	{
		public HidingListener()
		{
			setExpression(Expression.FALSE);
		}

		public void handleEvent(Event evt)
		{
		}
	}

	/** Starts the plug-in as the framework would, with this registry. */
	static BrowserPlugin start(String contribution) throws Exception
	{
		Object token = new Object();
		final IExtensionRegistry registry = RegistryFactory.createRegistry(null, token, null);
		registry.addContribution(new FileInputStream("src/main/resources/plugin.xml"),
				ContributorFactorySimple.createContributor(BrowserPlugin.PLUGIN_ID), false, "browser", null, token);
		// The test contribution is added under its own contributor id, "test", next to the
		// plug-in's descriptor.
		registry.addContribution(new ByteArrayInputStream(contribution.getBytes(StandardCharsets.UTF_8)),
				ContributorFactorySimple.createContributor("test"), false, "test", null, token);
		// BrowserPlugin.start reads its descriptors from the default registry, so the registry
		// must be set before start is called.
		RegistryFactory.setDefaultRegistryProvider(() -> registry);
		final Bundle bundle = (Bundle) Proxy.newProxyInstance(Bundle.class.getClassLoader(), new Class[] { Bundle.class },
				(p, m, a) -> m.getName().equals("getSymbolicName") ? BrowserPlugin.PLUGIN_ID : null);
		BundleContext context = (BundleContext) Proxy.newProxyInstance(BundleContext.class.getClassLoader(),
				new Class[] { BundleContext.class }, (p, m, a) -> m.getName().equals("getBundle") ? bundle : null);
		BrowserPlugin plugin = new BrowserPlugin();
		plugin.start(context);
		return plugin;
	}

	@Test
	void listenersMatchByTypeAndTarget() throws Exception
	{
		BrowserPlugin plugin = start("<?xml version=\"1.0\"?><plugin>"
				+ "<extension point=\"com.ibm.collaboration.realtime.browser.BrowserEventListener\">"
				+ "<listener id=\"link\" label=\"Open link\" eventType=\"click\" target=\"a\" class=\""
				+ LinkListener.class.getName() + "\"><property name=\"menu\" value=\"nav\"/></listener>"
				+ "</extension></plugin>");
		// The plug-in's own plugin.xml adds no listener to this point, so the test contribution
		// gives exactly one descriptor.
		BrowserEventDescriptor[] descs = plugin.getEventDescriptors();
		assertEquals(1, descs.length);
		BrowserEventDescriptor link = descs[0];
		assertEquals("nav", link.getProperty("menu"));

		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		org.w3c.dom.Element a = doc.createElementNS(null, "a");
		org.w3c.dom.Element img = doc.createElementNS(null, "img");
		a.appendChild(img);
		org.w3c.dom.Element p = doc.createElementNS(null, "p");
		// an image inside a link is a link target; a paragraph or another event type is not
		assertTrue(link.matchesType("click", (org.w3c.dom.events.EventTarget) img, null));
		assertFalse(link.matchesType("click", (org.w3c.dom.events.EventTarget) p, null));
		assertFalse(link.matchesType("keydown", (org.w3c.dom.events.EventTarget) img, null));
		// With a null argument the descriptor still creates an instance of the class named in the
		// extension.
		assertTrue(link.getEventListener(null) instanceof LinkListener);
	}

	@Test
	void configuredVisibilityHoldsOnEveryMatch() throws Exception
	{
		Object token = new Object();
		IExtensionRegistry registry = RegistryFactory.createRegistry(null, token, null);
		registry.addContribution(new FileInputStream("src/main/resources/plugin.xml"),
				ContributorFactorySimple.createContributor(BrowserPlugin.PLUGIN_ID), false, "browser", null, token);
		String contribution = "<?xml version=\"1.0\"?><plugin>"
				+ "<extension point=\"com.ibm.collaboration.realtime.browser.BrowserEventListener\">"
				+ "<listener id=\"elements\" label=\"On elements\" eventType=\"click\" class=\""
				+ HidingListener.class.getName() + "\"><visibility><and/></visibility></listener>"
				+ "</extension></plugin>";
		registry.addContribution(new ByteArrayInputStream(contribution.getBytes(StandardCharsets.UTF_8)),
				ContributorFactorySimple.createContributor("test"), false, "test", null, token);
		// The descriptor is built without starting the plug-in, so only the configuration element
		// feeds it.
		BrowserEventDescriptor desc = new BrowserEventDescriptor(
				registry.getConfigurationElementsFor("com.ibm.collaboration.realtime.browser.BrowserEventListener")[0]);

		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		// A paragraph with no ancestors still matches, because the listener element gives no
		// target attribute.
		org.w3c.dom.events.EventTarget p = (org.w3c.dom.events.EventTarget) doc.createElementNS(null, "p");
		// the extension's visibility decides, not the expression the listener brings
		assertTrue(desc.matchesType("click", p, null));
		assertTrue(desc.matchesType("click", p, null), "second match of the same event");
		// Stopping with the creating token releases the registry.
		registry.stop(token);
	}
}
