/*
 * Refreshes the subscriber count of each subscribed community through one shared background job.
 * refreshCounts schedules a single run; startRefreshLoop sets the loop flag, and each run then
 * schedules the next one after the refresh period. stopRefreshLoop clears the flag and cancels the
 * waiting run. refreshNow asks the group service for every count and then fires one list change.
 */
package com.ibm.collaboration.realtime.bcs;

import com.ibm.collaboration.realtime.bcs.groupservice.client.GroupServiceClient;
import com.ibm.collaboration.realtime.bcs.util.BCSConstants;


import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Refreshes the number of subscribers of each subscribed community from the group service, once
 * on request or in a loop with the refresh period.
 */
public class CommunityCountRefresher {

	private static CommunityCountRefresher instance;

	/**
	 * In milliseconds, so ten minutes.
	 */
	private long refreshPeriod = 600000;
	private boolean looping = false;

	private final Job job = new Job("BCS.refreshCommunityCounts") { //$NON-NLS-1$
		protected IStatus run(IProgressMonitor monitor) {
			refreshNow();
			// The check is made under the lock, so a stopRefreshLoop that lands during refreshNow
			// stops the next run. A period of zero or less ends the loop even while looping is
			// set.
			synchronized (CommunityCountRefresher.this) {
				if (looping && refreshPeriod > 0) {
					schedule(refreshPeriod);
				}
			}
			return Status.OK_STATUS;
		}
	};

	private CommunityCountRefresher() {
		job.setSystem(true);
	}

	public static synchronized CommunityCountRefresher getInstance() {
		if (instance == null) {
			instance = new CommunityCountRefresher();
		}
		return instance;
	}

	public synchronized void setRefreshPeriod(long period) {
		refreshPeriod = period;
	}

	/**
	 * Refreshes once after the delay (the loop goes on if it runs).
	 */
	public void refreshCounts(long delay) {
		// This leaves looping as it is, so if the loop is on, the run still schedules the next
		// one.
		job.schedule(delay);
	}

	public synchronized void startRefreshLoop(long delay) {
		looping = true;
		job.schedule(delay);
	}

	public synchronized void stopRefreshLoop() {
		looping = false;
		job.cancel();
	}

	void refreshNow() {
		BroadcastSuitePlugIn plugin = BroadcastSuitePlugIn.getDefault();
		// An early return still lets run go on and schedule the next run.
		if (plugin == null || !BroadcastSuitePlugIn.isLoggedIn()) {
			return;
		}
		GroupServiceClient client = new GroupServiceClient(BCSConstants.RPC_SERVER_URI, BCSConstants.PUBSUB_USERID,
				BCSConstants.PUBSUB_PASSWORD, BCSConstants.PUBSUB_TOKEN);
		if (BCSConstants.RPC_GROUP_URN != null && BCSConstants.RPC_GROUP_URN.length() > 0) {
			client.setGroupServicesURN(BCSConstants.RPC_GROUP_URN);
		}
		// Counts are cleared first, so a community whose query gives a negative count is left with
		// no stored count.
		plugin.clearSubscribeCounts();
		Object[] communities = plugin.getSubscribedCommunitiesList().toArray();
		for (int i = 0; i < communities.length; i++) {
			BCSCommunity community = (BCSCommunity) communities[i];
			int count = client.getSubscriberCount(community.getSuperDisplayName());
			if (count >= 0) {
				plugin.setSubscribeCount(community.getSuperDisplayName(), count);
			}
			// Set even when the count is negative, for example -1.
			community.setLastNumberOnline(count);
		}
		plugin.getSubscribedCommunitiesList().fireBCSListChanged(null);
	}
}
