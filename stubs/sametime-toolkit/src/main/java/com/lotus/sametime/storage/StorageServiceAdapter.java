// Stand-in for the community toolkit, written from the client's calls; it talks to the community server stand-in in stubs/community-server.
package com.lotus.sametime.storage;

/** A storage listener that does nothing; override what you need. */
public class StorageServiceAdapter implements StorageServiceListener {
	public void serviceAvailable(StorageEvent event) {
	}

	public void serviceUnavailable(StorageEvent event) {
	}

	public void attrStored(StorageEvent event) {
	}

	public void attrQueried(StorageEvent event) {
	}

	public void attrUpdated(StorageEvent event) {
	}
}
