/*
 * Saves one alerts XML string to remote storage as a background storage job. The string given at
 * construction becomes the stored item under STORAGE_KEY_ALERTS, the same key the alerts retrieval
 * job reads, and the outcome is only logged.
 */
package com.ibm.collaboration.realtime.alert.storage;

import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.storage.StorageItem;
import com.ibm.collaboration.realtime.storage.StorageJob;
import com.ibm.collaboration.realtime.storage.StorageServiceEvent;

import java.util.logging.Level;

/**
 * A storage job for Alerts to be stored in the remote service for use by the Alert Storage Manager.
 */
class AlertsStorageJob extends StorageJob {
	private final String alerts;

	AlertsStorageJob(final CommunityInternal community, final String alerts) {
		super(community, "AlertsSaver");
		setSystem(true);
		this.alerts = alerts;
	}

	protected int getItemKey() {
		return AlertStorageMgr.STORAGE_KEY_ALERTS;
	}

	protected String getItemType() {
		return "alerts"; //$NON-NLS-1$
	}

	protected StorageItem getStorageItem() {
		// Builds the bytes from the held string on each call, using the inherited getStorageBytes.
		return new StorageItem(AlertStorageMgr.STORAGE_KEY_ALERTS, getStorageBytes(alerts, true));
	}

	protected void handleStorageSuccess(final StorageServiceEvent event) {
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("Alerts storage succeeded."); //$NON-NLS-1$
		}
	}

	/**
	 * A failure is only logged at FINE; nothing here retries the save or reports it to the caller.
	 */
	protected void handleStorageFailure(final StorageServiceEvent event) {
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("Alerts storage failed."); //$NON-NLS-1$
		}
	}

	protected String getAlerts() {
		return alerts;
	}
}
