package com.ibm.collaboration.realtime.buddylist.internal;

import com.ibm.collaboration.realtime.buddylist.BuddyList;
import com.ibm.collaboration.realtime.buddylist.BuddyListProvider;
import com.ibm.collaboration.realtime.buddylist.BuddyListProviderEvent;
import com.ibm.collaboration.realtime.buddylist.BuddyListProviderListener;
import com.ibm.collaboration.realtime.buddylist.BuddyListServiceUtil;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.imhub.strings.ErrorMessages;
import com.ibm.collaboration.realtime.imhub.strings.LogMessages;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;

/**
 * Job that asynchronously imports the users current buddy list
 */
class BuddyListImportJob extends BuddyListJob implements BuddyListProviderListener {
	private static final Logger logger = Logger.getLogger(BuddyListImportJob.class.getPackage().getName());
	
	/**
	 * Buddy list if successfully retrieved, otherwise <code>null</code>
	 */
	private BuddyList buddyList = null;
	
	private final CommunityInternal community;
	
	/**
	 * The retrieval status (<code>1</code> if succeeded, <code>0</code> if failed,
	 * <code>-1</code> otherwise) 
	 */
	private volatile int retrievalStatus = -1;
	
	/**
	 * Failure code passed to {@link #handleBuddyListProviderEvent(BuddyListProviderEvent)}
	 */
	private int failureCode = -1;
	
	/**
	 * Constructor
	 */
	BuddyListImportJob(CommunityInternal community) {
		super("BuddyListImportJob");
		
		this.community = community;
	}
	
	/**
	 * Returns the buddy list if successfully retrieved, otherwise <code>null</code>.
	 */
	protected BuddyList getBuddyList() {
		return buddyList;
	}
	
	/**
	 * Returns <code>1</code> if the buddy list has already been successfully retrieved, 
	 * <code>0</code> if the buddy list has already been retrieved but failed, and <code>-1</code>
	 * if the buddy list hasn't been retrieved yet.
	 */
	public int getRetreivalStatus() {
		return retrievalStatus;
	}
	
	/**
	 * Returns the failure code passed to {@link #handleBuddyListProviderEvent(BuddyListProviderEvent)}.
	 * If no failure has been received <code>-1</code> will be returned.
	 */
	public int getFailureCode() {
		return failureCode;
	}
	
	public CommunityInternal getCommunity() {
		return community;
	}
	
	/**
	 * This always returns OK_STATUS, even on failure or exception. Callers must read
	 * getRetreivalStatus, getFailureCode and getBuddyList instead.
	 */
	protected IStatus run(IProgressMonitor monitor) {
		IStatus status = Status.OK_STATUS;
		
		try {
			if (logger.isLoggable(Level.INFO)) {
				logger.log(Level.INFO, NLS.bind(LogMessages.info_retrievingOriginalBuddylistFrom, community.getAlias()));
			}

			// If not logged in, the job returns early and the retrieval status stays -1.
			if (!community.isLoggedIn()) {
				return Status.OK_STATUS;
			}
			
			BuddyListProvider buddyListProvider = BuddyListServiceUtil.getBuddyListProvider(community);
			
			if (logger.isLoggable(Level.FINE)) {
				logger.fine(NLS.bind(LogMessages.gotBlService, buddyListProvider));
			}
			
			// The listener is registered before the import starts, so an event fired during
			// importBuddyList is not missed.
			buddyListProvider.addBuddyListProviderListener(this);
			try {
				buddyListProvider.importBuddyList();
				
				// Wait for the buddy list importation to finish
				while (retrievalStatus == -1) {
					Thread.sleep(300);
				}
				
				if (retrievalStatus != 1) {
					if (logger.isLoggable(Level.WARNING)) {
						logger.log(Level.WARNING, ErrorMessages.blRetrievalFailed);
					}
				}
			} finally {
				buddyListProvider.removeBuddyListProviderListener(this);
			}
		} catch (Exception e) {
			if (logger.isLoggable(Level.INFO)) {
				logger.log(Level.INFO, LogMessages.info_exImportingBl, e);
			}
		}
		
		return status;
	}

	public void handleBuddyListProviderEvent(BuddyListProviderEvent event) {
		switch (event.getType()) {
			// Other event types are ignored and leave the status at -1, so run keeps waiting.
			case BuddyListProviderEvent.TYPE_BL_RETRIEVAL_FAILED:
				logger.warning(NLS.bind(LogMessages.gotBlRetrievalEventFailure, event.getFailureReason()));
				// On failure, buddyList stays null.
				failureCode = event.getFailureCode();
				retrievalStatus = 0;
			break;
			case BuddyListProviderEvent.TYPE_BL_RETRIEVAL_SUCCEEDED:
				if (logger.isLoggable(Level.FINE)) {
					logger.fine(LogMessages.BuddyListImportJob_1);
				}
				buddyList = event.getBuddyList();
				retrievalStatus = 1;
			break;
		}
	}
}
