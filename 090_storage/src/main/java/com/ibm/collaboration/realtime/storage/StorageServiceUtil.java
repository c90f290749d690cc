/*
 * Finds the storage service for a community in two steps. First the factory is looked up among the
 * community's services under the factory interface name. Then the factory is asked for the service
 * bound to the community's RTC session. Any exception in either step is logged at INFO and gives a
 * null result, so callers check for null instead of catching.
 */
package com.ibm.collaboration.realtime.storage;

import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.storage.strings.LogMessages;

import java.util.logging.Level;
import java.util.logging.Logger;

public class StorageServiceUtil {
    private static final Logger logger = Logger.getLogger(StorageServiceUtil.class.getPackage().getName());    
    
    public static IStorageServiceFactory getStorageServiceFactory(CommunityInternal community) {

        IStorageServiceFactory factory = null;

        try {
            // Look up the storage service factory through the community's services
            factory = (IStorageServiceFactory)community.getService(IStorageServiceFactory.SVC_TYPE);
        } catch (Exception e) {
            if (logger.isLoggable(Level.INFO)) {
                logger.log(Level.INFO, LogMessages.warn_failedToGetStorageServce, e);
            }
        }
        return factory;
    }

    public static IStorageService getStorageService(CommunityInternal community) {
        IStorageService service = null;
        try {
            IStorageServiceFactory factory = getStorageServiceFactory(community);
            // A missing factory returns null without calling getRtcSession.
            if (null != factory)
                service = factory.getStorageService(community.getRtcSession());
        } catch (Exception e) {
            if (logger.isLoggable(Level.INFO)) {
                logger.log(Level.INFO, LogMessages.warn_failedToGetStorageServce, e);
            }
        }
        return service;
    }
}
