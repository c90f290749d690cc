package com.ibm.collaboration.realtime.buddylist;

import com.ibm.collaboration.realtime.buddylist.internal.BuddyListMgr;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.imhub.strings.LogMessages;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Static lookups of the buddy list service and of the provider for each community.
 */
public class BuddyListServiceUtil {
	
    private static final Logger logger = Logger
            .getLogger(BuddyListServiceUtil.class.getPackage().getName());
	
    /**
     * Retrieves the {@link BuddyListProvider} for the specified community. The
     * method relies on
     * {@link #getBuddyListProviderFactory(CommunityInternal)}.
     * 
     * @param community the community for which to retrieve the buddy list
     *            provider
     * 
     * @return the buddy list provider, null if not found
     */
    public static BuddyListProvider getBuddyListProvider(CommunityInternal community) {
        try{
            // A null community or any exception from the lookup or the factory is logged at INFO
            // and becomes a null return. Callers must check for null rather than catch exceptions.
            BuddyListProviderFactory factory = getBuddyListProviderFactory(community);
            if (factory == null) {
                return null;
            }
            return factory.getBuddyListProvider(community);
        } catch(Exception e){
            if (logger.isLoggable(Level.INFO)) {
                logger.log(Level.INFO,
                        LogMessages.info_failedToLocateBuddyListProvider, e);
            }
        }
        return null;
    }

    public static BuddyListProviderFactory getBuddyListProviderFactory(
            CommunityInternal community) {
        try{
            // If the service registered under SVC_TYPE is of another type, the cast throws
            // ClassCastException, which is caught below and yields null.
            return (BuddyListProviderFactory) community
                    .getService(BuddyListProviderFactory.SVC_TYPE);
        } catch(Exception e){
            if (logger.isLoggable(Level.INFO)) {
                logger.log(Level.INFO,
                        LogMessages.info_failedToLocateBuddyListProvider, e);
            }
        }
        return null;
    }

    /**
     * @return the BuddyList Service
     */
    public static BuddyListService getBuddyListService() {
        // Returns whatever BuddyListMgr.getInstance yields, typed as the public interface.
        return BuddyListMgr.getInstance();
    }
}
