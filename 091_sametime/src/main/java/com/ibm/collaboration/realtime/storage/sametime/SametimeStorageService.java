package com.ibm.collaboration.realtime.storage.sametime;

import com.ibm.collaboration.realtime.storage.IStorageService;
import com.ibm.collaboration.realtime.storage.IStorageServiceListener;
import com.ibm.collaboration.realtime.storage.StorageItem;
import com.ibm.collaboration.realtime.storage.StorageServiceEvent;
import com.ibm.collaboration.realtime.storage.sametime.strings.LogMessages;
import com.lotus.sametime.core.comparch.STSession;
import com.lotus.sametime.core.types.STAttribute;
import com.lotus.sametime.storage.StorageEvent;
import com.lotus.sametime.storage.StorageService;
import com.lotus.sametime.storage.StorageServiceListener;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.osgi.util.NLS;

/**
 * This service provides a means to associate extended information with a
 * users identity. Stored items are identified by integer keys.
 * 
 */
public class SametimeStorageService implements IStorageService {

	private static final Logger logger = Logger.getLogger(SametimeStorageService.class.getPackage().getName());

	private final StorageService storageSvc;
	private final StorageServiceAdapter storageSvcAdapter = new StorageServiceAdapter();
	private final Vector<IStorageServiceListener> listeners = new Vector<IStorageServiceListener>();
	/**
	 * Maps each pending store request id to its item key, so the reply can be matched back to the
	 * key. Each entry is removed when its reply arrives.
	 */
	private final Hashtable<Integer, Integer> storageRequests = new Hashtable<Integer, Integer>();
	/**
	 * Same as storageRequests, but for pending queries.
	 */
	private final Hashtable<Integer, Integer> queryRequests = new Hashtable<Integer, Integer>();

	/**
	 * Starts false and changes only through the adapter's availability callbacks.
	 */
	private boolean isAvailable;

	/**
	 * The constructor for a SametimeStorageService. 
	 * 
	 * @param session the session to which the storage service is attached
	 */
	SametimeStorageService(STSession session) {
		// The adapter is registered here, so storage events reach this instance from the moment it
		// is constructed.
		storageSvc = (StorageService) session.getCompApi("com.lotus.sametime.storage.StorageComp");
		storageSvc.addStorageServiceListener(storageSvcAdapter);
	}

	/**
	 * Add a listener to this storage service.
	 * 
	 * @param listener the listener to add
	 */
	public void addStorageServiceListener(IStorageServiceListener listener) {
		// Duplicate adds are ignored, so a listener is notified once per event.
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	/**
	 * Remove a listener from this storage service.
	 * 
	 * @param listener the listener to remove
	 */
	public void removeStorageServiceListener(IStorageServiceListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Store an item for the logged in user.
	 * 
	 * @param item the item to store
	 * @return the request id for the object storage
	 */
	public Integer storeItem(StorageItem item) {
		STAttribute attribute = new STAttribute(item.getKey(), item.getValue());

		// The key is kept because the reply is matched by request id and must rebuild the item
		// from the returned attribute list. The lock holds off a reply that comes before the put.
		synchronized (storageRequests) {
			Integer requestId = storageSvc.storeAttr(attribute);
			storageRequests.put(requestId, new Integer(item.getKey()));

			return requestId;
		}
	}

	/**
	 * Retrieve an item for the logged in user.
	 * 
	 * @param key the key for the item to retrieve
	 * @return the request id for the object retrieval
	 */
	public Integer retrieveItem(int key) {
		synchronized (queryRequests) {
			Integer requestId = storageSvc.queryAttr(key);
			queryRequests.put(requestId, new Integer(key));

			return requestId;
		}
	}

	/**
	 * Get whether the storage service is available.
	 * 
	 * @return whether the storage service is available
	 */
	public boolean isAvailable() {
		return isAvailable;
	}

	/**
	 * Notify listeners on this service. 
	 * 
	 * @param event the storage event
	 */
	protected void notifyListeners(StorageServiceEvent event) {
		// A clone is iterated so listeners may add or remove themselves while being notified. A
		// listener that throws is logged, and the remaining listeners are still notified.
		for (IStorageServiceListener listener : (Vector<IStorageServiceListener>) listeners.clone()) {
			try {
				listener.handleStorageServiceEvent(event);
			} catch (Throwable t) {
				String message = NLS.bind(LogMessages.warn_exNotifyingListener, listener.getClass()
						.getName(), event.getClass().getName());

				if (logger.isLoggable(Level.WARNING)) {
					logger.log(Level.WARNING, message, t);
				}
			}
		}
	}

	/**
	 * The StorageServiceAdapter receives StorageEvents from the IBM Sametime Storage Service
	 * and converts them to StorageServiceEvents which are propagated out to the listeners.
	 */
	private class StorageServiceAdapter implements StorageServiceListener {

		public void attrQueried(StorageEvent event) {
			if (logger.isLoggable(Level.FINE)) {
				logger.fine(LogMessages.SametimeStorageService_0);
			}
			// get the original user request id.

			Integer requestId = event.getRequestId();
			// Replies whose id has no entry (unknown or already handled) are dropped without
			// notifying anyone. Only result 0 yields an event carrying the item; any other result
			// yields one without it.
			Integer request = queryRequests.remove(requestId);

			if (request != null) {
				if (event.getRequestResult() == 0) {
					StorageItem storageItem = getStorageItem(event, request.intValue());
					StorageServiceEvent notification = new StorageServiceEvent(this, StorageServiceEvent.TYPE_RETRIEVAL_SUCCEEDED,
							requestId, storageItem);
					notifyListeners(notification);
				} else {
					StorageServiceEvent notification = new StorageServiceEvent(this, StorageServiceEvent.TYPE_RETRIEVAL_FAILED,
							requestId);
					notifyListeners(notification);
				}
			}
		}

		public void attrStored(StorageEvent event) {
			if (logger.isLoggable(Level.FINE)) {
				logger.fine(LogMessages.SametimeStorageService_1);
			}
			// get the original user request id.

			Integer requestId = event.getRequestId();
			// Handled the same way as query replies, but matched against storageRequests.
			Integer request = storageRequests.remove(event.getRequestId());

			if (request != null) {
				if (event.getRequestResult() == 0) {
					StorageItem storageItem = getStorageItem(event, request.intValue());
					StorageServiceEvent notification = new StorageServiceEvent(
							this,
							StorageServiceEvent.TYPE_STORAGE_SUCCEEDED,
							requestId,
							storageItem);
					notifyListeners(notification);
				} else {
					StorageServiceEvent notification = new StorageServiceEvent(this, StorageServiceEvent.TYPE_STORAGE_FAILED,
							requestId);
					notifyListeners(notification);
				}
			}
		}

		public void serviceUnavailable(StorageEvent event) {
			if (logger.isLoggable(Level.FINE)) {
				logger.fine(LogMessages.SametimeStorageService_2);
			}
			// The flag is set before notifying, so listeners that call isAvailable() see the new
			// state.
			isAvailable = false;
			StorageServiceEvent notification = new StorageServiceEvent(this, StorageServiceEvent.TYPE_SERVICE_UNAVAILABLE);
			notifyListeners(notification);
		}

		public void serviceAvailable(StorageEvent event) {
			if (logger.isLoggable(Level.FINE)) {
				logger.fine(LogMessages.SametimeStorageService_3);
			}
			isAvailable = true;
			StorageServiceEvent notification = new StorageServiceEvent(this, StorageServiceEvent.TYPE_SERVICE_AVAILABLE);
			notifyListeners(notification);
		}

		/**
		 * Updates are only logged; listeners are never notified of them.
		 */
		public void attrUpdated(StorageEvent event) {
			if (logger.isLoggable(Level.FINE)) {
				logger.fine(LogMessages.SametimeStorageService_4);
			}
		}

		private StorageItem getStorageItem(StorageEvent event, int key) {
			StorageItem storageItem = null;
			// The value is null when the reply has no attribute list or lacks the key. The item is
			// still built, with a null value.
			byte[] value = getAttribValue(event, key);
			storageItem = new StorageItem(key, value);

			return storageItem;
		}

		private byte[] getAttribValue(StorageEvent event, int key) {
			byte[] value = null;

			// The first attribute with a matching key wins; later duplicates are ignored.
			if (event.getAttrList() != null) {
				Iterator iterator = event.getAttrList().iterator();
				while (iterator.hasNext()) {
					STAttribute attribute = (STAttribute) iterator.next();
					if (key == attribute.getKey()) {
						value = attribute.getValue();
						break;
					}
				}
			}

			return value;
		}
	}
}
