/*
 * Registers a recording BusinessCardService in a private extension registry and starts the service
 * hub. It then builds MyBusinessCard on a shell and checks what reaches the card the service made:
 * the style, live name and menu context. It also checks that the lookup name reads back and that
 * the computed size comes from the card's total size.
 */
package com.ibm.collaboration.realtime.people.ui;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.ibm.collaboration.realtime.servicehub.ServiceHub;
import com.ibm.rcp.realtime.livenames.LiveName;
import com.ibm.rcp.realtime.livenames.ui.BusinessCard;
import com.ibm.rcp.realtime.livenames.ui.BusinessCardService;
import com.ibm.rcp.realtime.livenames.ui.HoverBusinessCard;

/**
 * My business card at the top of the contact list: it takes its card from the business card
 * service found in the service hub and hands it the live name to show.
 */
public class MyBusinessCardTest
{
	/**
	 * The service is named by class in the registry contribution, so the test never holds its
	 * instance. created exposes the last card it made.
	 */
	static Card created;

	/**
	 * Records each card it makes in created, together with the style it was asked for. Hover cards
	 * aren't used here and come back null.
	 */
	public static class CardService implements BusinessCardService
	{
		public BusinessCard getBusinessCard(Composite parent, int style)
		{
			created = new Card();
			created.style = style;
			return created;
		}

		public HoverBusinessCard getHoverBusinessCard(Shell host)
		{
			return null;
		}
	}

	/**
	 * Stores only what the test reads back: the live name, the lookup name and the menu context.
	 * alwaysProvidesSize is true and the total size is fixed at 120 by 40, which the size check
	 * expects. Every other method does nothing.
	 */
	static class Card implements BusinessCard
	{
		int style;
		LiveName liveName;
		String lookupName;
		String context;

		public void setLiveName(LiveName liveName) { this.liveName = liveName; }
		public LiveName getLiveName() { return liveName; }
		public void setLookupName(String lookupName) { this.lookupName = lookupName; }
		public String getLookupName() { return lookupName; }
		public void setLiveNameMenuPartContext(String context) { this.context = context; }
		public void setClosable(boolean closable) { }
		public boolean alwaysProvidesSize() { return true; }
		public Point getTotalSize() { return new Point(120, 40); }
		public String getAllText() { return null; }
		public void setImageUrl(String url) { }
		public void setBackground(Image image) { }
		public void setBackgroundGradient(Color top, Color bottom) { }
		public void setExpandToSpace(boolean expand) { }
		public void setShowExtraInfo(boolean show) { }
		public void addListener(int eventType, Listener listener) { }
		public void removeListener(int eventType, Listener listener) { }
		public void addSelectionListener(SelectionListener listener) { }
		public void removeSelectionListener(SelectionListener listener) { }
	}

	@BeforeAll
	static void registry() throws Exception
	{
		Object token = new Object();
		final IExtensionRegistry registry = RegistryFactory.createRegistry(null, token, null);
		// core's contributor declares the services and serviceListeners points. A second
		// contributor named "test" adds one service of BusinessCardService.SERVICE_TYPE whose impl
		// is CardService.
		String core = "<?xml version=\"1.0\"?><plugin><extension-point id=\"services\" name=\"Services\"/><extension-point id=\"serviceListeners\" name=\"Service Listeners\"/></plugin>";
		String services = "<?xml version=\"1.0\"?><plugin>"
				+ "<extension point=\"com.ibm.collaboration.realtime.core.services\">"
				+ "<service type=\"" + BusinessCardService.SERVICE_TYPE + "\" impl=\"" + CardService.class.getName() + "\"/>"
				+ "</extension></plugin>";
		registry.addContribution(new ByteArrayInputStream(core.getBytes(StandardCharsets.UTF_8)),
				ContributorFactorySimple.createContributor("com.ibm.collaboration.realtime.core"), false, "core", null, token);
		registry.addContribution(new ByteArrayInputStream(services.getBytes(StandardCharsets.UTF_8)),
				ContributorFactorySimple.createContributor("test"), false, "test", null, token);
		// The registry is made the default before ServiceHub.init, so the hub starts with this
		// service contribution in place.
		RegistryFactory.setDefaultRegistryProvider(() -> registry);
		ServiceHub.init();
	}

	@Test
	void showsTheLiveNameThroughTheServiceCard()
	{
		Shell shell = new Shell(Display.getDefault());
		try {
			MyBusinessCard card = new MyBusinessCard(shell, MyBusinessCard.IMAGE | MyBusinessCard.LIVENAME);
			// The style passes through unchanged: IMAGE | LIVENAME reaches the service's
			// getBusinessCard.
			assertEquals(MyBusinessCard.IMAGE | MyBusinessCard.LIVENAME, created.style);
			// The proxy live name answers getDisplayName with "Ann" and every other call with
			// null.
			LiveName ann = (LiveName) Proxy.newProxyInstance(LiveName.class.getClassLoader(),
					new Class[] { LiveName.class }, (p, m, a) -> "getDisplayName".equals(m.getName()) ? "Ann" : null);
			card.setLiveName(ann);
			card.setLookupName("ann@example.org");
			card.setLiveNameMenuPartContext("ContactList");
			// assertSame shows the card got the very same live name object.
			assertSame(ann, created.liveName);
			// The lookup name is read back through MyBusinessCard rather than from the recording
			// card.
			assertEquals("ann@example.org", card.getLookupName());
			assertEquals("ContactList", created.context);
			// Passing -1 for both hints is SWT.DEFAULT. The result equals the card's 120 by 40
			// total size.
			assertEquals(new Point(120, 40), card.computeSize(-1, -1));
		} finally {
			// Disposing in finally frees the shell even when an assertion fails.
			shell.dispose();
		}
	}
}
