package com.ibm.collaboration.realtime.storage;

/**
 * The API to access a server that provides storage capability
 */
public interface IStorageService {
    
    /**
     * Registers a listener.
     * @param listener
     */
    public void addStorageServiceListener(IStorageServiceListener listener);
    
    /**
     * Removes a listener from the list.
     * @param listener
     */
    public void removeStorageServiceListener(IStorageServiceListener listener);
    
    /**
     * Store a StorageItem in the associated session.
     * @param storageItem the item to store.
     * @return the Integer request id the service assigns to the storage request 
     */
    public Integer storeItem(StorageItem storageItem);
    
    /**
     * Initiates the asynchronous retrieval of a stored item.
     * @param key the key of the item to be retrieved.
     * @return the Integer request id the service assigns to the retrieval request 
     */
    public Integer retrieveItem(int key);
    
    /**
     * Checks availability of the storage service.
     * @return true if the storage service is available
     */
    public boolean isAvailable();
}
