package com.ibm.collaboration.realtime.buddylist.internal;

import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.storage.StorageItem;
import com.ibm.collaboration.realtime.storage.StorageJob;
import com.ibm.collaboration.realtime.storage.StorageServiceEvent;

import java.util.logging.Level;

/**
 * BuddyListStorageJob is the class that actually stores the buddylist XML in a job.
 *
 */
class BuddyListStorageJob extends StorageJob {
    /**
     * The XML text is captured at construction. Later buddy list changes need a new job.
     */
    private final String buddyList;

    /**
     * Constructor.
     * 
     * @param community The CommunityInternal whose buddylist this is.
     * 
     * @param buddyList A string representation of the buddylist.
     */
    BuddyListStorageJob(CommunityInternal community, String buddyList) {
        super(community, "BuddyListSaver"); //$NON-NLS-1$

        this.buddyList = buddyList;
    }


    @Override
    protected int getItemKey() {
        // Must match the key used in getStorageItem, since both describe the same stored item.
        return 8193;
    }

    @Override
    protected String getItemType() {
        return "buddylist";
    }

    @Override
    protected StorageItem getStorageItem() {
        // store the buddylist
        return new StorageItem(8193, getStorageBytes(buddyList, true));
    }

    @Override
    protected void handleStorageSuccess(StorageServiceEvent event) {
        // Both outcomes are only logged, at FINE level. This class does no retry and no user
        // notification.
        if (logger.isLoggable(Level.FINE))
            logger.fine("BuddyList storage succeeded."); //$NON-NLS-1$
    }

    @Override
    protected void handleStorageFailure(StorageServiceEvent event) {
        if (logger.isLoggable(Level.FINE))
            logger.fine("BuddyList storage failed."); //$NON-NLS-1$
    }
}
