/*
 * Reads the saved auto status settings from the community's storage service under
 * AutoStatusStorageMgr.STORAGE_KEY, the key that AutoStatusStorageJob writes. The text of a
 * successful read is kept for getAutoStatusSettings, which returns null until
 * handleRetrievalSuccess has run.
 */
package com.ibm.collaboration.realtime.privacy;

import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.imhub.strings.Messages;
import com.ibm.collaboration.realtime.storage.RetrievalJob;
import com.ibm.collaboration.realtime.storage.StorageItem;
import com.ibm.collaboration.realtime.storage.StorageServiceEvent;

/**
 * Job that retrieves the auto-status settings from storage.
 */
class AutoStatusRetrievalJob extends RetrievalJob
{
	private String statusSettings;
	
	/**
	 * The constructor.
	 */
	AutoStatusRetrievalJob(CommunityInternal community)
	{
		super(community, "AutoStatusRetriever"); //$NON-NLS-1$
	}
	
	/**
	 * @return the auto-status settings or null if they were not retrieved.
	 */
	protected String getAutoStatusSettings()
	{
		return this.statusSettings;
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

	/**
	 * Returns null, since this job only reads; the value arrives through handleRetrievalSuccess.
	 */
	protected StorageItem getStorageItem() 
	{
		return null;
	}

	@Override
	protected void handleRetrievalSuccess(StorageServiceEvent event) 
	{
		// The stored bytes are read as UTF text and passed through verifyRemoteStorageXmlString,
		// and the result of that call is what gets kept.
		this.statusSettings = verifyRemoteStorageXmlString(event.getStorageItem().getValueAsUTFString());
	}
}
