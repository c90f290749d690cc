/*
 * Tests storage and retrieval jobs against an in-memory IStorageService. Its answers arrive 100 ms
 * later on a new thread and reach the jobs through a proxy CommunityInternal that hands out a
 * factory for it. Covers store then retrieve, a missing key, a community without a storage
 * service, and StorageMgr's choice between local and remote timestamps.
 */
package com.ibm.collaboration.realtime.storage;

import static org.junit.jupiter.api.Assertions.*;

import com.ibm.collaboration.realtime.im.community.CommunityInternal;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class StorageJobTest
{
	/** A service that acknowledges each request a little later, from its own thread, as a server would. */
	static class AckingService implements IStorageService
	{
		/**
		 * Copied before each dispatch, so a listener that removes itself while an event is
		 * delivered does not disturb the iteration.
		 */
		final List listeners = new ArrayList();
		final Map items = new HashMap();
		int nextId = 1;

		public void addStorageServiceListener(IStorageServiceListener l) { listeners.add(l); }
		public void removeStorageServiceListener(IStorageServiceListener l) { listeners.remove(l); }
		public boolean isAvailable() { return true; }

		public Integer storeItem(StorageItem item)
		{
			// Keyed by the item's key; storing the same key again replaces the earlier item.
			items.put(Integer.valueOf(item.getKey()), item);
			return reply(StorageServiceEvent.TYPE_STORAGE_SUCCEEDED, null);
		}

		public Integer retrieveItem(int key)
		{
			StorageItem item = (StorageItem) items.get(Integer.valueOf(key));
			// An unknown key is answered with a failure event that carries a null item.
			return reply(item != null ? StorageServiceEvent.TYPE_RETRIEVAL_SUCCEEDED : StorageServiceEvent.TYPE_RETRIEVAL_FAILED, item);
		}

		private Integer reply(final int type, final StorageItem item)
		{
			// Ids are 1, 2, 3 and so on, in request order. The id goes back to the caller before
			// its event is sent, so a job must accept an event for an id it has only just
			// received.
			final Integer id = Integer.valueOf(nextId++);
			new Thread(() -> {
				try { Thread.sleep(100); } catch (InterruptedException e) { }
				for (Object l : new ArrayList(listeners))
					((IStorageServiceListener) l).handleStorageServiceEvent(new StorageServiceEvent(this, type, id, item));
			}).start();
			return id;
		}
	}

	static CommunityInternal community(final IStorageService svc)
	{
		// The factory ignores the session; with svc null, every session gets a null service.
		final IStorageServiceFactory factory = session -> svc;
		return (CommunityInternal) Proxy.newProxyInstance(StorageJobTest.class.getClassLoader(),
			new Class[] { CommunityInternal.class }, (p, m, a) -> {
				if (m.getName().equals("getService"))
					return IStorageServiceFactory.SVC_TYPE.equals(a[0]) ? factory : null;
				if (m.getName().equals("getAlias"))
					return "local";
				return null;
			});
	}

	@Test
	void storesThenRetrievesAnItemThroughTheCommunityStorageService() throws Exception
	{
		CommunityInternal comm = community(new AckingService());
		StorageJob store = new StorageJob(comm, "store") {
			protected int getItemKey() { return 7; }
			protected String getItemType() { return "list"; }
			protected StorageItem getStorageItem() { return new StorageItem(7, getStorageBytes("<list/>", true)); }
			protected int getTimeoutSeconds() { return 5; }
		};
		// A null progress monitor is passed. The store's outcome is read from getStorageStatus,
		// not from the returned status.
		assertTrue(store.run(null).isOK());
		assertEquals(BaseStorageServiceJob.STATUS_SUCCESS, store.getStorageStatus());
		assertFalse(store.timedOut());

		final String[] got = new String[1];
		RetrievalJob fetch = new RetrievalJob(comm, "fetch") {
			protected int getItemKey() { return 7; }
			protected String getItemType() { return "list"; }
			protected int getTimeoutSeconds() { return 5; }
			// Junk is appended after the stored XML. The expected result <list/> shows that
			// verification keeps only the XML.
			protected void handleRetrievalSuccess(StorageServiceEvent e) { got[0] = verifyRemoteStorageXmlString(e.getStorageItem().getValueAsUTFString() + "junk"); }
		};
		assertTrue(fetch.run(null).isOK());
		assertEquals(BaseStorageServiceJob.STATUS_SUCCESS, fetch.getRetreivalStatus());
		assertEquals("<list/>", got[0]);
	}

	@Test
	void missingItemFailsAndNoServiceIsNotAnError()
	{
		CommunityInternal comm = community(new AckingService());
		RetrievalJob fetch = new RetrievalJob(comm, "fetch") {
			protected int getItemKey() { return 9; }
			protected String getItemType() { return "none"; }
			protected int getTimeoutSeconds() { return 5; }
		};
		// run still reports OK for a missing item; the failure shows only in the retrieval status.
		assertTrue(fetch.run(null).isOK());
		assertEquals(BaseStorageServiceJob.STATUS_FAILURE, fetch.getRetreivalStatus());

		StorageJob noSvc = new StorageJob(community(null), "store") {
			protected int getItemKey() { return 1; }
			protected String getItemType() { return "x"; }
			protected StorageItem getStorageItem() { return null; }
		};
		// Without a storage service nothing is sent, so the status stays unknown and run still
		// reports OK.
		assertTrue(noSvc.run(null).isOK());
		assertEquals(BaseStorageServiceJob.STATUS_UNKNOWN, noSvc.getStorageStatus());
	}

	@Test
	void remoteCopyWinsOnlyWhenNewerOrLocalUnknown()
	{
		StorageMgr mgr = new StorageMgr() {
			protected void handleRetrievalJobResults(RetrievalJob result) { }
			protected void handleStorageJobResults(StorageJob result) { }
		};
		// Timestamps are strings. The remote copy wins only when strictly newer, for example 2000
		// over 1000. Equal values keep the local copy. An unparseable or null local timestamp lets
		// the remote win, and a null remote never wins.
		assertTrue(mgr.isRemoteItemMoreRecent("1000", "2000"));
		assertFalse(mgr.isRemoteItemMoreRecent("2000", "1000"));
		assertFalse(mgr.isRemoteItemMoreRecent("2000", "2000"));
		assertTrue(mgr.isRemoteItemMoreRecent("bad", "2000"));
		assertTrue(mgr.isRemoteItemMoreRecent(null, "2000"));
		assertFalse(mgr.isRemoteItemMoreRecent("2000", null));
	}
}
