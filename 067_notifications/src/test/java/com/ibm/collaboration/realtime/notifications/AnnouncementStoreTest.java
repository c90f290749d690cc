/*
 * Tests the announcement store and the extension registrations in plugin.xml. The first two tests
 * get a store from a new Activator, save NotificationContext records and then ask it about
 * receiver ids. Those ids must be matched while the last constructor argument is true, and they
 * stop matching after a removal or after a later save with false. The third test builds a
 * standalone Eclipse extension registry and adds a host contribution that only declares the
 * extension points. It then loads plugin.xml and checks that each point has contributions and that
 * every class they name loads.
 */
package com.ibm.collaboration.realtime.notifications;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.collaboration.realtime.notification.Notification;
import com.ibm.collaboration.realtime.notifications.announce.INotificationContextStore;
import com.ibm.collaboration.realtime.notifications.announce.NotificationContext;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.junit.jupiter.api.Test;

/** Announcements sent are remembered so that a reply is matched to the announcement it answers. */
class AnnouncementStoreTest {

	@Test
	void replyIsMatchedToTheAnnouncementOnce() {
		INotificationContextStore store = new Activator().getStoreService();
		store.saveNotificationContext(new NotificationContext("me", new String[] { "ann", "bob" },
				new Notification("Lunch", "Lunch at noon"), true));
		// With the last argument true, every listed receiver, ann and bob here, is expected to
		// match the saved context.
		assertTrue(store.hasReceiver("ann"));
		assertEquals("Lunch at noon", store.getNotificationContextById("ann").getNotification().getMessage());
		// Removal is by receiver id, so only ann is dropped, and carl was never saved, so he never
		// matches.
		store.removeNotificationById(new String[] { "ann" });
		assertFalse(store.hasReceiver("ann"));
		assertFalse(store.hasReceiver("carl"));
	}

	@Test
	void aNewAnnouncementWithoutRepliesEndsTheMatchToTheEarlierOne() {
		INotificationContextStore store = new Activator().getStoreService();
		store.saveNotificationContext(new NotificationContext("me", new String[] { "dan" },
				new Notification("Lunch", "Lunch at noon"), true));
		// The second save names the same receiver with false, which must end the earlier match for
		// dan.
		store.saveNotificationContext(new NotificationContext("me", new String[] { "dan" },
				new Notification("Fire drill", "Fire drill at two"), false));
		assertFalse(store.hasReceiver("dan"));
	}

	@Test
	void pluginXmlRegistersServiceListenerAndActions() throws Exception {
		// The same token goes to createRegistry and to both addContribution calls, so the registry
		// accepts the contributions.
		Object token = new Object();
		IExtensionRegistry registry = RegistryFactory.createRegistry(null, token, null);
		// The host contribution only declares empty extension points and is added first, so the
		// extensions in plugin.xml have points to attach to.
		StringBuilder points = new StringBuilder("<?xml version=\"1.0\"?><?eclipse version=\"3.2\"?><plugin>");
		String[] ids = { "com.ibm.collaboration.realtime.core.services", "com.ibm.collaboration.realtime.community.communityListeners",
				"com.ibm.collaboration.realtime.people.personAction", "com.ibm.collaboration.realtime.people.groupAction",
				"org.eclipse.ui.popupMenus", "com.ibm.collaboration.realtime.magiccarpet.MagicCarpetListener",
				"com.ibm.collaboration.realtime.ui.preferenceList" };
		for (String id : ids) {
			points.append("<extension-point id=\"").append(id).append("\" name=\"p\"/>");
		}
		registry.addContribution(new ByteArrayInputStream(points.append("</plugin>").toString().getBytes(StandardCharsets.UTF_8)),
				ContributorFactorySimple.createContributor("host"), false, null, null, token);
		// The path is relative to the working directory, so the test must run from the project
		// folder.
		registry.addContribution(new FileInputStream("src/main/resources/plugin.xml"),
				ContributorFactorySimple.createContributor(Activator.PLUGIN_ID), false, null, null, token);
		// ids[0] is the services point, and its first element's type attribute must equal the
		// service's type.
		assertEquals(AnnouncementService.SERVICE_TYPE,
				registry.getConfigurationElementsFor(ids[0])[0].getAttribute("type"));
		for (String id : ids) {
			assertTrue(registry.getConfigurationElementsFor(id).length > 0, id);
			// A "class" attribute is used if present, otherwise "impl"; elements with neither are
			// skipped, and each name found must load or the assertion names it.
			Arrays.stream(registry.getConfigurationElementsFor(id)).map(e -> e.getAttribute("class") != null ? e.getAttribute("class") : e.getAttribute("impl"))
					.filter(c -> c != null).forEach(c -> {
						try {
							Class.forName(c);
						} catch (ClassNotFoundException e) {
							throw new AssertionError(c);
						}
					});
		}
	}
}
