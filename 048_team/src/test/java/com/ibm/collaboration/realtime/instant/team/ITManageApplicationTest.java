/*
 * Tests how the application object opens team places into one window per community and which
 * places may be entered. Each test builds a fresh Activator; application() also injects its own
 * ITManageApplication into that activator's private field, so code that reaches it through
 * Activator.getDefault() works on the object the test inspects.
 */
package com.ibm.collaboration.realtime.instant.team;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.ibm.collaboration.realtime.instant.team.places.ITDlgPlaceContainer;

public class ITManageApplicationTest {

	/** An empty registry: the client's services are not there, so no community has a session. */
	@BeforeAll
	static void registry() throws Exception {
		final IExtensionRegistry registry = RegistryFactory.createRegistry(null, new Object(), null);
		// With this provider in place before any test, each opened place finds no session and only
		// writes its not-connected line instead of reaching a server.
		RegistryFactory.setDefaultRegistryProvider(() -> registry);
	}

	private static ITOPlace place(String id) {
		ITOPlace p = new ITOPlace();
		p.PlaceID(id);
		p.PlaceName("Room " + id);
		return p;
	}

	/** A new plug-in instance whose application object the test holds. */
	public static ITManageApplication application() throws Exception {
		Display.getDefault();
		Activator activator = new Activator();
		ITManageApplication app = new ITManageApplication();
		Field f = Activator.class.getDeclaredField("m_ITManageApplication");
		f.setAccessible(true);
		f.set(activator, app);
		return app;
	}

	@Test
	void openingPlacesListsEachOnceInTheCommunityContainer() throws Exception {
		ITManageApplication app = application();

		ITOPlace a = place("a"), b = place("b");
		app.openPlaces(new Vector(Arrays.asList(a, b)), "c1");
		ITDlgPlaceContainer container = app.getITDlgPlaceContainer().get("c1");
		// Reopening a place that already has a tab only selects that tab, so the list keeps a and
		// b once each.
		app.openPlaces(new Vector(Arrays.asList(a)), "c1");
		assertSame(container, app.getITDlgPlaceContainer().get("c1"));
		assertEquals(Arrays.asList(a, b), container.getOpenPlacesList());

		// A first child that is not the tab folder yields -1, which fails the count with a visible
		// value.
		assertEquals(2, container.getShell().getChildren()[0] instanceof org.eclipse.swt.custom.CTabFolder
				? ((org.eclipse.swt.custom.CTabFolder) container.getShell().getChildren()[0]).getItemCount() : -1);
		// Disposing the window runs its dispose listener, which drops the container from the
		// community's map.
		container.getShell().dispose();
		assertNull(app.getITDlgPlaceContainer().get("c1"));
	}

	@Test
	void onlyListedPlacesMayBeEntered() {
		new Activator();
		Activator.getDefault().getITCSettings().LocalPlaces(new Hashtable(java.util.Map.of("a", place("a"))), "c1");
		ITManageApplication app = new ITManageApplication();
		assertEquals(true, app.isEnterPlaceAllowded("a", "c1"));
		assertFalse(app.isEnterPlaceAllowded("z", "c1"));
	}
}
