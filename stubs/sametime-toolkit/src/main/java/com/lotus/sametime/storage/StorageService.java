// Stand-in for the community toolkit, written from the client's calls; it talks to the community server stand-in in stubs/community-server.
package com.lotus.sametime.storage;

import com.lotus.sametime.core.comparch.STCompApi;
import com.lotus.sametime.core.types.STAttribute;

/** Items the server stores for the signed-in user, by key; requests answer through the listeners. */
public interface StorageService extends STCompApi {

	void addStorageServiceListener(StorageServiceListener listener);

	void removeStorageServiceListener(StorageServiceListener listener);

	boolean isServiceAvailable();

	/** Stores an item; returns the request's id. */
	Integer storeAttr(STAttribute attribute);

	/** Reads an item; returns the request's id. */
	Integer queryAttr(int key);
}
