/*
 * Tests the DOM browser service as the browser plug-in picks it from its BrowserImplementor point.
 * The test loads the browser plug-in's descriptor, this module's descriptor and an "openlink"
 * listener claiming the mailto protocol into one registry. It makes that registry the default and
 * names the DOM browser class in a system property before starting the plug-in. A Browser wrapper
 * then has to load an http address while its changing listener sees the address decoded, and
 * refuse a mailto address without any location event or change of URL. Its title event must carry
 * the wrapper as its source.
 */
package com.ibm.collaboration.realtime.browser.xulrunner;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.w3c.dom.events.Event;

import com.ibm.collaboration.realtime.browser.Browser;
import com.ibm.collaboration.realtime.browser.BrowserListener;
import com.ibm.collaboration.realtime.browser.BrowserPlugin;
import com.ibm.collaboration.realtime.browser.LocationEvent;
import com.ibm.collaboration.realtime.browser.LocationListener;
import com.ibm.collaboration.realtime.browser.TitleEvent;
import com.ibm.rcp.dombrowser.browser.DOMBrowser;

/**
 * The DOM browser service as the browser plug-in picks it from its BrowserImplementor point: the
 * caller's listeners get the platform browser's events with the wrapper as their source, page
 * locations decoded, and links that an "openlink" listener takes by protocol are not followed.
 */
public class DomBrowserServiceTest
{
	/**
	 * Named by the test listener's class attribute; its presence with the mailto protocol is what
	 * makes mailto links go unfollowed, and its handler does nothing.
	 */
	public static class MailLinks extends BrowserListener
	{
		public void handleEvent(Event evt)
		{
		}
	}

	@Test
	void wrapperBrowserRunsOnTheDomService() throws Exception
	{
		Object token = new Object();
		final IExtensionRegistry registry = RegistryFactory.createRegistry(null, token, null);
		registry.addContribution(new FileInputStream("../029_browser/src/main/resources/plugin.xml"),
				ContributorFactorySimple.createContributor(BrowserPlugin.PLUGIN_ID), false, "browser", null, token);
		registry.addContribution(new FileInputStream("src/main/resources/plugin.xml"),
				ContributorFactorySimple.createContributor("com.ibm.collaboration.realtime.browser.xulrunner"), false, "xul", null, token);
		String links = "<?xml version=\"1.0\"?><plugin>"
				+ "<extension point=\"com.ibm.collaboration.realtime.browser.BrowserEventListener\">"
				+ "<listener id=\"mail\" eventType=\"openlink\" class=\"" + MailLinks.class.getName() + "\">"
				+ "<property name=\"protocols\" value=\"mailto\"/></listener></extension></plugin>";
		registry.addContribution(new ByteArrayInputStream(links.getBytes(StandardCharsets.UTF_8)),
				ContributorFactorySimple.createContributor("test"), false, "test", null, token);
		RegistryFactory.setDefaultRegistryProvider(() -> registry);
		// The system property stays set for the rest of the JVM and must be set before
		// plugin.start reads it.
		System.setProperty(BrowserPlugin.PROPERTY_BROWSER_SERVICE, DOMBrowser.class.getName());
		final Bundle bundle = (Bundle) Proxy.newProxyInstance(Bundle.class.getClassLoader(), new Class[] { Bundle.class },
				(p, m, a) -> m.getName().equals("getSymbolicName") ? BrowserPlugin.PLUGIN_ID : null);
		BundleContext context = (BundleContext) Proxy.newProxyInstance(BundleContext.class.getClassLoader(),
				new Class[] { BundleContext.class }, (p, m, a) -> m.getName().equals("getBundle") ? bundle : null);
		BrowserPlugin plugin = new BrowserPlugin();
		plugin.start(context);
		assertTrue(plugin.getDefaultBrowserService() instanceof BrowserService);

		Shell shell = new Shell(Display.getDefault());
		try
		{
			Browser browser = new Browser(shell, SWT.NONE);
			// The wrapper holds the implementation named by the system property.
			assertTrue(browser.getRealBrowser() instanceof DOMBrowser);
			final List<String> changing = new ArrayList<String>();
			browser.addLocationListener(new LocationListener()
			{
				public void changing(LocationEvent event)
				{
					changing.add(event.location);
				}

				public void changed(LocationEvent event)
				{
				}
			});
			final List<TitleEvent> titles = new ArrayList<TitleEvent>();
			browser.addTitleListener(titles::add);

			assertTrue(browser.setUrl("http://localhost/a%20b"));
			// The changing listener gets the location decoded, so %20 arrives as a space.
			assertEquals("[http://localhost/a b]", changing.toString());
			// A mailto address is claimed by the openlink listener, so setUrl returns false and
			// the page does not navigate.
			assertFalse(browser.setUrl("mailto:someone@localhost"));
			assertEquals(1, changing.size());
			// getUrl still returns the last address followed, in its encoded form.
			assertEquals("http://localhost/a%20b", browser.getUrl());

			browser.setText("<html><head><title>Hello</title></head></html>");
			// No event loop runs here, so the title event must already have been delivered when
			// setText returns.
			assertEquals("Hello", titles.get(0).title);
			assertSame(browser, titles.get(0).getSource());
		}
		finally
		{
			shell.dispose();
		}
	}
}
