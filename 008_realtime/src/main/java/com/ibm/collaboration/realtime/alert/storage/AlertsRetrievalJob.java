package com.ibm.collaboration.realtime.alert.storage;

import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.storage.RetrievalJob;
import com.ibm.collaboration.realtime.storage.StorageItem;
import com.ibm.collaboration.realtime.storage.StorageServiceEvent;

/**
 * A background job to retrieve any stored Alerts data on behalf of the Alert Storage Manager.
 */
class AlertsRetrievalJob extends RetrievalJob {
	/**
	 * Holds the verified alerts XML from the STORAGE_KEY_ALERTS item. It stays null until a
	 * retrieval succeeds.
	 */
	private String alerts;

	AlertsRetrievalJob(final CommunityInternal community) {
		super(community, "AlertRetriever");
	}

	protected String getAlerts() {
		return alerts;
	}

	protected int getItemKey() {
		return AlertStorageMgr.STORAGE_KEY_ALERTS;
	}

	protected String getItemType() {
		return "alerts"; //$NON-NLS-1$
	}

	protected StorageItem getStorageItem() {
		// A retrieval sends no item, so none is built.
		return null;
	}

	protected void handleRetrievalSuccess(final StorageServiceEvent event) {
		/* Verify remote XML version */
		final String val = event.getStorageItem().getValueAsUTFString();
		// The value is decoded as a UTF string before the version check.
		// FirstTimeAlertsRetrievalJob reads its value differently.
		alerts = verifyRemoteStorageXmlString(val);
	}
}
