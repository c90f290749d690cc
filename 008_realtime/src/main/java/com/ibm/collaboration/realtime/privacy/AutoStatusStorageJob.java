/*
 * Writes one auto status settings string to the community's storage service under
 * AutoStatusStorageMgr.STORAGE_KEY, the key AutoStatusRetrievalJob reads. The string is fixed when
 * the job is built, and getStorageItem packs it into a StorageItem. The success and failure
 * handlers only log at FINE level, so this class neither retries a failed write nor reports it any
 * further.
 */
package com.ibm.collaboration.realtime.privacy;

import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.imhub.strings.LogMessages;
import com.ibm.collaboration.realtime.imhub.strings.Messages;
import com.ibm.collaboration.realtime.storage.StorageItem;
import com.ibm.collaboration.realtime.storage.StorageJob;
import com.ibm.collaboration.realtime.storage.StorageServiceEvent;

import java.util.logging.Level;

/**
 * Job that stores the auto status settings in storage.
 */
class AutoStatusStorageJob extends StorageJob
{
    private final String statusSettings;

    /**
     * The constructor.
     * @param community
     * @param statusSettings
     */
    AutoStatusStorageJob(CommunityInternal community, String statusSettings)
    {
        super(community, "AutoStatusSaver"); //$NON-NLS-1$
        // The settings are fixed per job, so saving newer settings needs a new job.
        this.statusSettings = statusSettings;
    }

    @Override
    protected int getItemKey() 
    {
        return AutoStatusStorageMgr.STORAGE_KEY;
    }

    @Override
    protected String getItemType()
    {
        return Messages.autoStatusSettings;
    }

    @Override
    protected StorageItem getStorageItem() 
    {
        // The item is rebuilt from the same string on each call, using getStorageBytes with its
        // flag set to true.
        return new StorageItem(AutoStatusStorageMgr.STORAGE_KEY, getStorageBytes(this.statusSettings, true));
    }

    @Override
    protected void handleStorageSuccess(StorageServiceEvent event) 
    {
        if (logger.isLoggable(Level.FINE))
		{
        	logger.fine(LogMessages.autoStatusStorageJobSuccess);
		}
    }

    @Override
    protected void handleStorageFailure(StorageServiceEvent event) 
    {
        // A failure is only logged, through the logger inherited from StorageJob, and only when
        // FINE is enabled.
        if (logger.isLoggable(Level.FINE))
		{
        	logger.fine(LogMessages.autoStatusStorageJobFailure);
		}
    }
}
