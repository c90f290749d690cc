package com.ibm.collaboration.realtime.storage;

/**
 * Listener interface for a class that wants to be notified when a storage service event occurs.
 */
public interface IStorageServiceListener {
    /**
     * Receivers such as BaseStorageServiceJob filter events by request id themselves.
     */
    void handleStorageServiceEvent(StorageServiceEvent event);
}
