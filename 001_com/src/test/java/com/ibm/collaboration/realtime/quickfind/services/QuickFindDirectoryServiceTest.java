/*
 * Tests QuickFindDirectoryService and QuickFindGroupCache against dynamic-proxy stubs built from
 * lambdas. The one-time setup brings up a ServiceHub with a stub people service. The tests search
 * a signed-in community's directory, a community not signed in, and the group cache.
 */
package com.ibm.collaboration.realtime.quickfind.services;

import static org.junit.jupiter.api.Assertions.*;

import java.io.FileInputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.ibm.collaboration.realtime.RtcSession;
import com.ibm.collaboration.realtime.contacts.search.ContactInfo;
import com.ibm.collaboration.realtime.contacts.search.DirectoryService;
import com.ibm.collaboration.realtime.contacts.search.DirectoryServiceFactory;
import com.ibm.collaboration.realtime.contacts.search.GroupInfo;
import com.ibm.collaboration.realtime.contacts.search.Lookup;
import com.ibm.collaboration.realtime.contacts.search.LookupEvent;
import com.ibm.collaboration.realtime.contacts.search.LookupListener;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.people.Group;
import com.ibm.collaboration.realtime.people.IGroupService;
import com.ibm.collaboration.realtime.people.PeopleService;
import com.ibm.collaboration.realtime.people.PeopleServiceInternal;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.collaboration.realtime.quickfind.QuickFindResult;
import com.ibm.collaboration.realtime.quickfind.strings.Messages;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;

/**
 * A quick-find search of a community's directory, as the drop-down's search row starts it: the
 * user lookup of a test directory answers, and the people found come back as results.
 */
public class QuickFindDirectoryServiceTest {

	@SuppressWarnings("unchecked")
	static <T> T proxy(Class<T> type, InvocationHandler handler) {
		// Every call on the returned object goes to handler with the proxy, the Method and the
		// arguments; the unchecked cast holds because the proxy implements only type.
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, handler);
	}

	/** A person of the people service: plain properties kept in a map. */
	static PersonInternal person(String id, int status) {
		// The stub reads and writes this map, so a setter called by the code under test changes
		// what later getters return.
		Map<String, Object> props = new HashMap<String, Object>();
		props.put("ContactId", id);
		props.put("DisplayName", id);
		props.put("Status", status);
		return proxy(PersonInternal.class, (p, m, a) -> {
			String name = m.getName();
			if (name.startsWith("set")) {
				props.put(name.substring(3), a[0]);
				return null;
			}
			if (name.equals("isExternal") || name.equals("isTelephoneNumber")) {
				return false;
			}
			// Any other call is read as a getter: its name without the first three letters is the
			// key, so getDisplayName reads DisplayName, and an unknown key gives null.
			return props.get(name.substring(3));
		});
	}

	static ContactInfo contact(String id, String name) {
		return proxy(ContactInfo.class, (p, m, a) -> m.getName().equals("getId") ? id
				: m.getName().equals("getName") || m.getName().equals("getDisplayName") ? name : null);
	}

	/** A lookup that answers at once with the given contacts and groups. */
	static Lookup lookup(ContactInfo[] contacts, GroupInfo[] groups) {
		// A one-element array lets the lambda keep the listener it is handed, since a lambda can't
		// assign a captured local.
		LookupListener[] listener = new LookupListener[1];
		return proxy(Lookup.class, (p, m, a) -> {
			if (m.getName().equals("addLookupListener")) {
				listener[0] = (LookupListener) a[0];
			} else if (m.getName().equals("lookup")) {
				// The answer goes at once, inside the lookup call, to the listener added earlier,
				// so addLookupListener must come first or no listener is found.
				listener[0].handleLookupEvent(new LookupEvent(p, 1, (String) a[0], contacts, groups));
			}
			return null;
		});
	}

	static CommunityInternal community(boolean signedIn, DirectoryService directory) {
		// The session reports only whether it is signed in; the factory returns directory for any
		// call.
		RtcSession session = proxy(RtcSession.class, (p, m, a) -> m.getName().equals("isSignedIn") ? signedIn : null);
		DirectoryServiceFactory factory = proxy(DirectoryServiceFactory.class, (p, m, a) -> directory);
		return proxy(CommunityInternal.class, (p, m, a) -> {
			switch (m.getName()) {
				case "getRtcSession": return session;
				case "getService": return factory;
				case "getId": return "community1";
				case "getAlias": return "Test community";
				case "getHost": return "127.0.0.1";
				default: return null;
			}
		});
	}

	@BeforeAll
	static void hub() throws Exception {
		Object token = new Object();
		// A fresh registry, owned by token, takes the core plug-in's plugin.xml, read relative to
		// the working directory, and is made the default before ServiceHub.init runs.
		final IExtensionRegistry registry = RegistryFactory.createRegistry(null, token, null);
		registry.addContribution(new FileInputStream("../011_realtime/src/main/resources/plugin.xml"),
				ContributorFactorySimple.createContributor("com.ibm.collaboration.realtime.core"), false, "core", null, token);
		RegistryFactory.setDefaultRegistryProvider(() -> registry);
		ServiceHub.init();
		Map<String, PersonInternal> persons = new HashMap<String, PersonInternal>();
		persons.put("ann", person("ann", 0));
		persons.put("anna", person("anna", 32));
		ServiceHub.registerService(PeopleService.SERVICE_TYPE, proxy(PeopleServiceInternal.class,
				(p, m, a) -> m.getName().equals("getPerson") ? persons.get(a[0]) : null));
	}

	@Test
	void searchFindsThePeopleOfTheDirectory() {
		// The user lookup finds two contacts; any other lookup the service makes finds no contacts
		// and an empty group array.
		DirectoryService directory = proxy(DirectoryService.class, (p, m, a) -> {
			if (m.getName().equals("createUserLookup")) {
				return lookup(new ContactInfo[] {contact("ann", "Ann Lee"), contact("anna", "Anna Kay")}, null);
			}
			return lookup(null, new GroupInfo[0]);
		});
		QuickFindDirectoryService service = new QuickFindDirectoryService(community(true, directory));
		assertEquals("Test community", service.getServiceName());

		QuickFindResult[] results = service.search("an");

		assertEquals(2, results.length);
		// The person was made with display name ann, so this expects the contact's name to have
		// been set on it.
		Person ann = (Person) results[0].getData();
		assertEquals("Ann Lee", ann.getDisplayName());
		assertEquals("Ann Lee", results[0].getResults()[0]);
		assertEquals(0, results[0].getRank());
		assertEquals(100, results[1].getRank());
	}

	@Test
	void searchOfACommunityNotSignedInGivesOneNoticeRow() {
		// Not signed in and with no directory, the search is expected to give one row holding the
		// notLoggedIn message and no data.
		QuickFindResult[] results = new QuickFindDirectoryService(community(false, null)).search("an");

		assertEquals(1, results.length);
		assertEquals(Messages.notLoggedIn, results[0].getResults()[0]);
		assertNull(results[0].getData());
	}

	@Test
	void groupSearchMatchesADotAsADot() throws Exception {
		// The two names differ only in a dot against an X, so a search reading the dot as any
		// character would match both.
		Group dotted = proxy(Group.class, (p, m, a) -> m.getName().equals("getName") ? "team.west" : null);
		Group other = proxy(Group.class, (p, m, a) -> m.getName().equals("getName") ? "teamXwest" : null);
		ServiceHub.registerService(IGroupService.SVC_TYPE, proxy(IGroupService.class,
				(p, m, a) -> m.getName().equals("getAllGroups") ? new Group[] {dotted, other} : null));

		QuickFindResult[] results = new QuickFindGroupCache().search("m.w");

		assertEquals(1, results.length);
		assertSame(dotted, results[0].getData());
	}
}
