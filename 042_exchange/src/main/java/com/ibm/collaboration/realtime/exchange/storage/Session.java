package com.ibm.collaboration.realtime.exchange.storage;

/**
 * Storage subclasses must define a Session class to be returned from
 * StorageFactory#getSession.
 */
public interface Session 
    extends Validation, StorageSession, CalendarStorage, MultipleMessageStoreSupport, MessageStorage, Disposable {
    
}
