/*
 * Tests the people plugin outside the workbench: person actions loaded from extensions, resetting
 * the name caches, and watching a person added to a group. It also covers keeping capabilities
 * that arrived before sign-in, removing a cloned group, answering an alert, and sizing and syncing
 * business cards. A one-time setup builds an extension registry from two plugin.xml files and
 * routes platform preferences to their defaults. It then starts the API and internal plugins with
 * minimal bundle contexts. The registry and token stay in static fields, so later tests and
 * cardShell can add contributions to the same registry; static caches and ServiceHub state also
 * carry over between tests.
 */
package com.ibm.collaboration.realtime.people.internal;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.collaboration.realtime.CapabilitiesList;
import com.ibm.collaboration.realtime.PresentityKey;
import com.ibm.collaboration.realtime.core.CorePlugin;
import com.ibm.collaboration.realtime.internal.presence.person.PersonDocument;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;
import com.ibm.collaboration.realtime.people.PeopleApiPlugin;
import com.ibm.collaboration.realtime.people.PeopleService;
import com.ibm.collaboration.realtime.people.PeopleServiceInternal;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.actions.PersonAction;
import com.ibm.collaboration.realtime.people.internal.actions.RefreshPersonAction;
import com.ibm.collaboration.realtime.people.internal.alerts.AlertEventHandler;
import com.ibm.collaboration.realtime.people.internal.livenames.widgets.ResolvedPersonCache;
import com.ibm.collaboration.realtime.people.internal.livenames.widgets.UnresolvedNameCache;
import com.ibm.collaboration.realtime.people.internal.ui.SwtBusinessCardImpl;
import com.ibm.collaboration.realtime.presence.person.ContactEvent;
import com.ibm.collaboration.realtime.presence.person.PersonContact;
import com.ibm.collaboration.realtime.presence.person.PersonEvent;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;
import com.ibm.rcp.realtime.livenames.LiveNameContextMenu;
import com.ibm.rcp.realtime.livenames.LiveNameService;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.internal.runtime.InternalPlatform;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.core.runtime.preferences.IPreferencesService;
import org.eclipse.core.runtime.spi.RegistryContributor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.util.tracker.ServiceTracker;

/**
 * Person actions from extensions and the live name caches, as the people part joins them.
 */
public class PeoplePartTest {

	private static final String REFRESH = "com.ibm.collaboration.realtime.people.actions.RefreshPersonAction";

	/**
	 * Master token of the registry; every addContribution call here passes it, because the
	 * registry is created with it.
	 */
	private static final Object token = new Object();

	private static IExtensionRegistry registry;

	@BeforeAll
	static void start() throws Exception {
		registry = RegistryFactory.createRegistry(null, token, null);
		// The people API plugin.xml is read from a sibling module by a path relative to the
		// working directory, so tests run from this module's root; it is added before this
		// plugin's own file.
		add(registry, token, "../009_realtime/src/main/resources/plugin.xml", "com.ibm.collaboration.realtime.people");
		add(registry, token, "src/main/resources/plugin.xml", PeoplePlugin.PLUGIN_ID);
		RegistryFactory.setDefaultRegistryProvider(() -> registry);
		// Outside the framework there is no preference service: every preference reads its default.
		IPreferencesService defaults = (IPreferencesService) Proxy.newProxyInstance(IPreferencesService.class.getClassLoader(),
				new Class<?>[] { IPreferencesService.class },
				(p, m, a) -> m.getName().startsWith("get") && a != null && a.length >= 3 ? a[a.length - 2] : null);
		Field tracker = InternalPlatform.class.getDeclaredField("preferencesTracker");
		tracker.setAccessible(true);
		// The private preferencesTracker is swapped by reflection for a tracker whose getService
		// returns the defaults proxy. That proxy answers a getter with at least three arguments
		// with its second-to-last argument, the default, e.g. true for getBoolean(qualifier, key,
		// true, contexts).
		tracker.set(InternalPlatform.getDefault(), new ServiceTracker<Object, Object>(context(null),
				FrameworkUtil.createFilter("(objectClass=*)"), null) {
			public Object getService() {
				return defaults;
			}
		});
		// The API plugin is started before the internal plugin, each with a context whose bundle
		// reports that plugin's symbolic name.
		new PeopleApiPlugin().start(context("com.ibm.collaboration.realtime.people"));
		new PeoplePlugin().start(context(PeoplePlugin.PLUGIN_ID));
	}

	private static void add(IExtensionRegistry registry, Object token, String file, String id) throws Exception {
		// The id serves as the contributor id, the contributor name and the contribution's name.
		registry.addContribution(new FileInputStream(file), new RegistryContributor(id, id, null, null), false, id, null,
				token);
	}

	private static BundleContext context(String id) {
		// The bundle answers only getSymbolicName and the context answers only getBundle; every
		// other call on either returns null.
		Bundle bundle = (Bundle) Proxy.newProxyInstance(Bundle.class.getClassLoader(), new Class[] { Bundle.class },
				(p, m, a) -> m.getName().equals("getSymbolicName") ? id : null);
		return (BundleContext) Proxy.newProxyInstance(BundleContext.class.getClassLoader(), new Class[] { BundleContext.class },
				(p, m, a) -> m.getName().equals("getBundle") ? bundle : null);
	}

	@Test
	void personActionsComeFromTheExtensions() {
		// The action is built from the extension registry. The same instance is the first entry of
		// getPersonActions, so a lookup by id and the list share one object.
		PersonAction action = PeoplePlugin.getDefault().getPersonAction(REFRESH);
		assertTrue(action instanceof RefreshPersonAction);
		assertEquals("Refresh Person Information", action.getText());
		assertSame(action, PeoplePlugin.getDefault().getPersonActions().get(0));
		// a person action is not a group action
		assertNull(PeoplePlugin.getDefault().getGroupAction(REFRESH));
	}

	@Test
	void resettingTheCacheForgetsResolvedAndUnresolvedNames() {
		Person ann = (Person) Proxy.newProxyInstance(Person.class.getClassLoader(), new Class[] { Person.class },
				(p, m, a) -> null);
		ResolvedPersonCache.getInstance().addResolvedPerson("ann", ann, System.currentTimeMillis());
		UnresolvedNameCache.getInstance().addUnesolvedName("bob", "host.example", System.currentTimeMillis());
		assertSame(ann, ResolvedPersonCache.getInstance().getPerson("ann"));
		assertEquals(1, UnresolvedNameCache.getInstance().getCount());

		// resetCache clears both the unresolved name cache and the resolved person cache, which
		// are process-wide singletons, so this test also leaves both empty for later tests.
		PeoplePlugin.getDefault().getPersistentCacheMgr().resetCache();
		assertFalse(ResolvedPersonCache.getInstance().contains("ann"));
		assertEquals(0, UnresolvedNameCache.getInstance().getCount());
	}

	/** A person found in the directory and added to a group of the contact list is watched and cached, though the people cache dropped it since. */
	@Test
	void aPersonAddedToAContactGroupIsWatched() throws Exception {
		List<Object> watched = new ArrayList<Object>();
		// The core serviceListeners extension point is declared before ServiceHub.init, and the
		// registered people service records each person passed to refreshWatch.
		registry.addContribution(new ByteArrayInputStream("<plugin><extension-point id=\"serviceListeners\" name=\"l\"/></plugin>".getBytes()),
				new RegistryContributor("core", "com.ibm.collaboration.realtime.core", null, null), false, "core", null, token);
		ServiceHub.init();
		ServiceHub.registerService(PeopleService.SERVICE_TYPE, Proxy.newProxyInstance(PeopleServiceInternal.class.getClassLoader(),
				new Class[] { PeopleServiceInternal.class }, (p, m, a) -> {
					if (m.getName().equals("refreshWatch"))
						watched.add(a[0]);
					return null;
				}));
		PersonImpl bob = new PersonImpl("bob@localhost", false, null, "localhost");
		PrivateGroupImpl directory = new PrivateGroupImpl("Directory");
		// The first addPerson returns true and the duplicate returns false, while bob is watched
		// exactly once, so adding him again does not start a second watch.
		assertTrue(directory.addPerson(bob));
		assertFalse(directory.addPerson(bob));
		assertEquals(Arrays.asList(bob), watched);
		// The people cache still answers bob by his id after he is added to the group.
		assertSame(bob, PeopleCacheMgr.getInstance().getPerson(bob.getId()));
	}

	/** Her own capabilities, set at sign-in, reach her person though they came before she turned online. */
	@Test
	void capabilitiesThatCameBeforeThePersonTurnedOnlineStay() throws Exception {
		// The message processor is started only once for all the tests that need it.
		if (!MessageProcessor.isStarted())
			new MessageProcessor().start();
		CapabilitiesList caps = new CapabilitiesList();
		caps.put("nwayFileTransfer", "true");
		PersonDocument document = new PersonDocument() {
			{
				// The document holds two contacts: an offline one under the empty key with no
				// capabilities, and alice@1, also offline, carrying nwayFileTransfer.
				_contacts.put("", new PersonContact("", "offline", "", null, new CapabilitiesList()));
				_contacts.put("alice@1", new PersonContact("alice@1", "offline", "", null, caps));
			}
		};
		PersonImpl alice = new PersonImpl("alice", false, null, "localhost");
		com.ibm.collaboration.realtime.presence.person.Person presence = new com.ibm.collaboration.realtime.presence.person.Person(
				new PresentityKey("alice"), null, document);
		presence.addPersonListener(alice.getPersonListener());
		// The contact and its capabilities arrive before turnedOnline; the assertion after both
		// calls checks that those capabilities were kept.
		alice.getPersonListener().contactAdded(new ContactEvent(presence, presence, document.getContact("alice@1")));
		alice.getPersonListener().turnedOnline(new PersonEvent(presence, presence));
		assertTrue(alice.isCapabilitySupported("nwayFileTransfer"));
	}

	/** A group moved in the contact list is removed from its parent through a copy, as the move does; the group itself leaves the parent. */
	@Test
	void aGroupRemovedThroughItsCopyLeavesItsParent() throws Exception {
		PrivateGroupImpl work = new PrivateGroupImpl("Work");
		PrivateGroupImpl team = new PrivateGroupImpl("Team");
		PrivateGroupImpl desk = new PrivateGroupImpl("Desk");
		team.setName("Team");
		desk.setName("Desk");
		work.addSubGroup(team);
		team.addSubGroup(desk);
		// The clone holds its own copy of desk, whose parent is the clone, as the first assertion
		// shows. Removing the clone from work still returns true and clears the real team's
		// parent, so work finds team from its copy.
		PrivateGroupImpl copy = (PrivateGroupImpl) team.clone();
		assertSame(copy, copy.getSubGroups()[0].getParentGroup());
		assertTrue(work.removeSubGroup(copy));
		assertNull(team.getParentGroup());
	}

	/** Respond on an announcement whose sender is no longer known opens nothing and throws nothing. */
	@Test
	void respondingToAnAnnouncementOfAnUnknownSenderDoesNotThrow() {
		MessageEvent respond = new MessageEvent(AlertEventHandler.MessageEventAlertChatResponse);
		// The person property is null, the case of a sender no longer known, while the alert text
		// is still set.
		respond.setProperty("person", null);
		respond.setProperty("alerttext", "Lunch at noon");
		assertDoesNotThrow(() -> new AlertEventHandler().createConversation(respond));
	}

	/** A card that expands to its space, asked for its size with no height, gets its natural height, not 4 pixels. */
	@Test
	void aCardExpandingToItsSpaceKeepsItsNaturalHeight() throws Exception {
		Shell shell = cardShell();
		SwtBusinessCardImpl card = new SwtBusinessCardImpl(shell, SwtBusinessCardImpl.IMAGE | SwtBusinessCardImpl.LIVENAME);
		card.setExpandToSpace(true);
		Label line = new Label(card, SWT.NONE);
		line.setText("Developer");
		// The label is measured with SWT.DEFAULT for both sizes and the card with a width of 200;
		// the card must come out exactly as tall as its one label.
		assertEquals(line.computeSize(SWT.DEFAULT, SWT.DEFAULT).y, card.computeSize(200, SWT.DEFAULT).y);
		shell.dispose();
	}

	/** A conversation sync passes a card that has no person yet, and one that shows a name not yet found, without failing. */
	@Test
	void aConversationSyncPassesCardsWithoutAKnownPerson() throws Exception {
		Shell shell = cardShell();
		SwtBusinessCardImpl card = new SwtBusinessCardImpl(shell, SwtBusinessCardImpl.LIVENAME);
		// onSync belongs to a private handler object, reached by reflection first on the
		// convoHandler field and then on the handler's own declared method.
		Field field = SwtBusinessCardImpl.class.getDeclaredField("convoHandler");
		field.setAccessible(true);
		Object handler = field.get(card);
		Method onSync = handler.getClass().getDeclaredMethod("onSync", MessageEvent.class);
		onSync.setAccessible(true);
		MessageEvent sync = new MessageEvent(MessageEventConstants.ConversationSync);
		// The sync event names a community and a partner while the card has no person set.
		sync.setProperty("communityID", "localhost");
		sync.setProperty("partnerID", "bob");
		onSync.invoke(handler, sync);
		// the placeholder a card shows for a name not yet found has no community
		card.setPerson(new PersonImpl(null, false, null, null));
		// The same sync is replayed once the card shows a person with no id and no community.
		onSync.invoke(handler, sync);
		shell.dispose();
	}

	/** A shell for business cards, with the services a card asks for outside the workbench. */
	private static Shell cardShell() throws Exception {
		if (!MessageProcessor.isStarted())
			new MessageProcessor().start();
		new CorePlugin().start(context(CorePlugin.PLUGIN_ID));
		// ServiceHub is set up only once, with the serviceListeners extension point declared
		// first, as in the watched-person test.
		if (!ServiceHub.isInitialized()) {
			registry.addContribution(new ByteArrayInputStream("<plugin><extension-point id=\"serviceListeners\" name=\"l\"/></plugin>".getBytes()),
					new RegistryContributor("core", "com.ibm.collaboration.realtime.core", null, null), false, "core", null, token);
			ServiceHub.init();
		}
		// The live name menu needs a workbench: a stand-in gives the card none.
		ServiceHub.registerService(LiveNameService.SERVICE_TYPE, Proxy.newProxyInstance(LiveNameService.class.getClassLoader(),
				new Class[] { LiveNameService.class }, (p, m, a) -> Proxy.newProxyInstance(LiveNameContextMenu.class.getClassLoader(),
						new Class[] { LiveNameContextMenu.class }, (q, n, b) -> null)));
		// The caller disposes the shell when it is done.
		return new Shell(Display.getDefault());
	}
}
