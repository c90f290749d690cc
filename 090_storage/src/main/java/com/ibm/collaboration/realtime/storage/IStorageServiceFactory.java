package com.ibm.collaboration.realtime.storage;

import com.ibm.collaboration.realtime.RtcSession;

/**
 * The API used by community service to query the availability and obtain a storage service implementation
 */
public interface IStorageServiceFactory {   
    /**
     * Key under which the factory is looked up through CommunityInternal.getService. It is the
     * fully qualified interface name.
     */
    public static final String SVC_TYPE = IStorageServiceFactory.class.getName();
    
    /**
     * Get a suitable implementation of the storage service
     * @param session the RtcSession with which to associate the items to be stored.
     * @return the IStorageService for the server associated with the session 
     */
    public IStorageService getStorageService(RtcSession session);
}
