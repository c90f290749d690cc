/*
 * Round-trips a contacts list through the store and retrieval jobs against an in-memory storage
 * service. The fake service keeps items by key and returns a request id at once. It answers each
 * request from a new thread about 50 ms later, so a job has time to note the id before the event
 * arrives. The test then parses the retrieved XML and checks the list's timestamp and one
 * contact's fields and phone number. It also checks that the contact without numbers is dropped.
 */
package com.ibm.collaboration.realtime.contacts.storage;

import static org.junit.jupiter.api.Assertions.*;

import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.storage.IStorageService;
import com.ibm.collaboration.realtime.storage.IStorageServiceFactory;
import com.ibm.collaboration.realtime.storage.IStorageServiceListener;
import com.ibm.collaboration.realtime.storage.StorageItem;
import com.ibm.collaboration.realtime.storage.StorageServiceEvent;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.junit.jupiter.api.Test;

class ContactsStorageTest
{
	/** The community's storage service: keeps items by key and acknowledges from its own thread. */
	static class Server implements IStorageService
	{
		final List listeners = new ArrayList();
		/**
		 * Items by key. Because retrieveItem looks up a boxed int, stored keys must box to equal
		 * Integer values.
		 */
		final Map items = new HashMap();

		public void addStorageServiceListener(IStorageServiceListener l) { listeners.add(l); }
		public void removeStorageServiceListener(IStorageServiceListener l) { listeners.remove(l); }
		public boolean isAvailable() { return true; }
		public Integer storeItem(StorageItem item) { items.put(item.getKey(), item); return reply(StorageServiceEvent.TYPE_STORAGE_SUCCEEDED, null); }
		public Integer retrieveItem(int key) { return reply(StorageServiceEvent.TYPE_RETRIEVAL_SUCCEEDED, (StorageItem) items.get(key)); }

		/**
		 * The id comes from the item count plus the event type, and is returned before any
		 * listener hears of it.
		 */
		private Integer reply(final int type, final StorageItem item)
		{
			final Integer id = Integer.valueOf(items.size() + type);
			new Thread(() -> {
				try { Thread.sleep(50); } catch (InterruptedException e) { }
				// Iterates over a copy, so a listener that removes itself during the event does
				// not disturb the loop.
				for (Object l : new ArrayList(listeners))
					((IStorageServiceListener) l).handleStorageServiceEvent(new StorageServiceEvent(this, type, id, item));
			}).start();
			return id;
		}
	}

	@Test
	void contactsSavedToTheServerComeBackWithTheirNumbers() throws Exception
	{
		// An empty registry installed as the default, for code that looks up the platform
		// registry.
		final IExtensionRegistry registry = RegistryFactory.createRegistry(null, new Object(), null);
		RegistryFactory.setDefaultRegistryProvider(() -> registry);
		// Building the Activator sets its static instance. The override gives it an in-memory
		// preference store, so no preference file is needed.
		new Activator() {
			final PreferenceStore store = new PreferenceStore();
			public IPreferenceStore getPreferenceStore() { return store; }
		};
		final IStorageService svc = new Server();
		// The fake community returns a factory that yields the shared service for any argument,
		// "local" for getAlias, and null for every other call.
		CommunityInternal comm = (CommunityInternal) Proxy.newProxyInstance(getClass().getClassLoader(),
			new Class[] { CommunityInternal.class }, (p, m, a) -> {
				if (m.getName().equals("getService"))
					return IStorageServiceFactory.SVC_TYPE.equals(a[0]) ? (IStorageServiceFactory) s -> svc : null;
				return m.getName().equals("getAlias") ? "local" : null;
			});

		Contact c = new Contact();
		c.setName("Ann Lee");
		c.setContactId("ann@local");
		c.setCompany("Acme");
		PhoneNumber n = new PhoneNumber();
		n.setLabel("office");
		n.setValue("+1 555 0100");
		n.setPasscode("4711");
		n.setSelected(true);
		c.addPhoneNumber(n);
		Contact noPhone = new Contact();
		noPhone.setName("Bo");
		noPhone.setContactId("bo@local");
		ContactsList list = new ContactsList();
		list.setLastUpdated("123");
		list.addContact(c);
		list.addContact(noPhone);

		ContactsStorageJob store = new ContactsStorageJob(comm, ContactsWriter.getInstance().getContactsAsString(list, 0)) {
			// Five seconds is far longer than the 50 ms reply delay.
			protected int getTimeoutSeconds() { return 5; }
		};
		store.schedule();
		// join blocks until the job has finished, so getResult is already set.
		store.join();
		assertTrue(store.getResult().isOK());
		ContactsRetrievalJob fetch = new ContactsRetrievalJob(comm) {
			protected int getTimeoutSeconds() { return 5; }
		};
		fetch.schedule();
		fetch.join();
		assertTrue(fetch.getResult().isOK());

		ContactsParser parser = new ContactsParser(false);
		// fetch.getContacts is the XML text that the store job wrote and the retrieval job got
		// back.
		parser.parse(new org.xml.sax.InputSource(new java.io.StringReader(fetch.getContacts())));
		ContactsList back = parser.getContactList();
		assertEquals("123", back.getLastUpdated());
		assertEquals(1, back.size(), "a contact without numbers is not stored");
		Contact got = back.getContacts().get(0);
		assertEquals("Ann Lee", got.getName());
		assertEquals("ann@local", got.getContactId());
		assertEquals("Acme", got.getCompany());
		PhoneNumber num = got.getPhoneNumbers().get(0);
		assertEquals("office", num.getLabel());
		assertEquals("+1 555 0100", num.getValue());
		assertEquals("4711", num.getPasscode());
		assertTrue(num.isSelected());
		// The parsed list must not be marked as changed by loading.
		assertFalse(back.isModifiedWhenLoaded());
	}
}
