package com.ibm.collaboration.realtime.browser.swt;

import static org.junit.jupiter.api.Assertions.*;

import java.io.FileInputStream;
import java.lang.reflect.Proxy;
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

import com.ibm.collaboration.realtime.browser.Browser;
import com.ibm.collaboration.realtime.browser.BrowserPlugin;
import com.ibm.collaboration.realtime.browser.TitleEvent;

/**
 * The SWT browser service as the browser plug-in picks it from its BrowserImplementor point and
 * the Browser wrapper uses it: events of the SWT widget reach the caller's listeners with the
 * wrapper as their source. Rendering needs the system's browser engine; without it the failure is
 * reported through the browser check.
 */
public class SwtBrowserServiceTest
{
	@Test
	void wrapperBrowserRunsOnTheSwtService() throws Exception
	{
		Object token = new Object();
		final IExtensionRegistry registry = RegistryFactory.createRegistry(null, token, null);
		registry.addContribution(new FileInputStream("../029_browser/src/main/resources/plugin.xml"),
				ContributorFactorySimple.createContributor(BrowserPlugin.PLUGIN_ID), false, "browser", null, token);
		registry.addContribution(new FileInputStream("src/main/resources/plugin.xml"),
				ContributorFactorySimple.createContributor(Plugin.PLUGIN_ID), false, "swt", null, token);
		RegistryFactory.setDefaultRegistryProvider(() -> registry);
		System.setProperty(BrowserPlugin.PROPERTY_BROWSER_SERVICE, "org.eclipse.swt.browser.Browser");
		final Bundle bundle = (Bundle) Proxy.newProxyInstance(Bundle.class.getClassLoader(), new Class[] { Bundle.class },
				(p, m, a) -> m.getName().equals("getSymbolicName") ? BrowserPlugin.PLUGIN_ID : null);
		BundleContext context = (BundleContext) Proxy.newProxyInstance(BundleContext.class.getClassLoader(),
				new Class[] { BundleContext.class }, (p, m, a) -> m.getName().equals("getBundle") ? bundle : null);
		BrowserPlugin plugin = new BrowserPlugin();
		plugin.start(context);
		assertTrue(plugin.getDefaultBrowserService() instanceof BrowserService);

		Display display = Display.getDefault();
		Shell shell = new Shell(display);
		try
		{
			Browser browser = new Browser(shell, SWT.NONE);
			assertEquals(org.eclipse.swt.browser.Browser.class, Browser.getRealBrowserClass());
			if (!Browser.checkBrowserWidget(display))
			{
				// no browser engine on this machine
				assertNotNull(Browser.getCheckBrowserWidgetException());
				assertNull(browser.getRealBrowser());
				return;
			}
			final List<TitleEvent> titles = new ArrayList<TitleEvent>();
			browser.addTitleListener(titles::add);
			assertTrue(browser.setText("<html><head><title>Hello</title></head><body>hi</body></html>"));
			long end = System.currentTimeMillis() + 10000;
			while (titles.isEmpty() && System.currentTimeMillis() < end)
				if (!display.readAndDispatch())
					Thread.sleep(20);
			assertFalse(titles.isEmpty());
			assertSame(browser, titles.get(0).getSource());
			assertEquals(1, browser.getTitleListeners().length);

			// a page asks for a new window: SWT gets the browser that the caller's listener supplies
			final Browser popup = new Browser(shell, SWT.NONE);
			org.eclipse.swt.browser.WindowEvent open = new org.eclipse.swt.browser.WindowEvent(browser.getRealBrowser());
			new OpenWindowListenerWrapper(browser, e -> e.browserComp = popup.getRealBrowser()).open(open);
			assertSame(popup.getRealBrowser(), open.browser);
		}
		finally
		{
			shell.dispose();
		}
	}
}
