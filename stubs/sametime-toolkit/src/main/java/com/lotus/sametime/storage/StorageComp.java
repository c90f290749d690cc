// Stand-in for the community toolkit, written from the client's calls; it talks to the community server stand-in in stubs/community-server.
package com.lotus.sametime.storage;

import java.util.Base64;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

import com.lotus.sametime.core.comparch.STComp;
import com.lotus.sametime.core.comparch.STSession;
import com.lotus.sametime.core.constants.STError;
import com.lotus.sametime.core.types.STAttribute;

/** The storage component: stores and reads the user's items on the server. */
public class StorageComp extends STComp implements StorageService {

	private static int counter = 1;
	private final List<StorageServiceListener> listeners = new CopyOnWriteArrayList<StorageServiceListener>();
	private final List<Integer> pendingStores = new Vector<Integer>();
	private final List<Integer> pendingQueries = new Vector<Integer>();
	private volatile boolean available;

	public StorageComp(STSession session) {
		super(session);
	}

	public void addStorageServiceListener(StorageServiceListener listener) {
		listeners.add(listener);
	}

	public void removeStorageServiceListener(StorageServiceListener listener) {
		listeners.remove(listener);
	}

	public boolean isServiceAvailable() {
		return available;
	}

	private static synchronized int nextId() {
		return counter++;
	}

	public Integer storeAttr(STAttribute attribute) {
		Integer id = nextId();
		pendingStores.add(id);
		if (!link().send("STORE", Integer.toString(attribute.getKey()), Base64.getEncoder().encodeToString(attribute.getValue()))) {
			pendingStores.remove(id);
			fire(new StorageEvent(this, StorageEvent.ATTR_STORED, id, STError.ST_CONNECT_RESET, null, null));
		}
		return id;
	}

	public Integer queryAttr(int key) {
		Integer id = nextId();
		pendingQueries.add(id);
		if (!link().send("QUERY", Integer.toString(id), Integer.toString(key)))
			fire(new StorageEvent(this, StorageEvent.ATTR_QUERIED, id, STError.ST_CONNECT_RESET, null, null));
		return id;
	}

	private void fire(final StorageEvent event) {
		link().post(new Runnable() {
			public void run() {
				deliver(event);
			}
		});
	}

	private void deliver(StorageEvent event) {
		for (StorageServiceListener l : listeners) {
			switch (event.getId()) {
			case StorageEvent.SERVICE_AVAILABLE:
				l.serviceAvailable(event);
				break;
			case StorageEvent.SERVICE_UNAVAILABLE:
				l.serviceUnavailable(event);
				break;
			case StorageEvent.ATTR_STORED:
				l.attrStored(event);
				break;
			case StorageEvent.ATTR_QUERIED:
				l.attrQueried(event);
				break;
			default:
				l.attrUpdated(event);
			}
		}
	}

	protected void loggedIn() {
		available = true;
		deliver(new StorageEvent(this, StorageEvent.SERVICE_AVAILABLE, 0, STError.ST_OK, null, null));
	}

	protected void loggedOut(int reason) {
		if (!available)
			return;
		available = false;
		deliver(new StorageEvent(this, StorageEvent.SERVICE_UNAVAILABLE, 0, reason, null, null));
	}

	protected void received(String command, String[] a) {
		if ("STORED".equals(command)) {
			// the server answers stores in the order they were sent
			Integer id = pendingStores.isEmpty() ? 0 : pendingStores.remove(0);
			Vector<STAttribute> list = new Vector<STAttribute>();
			list.add(new STAttribute(Integer.parseInt(a[0])));
			deliver(new StorageEvent(this, StorageEvent.ATTR_STORED, id, STError.ST_OK, list, null));
		} else if ("QUERIED".equals(command) && pending(a[0]) != null) {
			Integer id = pending(a[0]);
			pendingQueries.remove(id);
			Vector<STAttribute> list = new Vector<STAttribute>();
			for (int i = 1; i + 1 < a.length; i += 2)
				list.add(new STAttribute(Integer.parseInt(a[i]), Base64.getDecoder().decode(a[i + 1])));
			// nothing stored under the key: 0x11, on which the web gateway falls back to the buddy list service
			deliver(new StorageEvent(this, StorageEvent.ATTR_QUERIED, id, list.isEmpty() ? 0x11 : STError.ST_OK, list, null));
		} else if ("STORE_UPDATED".equals(command)) {
			deliver(new StorageEvent(this, StorageEvent.ATTR_UPDATED, 0, STError.ST_OK, null,
					new int[] { Integer.parseInt(a[0]) }));
		}
	}

	/** The id queryAttr returned for a query (the same object, which its callers compare), or null. */
	private Integer pending(String id) {
		for (Integer pending : pendingQueries)
			if (pending.toString().equals(id))
				return pending;
		return null;
	}
}
