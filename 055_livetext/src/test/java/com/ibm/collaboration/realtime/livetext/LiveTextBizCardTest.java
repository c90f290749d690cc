/*
 * Checks that the Business Card action finds the card service through the extension registry and
 * shows the hover card of the chosen person. The test builds its own registry with a core services
 * extension point and a service entry naming CardService, then installs it as the default
 * registry. CardService returns a proxy card that logs each call with its first argument and
 * answers getShell with a shell 300 wide and 120 high.
 */
package com.ibm.collaboration.realtime.livetext;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.collaboration.realtime.livetext.actions.LiveTextBizCardAction;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.rcp.realtime.livenames.ui.BusinessCard;
import com.ibm.rcp.realtime.livenames.ui.BusinessCardService;
import com.ibm.rcp.realtime.livenames.ui.HoverBusinessCard;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

class LiveTextBizCardTest {

	/**
	 * Log of every call on the proxy card, in order, as the method name plus the first argument.
	 * It is static and never cleared.
	 */
	static final List<String> calls = new ArrayList<String>();

	static Shell cardShell;

	/** The client's card service, as the people part contributes it. */
	public static class CardService implements BusinessCardService {
		public BusinessCard getBusinessCard(Composite parent, int style) {
			return null;
		}

		public HoverBusinessCard getHoverBusinessCard(Shell host) {
			cardShell = new Shell(host);
			cardShell.setSize(300, 120);
			return (HoverBusinessCard) Proxy.newProxyInstance(HoverBusinessCard.class.getClassLoader(),
					new Class[] { HoverBusinessCard.class }, (p, m, a) -> {
						// Entries look like "setLookupName bob" or "show Point {x, y}", and a call
						// with no arguments is logged by its name alone.
						calls.add(m.getName() + (a == null ? "" : " " + a[0]));
						return "getShell".equals(m.getName()) ? cardShell : null;
					});
		}
	}

	/** Business Card on a name in a transcript shows the client's card of the person, its bottom at the pointer. */
	@Test
	void businessCardShowsTheClientsCardOfThePerson() throws Exception {
		Object token = new Object();
		IExtensionRegistry registry = RegistryFactory.createRegistry(null, token, null);
		// The extension point id "services" under the core contributor gives the full id
		// com.ibm.collaboration.realtime.core.services, which the second contribution extends.
		registry.addContribution(new ByteArrayInputStream("<plugin><extension-point id=\"services\" name=\"s\"/></plugin>".getBytes(StandardCharsets.UTF_8)),
				ContributorFactorySimple.createContributor("com.ibm.collaboration.realtime.core"), false, "core", null, token);
		registry.addContribution(new ByteArrayInputStream(("<plugin><extension point=\"com.ibm.collaboration.realtime.core.services\"><service type=\""
				+ BusinessCardService.SERVICE_TYPE + "\" impl=\"" + CardService.class.getName() + "\"/></extension></plugin>").getBytes(StandardCharsets.UTF_8)),
				ContributorFactorySimple.createContributor("test"), false, "test", null, token);
		RegistryFactory.setDefaultRegistryProvider(() -> registry);
		// Bob's proxy answers only getName, getId and getContactId, and every other Person method
		// returns null.
		final Person bob = (Person) Proxy.newProxyInstance(Person.class.getClassLoader(), new Class[] { Person.class },
				(p, m, a) -> "getName".equals(m.getName()) ? "Bob Baker" : "getId".equals(m.getName()) ? "bob::localhost" : "getContactId".equals(m.getName()) ? "bob" : null);
		new LiveTextBizCardAction() {
			public Person getPerson() {
				return bob;
			}
		}.runLiveTextPersonAction();
		Point cursor = Display.getDefault().getCursorLocation();
		// The card is looked up by the contact id "bob", not by the display name or the full id.
		assertTrue(calls.contains("setLookupName bob"), calls.toString());
		// The card must be shown last, with its bottom at the pointer: a cursor at (500, 400) and
		// a card 120 high give Point {500, 280}.
		assertEquals("show " + new Point(cursor.x, cursor.y - 120), calls.get(calls.size() - 1));
		// Disposing the host shell disposes the card shell with it.
		cardShell.getParent().dispose();
	}
}
