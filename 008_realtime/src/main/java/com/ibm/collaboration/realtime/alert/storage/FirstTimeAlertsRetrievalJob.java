package com.ibm.collaboration.realtime.alert.storage;

import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.storage.RetrievalJob;
import com.ibm.collaboration.realtime.storage.StorageItem;
import com.ibm.collaboration.realtime.storage.StorageServiceEvent;

/**
 * A background job to retrieve any stored Alerts from the original store key for migration of the data to the relocated
 * store key
 */
class FirstTimeAlertsRetrievalJob extends RetrievalJob {
	private String alerts;

	FirstTimeAlertsRetrievalJob(final CommunityInternal community) {
		super(community, "AlertRetriever");
	}

	protected String getAlerts() {
		return alerts;
	}

	protected int getItemKey() {
		// Reads the original key, unlike AlertsRetrievalJob, so older stored data can be migrated
		// to the relocated key.
		return AlertStorageMgr.STORAGE_KEY_ALERTS_ORIGINAL;
	}

	protected String getItemType() {
		return "alerts"; //$NON-NLS-1$
	}

	protected StorageItem getStorageItem() {
		return null;
	}

	protected void handleRetrievalSuccess(final StorageServiceEvent event) {
		/* Verify remote XML version */
		final String val = event.getStorageItem().getString();
		alerts = verifyRemoteStorageXmlString(val);
	}
}
