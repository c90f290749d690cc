/*
 * Keeps a Sametime storage listener registered for one community, so that changes to the stored
 * buddy list reach buddy list provider listeners, and passes import and export requests to the
 * shared helper. Registration runs as a system job, delayed by 2000 ms. It is scheduled at
 * construction when the community is already logged in, and again on each logged-in event. The job
 * removes and then re-adds one lazily created listener. Imports from the server run as a
 * short-priority background job. File imports and all exports call the helper directly.
 */
package com.ibm.collaboration.realtime.buddylist.sametime;

import com.ibm.collaboration.realtime.RtcSession;
import com.ibm.collaboration.realtime.buddylist.BuddyList;
import com.ibm.collaboration.realtime.buddylist.BuddyListProvider;
import com.ibm.collaboration.realtime.buddylist.BuddyListProviderListener;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityListenerAdapter;
import com.ibm.collaboration.realtime.im.community.CommunityLoginEvent;
import com.lotus.sametime.core.comparch.STSession;
import com.lotus.sametime.storage.StorageService;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Handles the import and export of the contact (buddy) list for classic
 * Sametime users.
 */
public class SametimeBuddyListProvider implements BuddyListProvider {

	private static final Logger logger = Logger.getLogger(SametimeBuddyListProvider.class.getPackage().getName());
	private final CommunityInternal community;
	/**
	 * The helper is a shared singleton, so provider listeners added through any provider are held
	 * by the same object.
	 */
	private final SametimeBuddyListHelper blHelper;
	/**
	 * Created lazily by getStorageAdapter and then reused, so the remove and add calls in the job
	 * always act on the same listener object.
	 */
	private SametimeStorageListener storageAdapter;
	private final CommunityAdapter communityAdapter = new CommunityAdapter();

	SametimeBuddyListProvider(CommunityInternal community) {
		this.community = community;
		blHelper = SametimeBuddyListHelper.getInstance();
		// init runs last, after all fields are set, because it may schedule a job that reads
		// community.
		init();
	}

	private void init() {
		community.addListener(communityAdapter);
		// A community that is already logged in sends no new login event, so registration has to
		// be started here.
		if (community.isLoggedIn()) {
			addStorageServiceListener();
		}
	}

	private void addStorageServiceListener() {
		AddStorageServiceListenerJob job = new AddStorageServiceListenerJob();
		job.setSystem(true);
		// A system job is kept out of the user-visible progress list, and schedule(2000) starts it
		// no sooner than two seconds from now.
		job.schedule(2000);
	}

	/**
	 * Registers the storage listener with the Sametime storage service of the
	 * current session.
	 */
	private class AddStorageServiceListenerJob extends Job {

		AddStorageServiceListenerJob() {
			super("AddStorageServiceListenerJob");
		}

		@Override
		public IStatus run(IProgressMonitor monitor) {
			RtcSession rtcSession = community.getRtcSession();
			if (rtcSession != null) {
				STSession protocolSession = (STSession) rtcSession.getProtocolSession();
				SametimeStorageListener listener = getStorageAdapter();
				StorageService service = (StorageService) protocolSession
						.getCompApi("com.lotus.sametime.storage.StorageComp");
				// The listener is removed before it is added. Repeated runs, from construction and
				// from each login, then replace the earlier registration rather than add a second
				// one.
				service.removeStorageServiceListener(listener);
				service.addStorageServiceListener(listener);
				if (logger.isLoggable(Level.FINE)) {
					logger.fine(LogMessages.SametimeBuddyListProvider_1);
				}
			} else if (logger.isLoggable(Level.FINE)) {
				logger.fine(LogMessages.SametimeBuddyListProvider_2);
			}
			// OK is returned even when there is no session. The job is not retried, so
			// registration waits for the next logged-in event.
			return Status.OK_STATUS;
		}
	}

	/**
	 * 
	 * @return the StorageService adapter for this BuddyListProvider
	 */
	private SametimeStorageListener getStorageAdapter() {
		// This is not synchronized. The adapter is first built inside the registration job, on a
		// worker thread.
		if (storageAdapter == null) {
			storageAdapter = new SametimeStorageListener(community);
		}
		return storageAdapter;
	}

	CommunityInternal getCommunity() {
		return community;
	}

	/**
	 * Removes the login listener from the community, for a provider that is no longer used.
	 */
	void dispose() {
		// Only the community login listener is removed here. The storage listener stays with the
		// storage service.
		community.removeListener(communityAdapter);
	}

	@Override
	public void addBuddyListProviderListener(BuddyListProviderListener listener) {
		blHelper.addBuddyListProviderListener(listener);
	}

	@Override
	public void removeBuddyListProviderListener(BuddyListProviderListener listener) {
		blHelper.removeBuddyListProviderListener(listener);

	}

	@Override
	public void importBuddyList() {
		if (logger.isLoggable(Level.FINE)) {
			logger.fine(LogMessages.SametimeBuddyListProvider_3);
		}
		SametimeBuddyListLoaderJob job = new SametimeBuddyListLoaderJob(community, blHelper);
		job.setPriority(Job.SHORT);
		job.setSystem(true);
		job.schedule();
	}

	@Override
	public String getBuddyListFileExtension() {
		// The extension is returned without a leading dot.
		return "dat"; //$NON-NLS-1$
	}

	@Override
	public void exportBuddyList(BuddyList list, File file) {
		blHelper.exportBuddyList(list, file, community);
	}

	@Override
	public void exportBuddyList(BuddyList list) {
		blHelper.exportBuddyList(list, community);
	}

	@Override
	public void importBuddyList(File file) {
		blHelper.importBuddyList(file, community);
	}

	// this adapter registers the storage listener after log-in
	private class CommunityAdapter extends CommunityListenerAdapter {
		/**
		 * Only TYPE_LOGGED_IN triggers registration. Every other login event type is ignored.
		 */
		public void handleCommunityLoginEvent(CommunityLoginEvent event) {
			switch (event.getType()) {
			case CommunityLoginEvent.TYPE_LOGGED_IN:
				addStorageServiceListener();
				break;
			default:
				break;
			}
		}
	}
}
