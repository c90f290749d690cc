// Stand-in for the community toolkit, written from the client's calls; it talks to the community server stand-in in stubs/community-server.
package com.lotus.sametime.storage;

/** Told of storage requests' results and of items changed by my other logins. */
public interface StorageServiceListener {
	void serviceAvailable(StorageEvent event);

	void serviceUnavailable(StorageEvent event);

	void attrStored(StorageEvent event);

	void attrQueried(StorageEvent event);

	void attrUpdated(StorageEvent event);
}
