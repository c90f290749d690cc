/*
 * Loads a community's buddy list from the Sametime server on an Eclipse job and reports the
 * outcome to the helper's listeners. run first gets the BLComp from the session and registers a
 * BuddyListServiceAdapter. loadBuddyList then starts the asynchronous retrieval and polls the
 * adapter's status until a callback sets it or a configurable time-out passes. On success the
 * helper turns the retrieved BL into a model, sent in a TYPE_BL_RETRIEVAL_SUCCEEDED event; each
 * failure path sends TYPE_BL_RETRIEVAL_FAILED instead, and the adapter is unregistered at the end
 * of run.
 */
package com.ibm.collaboration.realtime.buddylist.sametime;

import com.ibm.collaboration.realtime.RtcSession;
import com.ibm.collaboration.realtime.buddylist.BuddyList;
import com.ibm.collaboration.realtime.buddylist.BuddyListProviderEvent;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.lotus.sametime.buddylist.BL;
import com.lotus.sametime.buddylist.BLComp;
import com.lotus.sametime.buddylist.BLEvent;
import com.lotus.sametime.buddylist.BLServiceListener;
import com.lotus.sametime.core.comparch.STSession;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Instances of this class are responsible for creating a buddy list object model for a Sametime community.
 */
public class SametimeBuddyListLoaderJob extends Job {

    private static final Logger logger =
        Logger.getLogger(SametimeBuddyListLoaderJob.class.getPackage().getName());

    private final CommunityInternal community;
    private BLComp blComp;
    private BuddyListServiceAdapter blSvcAdapter;
    /**
     * Set by initServices or run to describe a failure; it stays null when retrieval fails with a
     * reason other than 17.
     */
    private String failureExplanation;

    private final SametimeBuddyListHelper blHelper;

	SametimeBuddyListLoaderJob(CommunityInternal community, SametimeBuddyListHelper blHelper) {
        super("SametimeBuddyListLoaderThread");
        this.community = community;
        this.blHelper = blHelper;
	}

    /**
     * Succeeds only when the protocol session is an STSession: it then fetches the buddy list
     * component by name and registers the adapter, which run removes later. Otherwise it records
     * why and returns false, leaving blComp null.
     */
    private boolean initServices() {
        boolean result = false;
        RtcSession session = community.getRtcSession();
        if (session == null) {
            failureExplanation = "RTC Session is null";
        }
        else if (session.getProtocolSession() instanceof STSession) {
            blComp = (BLComp)((STSession) session.getProtocolSession()).getCompApi("com.lotus.sametime.buddylist.BLComp");
            blSvcAdapter = new BuddyListServiceAdapter();
            blComp.addBLServiceListener(blSvcAdapter);
            result = true;
        }
        else {
            failureExplanation = "RTC Session is not a Sametime Session";
        }

        return result;
    }


    /**
     * Always returns OK_STATUS; success or failure reaches callers only through the listener
     * events sent from this job.
     */
    public IStatus run(IProgressMonitor monitor) {

        if (initServices()) {
            // Make the async call that will trigger the BLServiceListener callback
            if (!loadBuddyList()) {
                BuddyListProviderEvent event = null;
                int blRetrieveFailedReasonCode = blSvcAdapter.blRetrieveFailedReasonCode;

                // Reason 17 gets a fixed explanation; any other reason leaves the explanation
                // null, but the code itself is carried in the event.
                if (17 == blRetrieveFailedReasonCode) {
                    failureExplanation = "Sametime classic buddylist does not exist.";
                }

                event = new BuddyListProviderEvent(this, BuddyListProviderEvent.TYPE_BL_RETRIEVAL_FAILED,
                                                   null, failureExplanation, community, blRetrieveFailedReasonCode);

                blHelper.notifyListeners(event);
            }
            else {
                // Run synchronously.
                BuddyList blModel = blHelper.createBuddyListModel(blSvcAdapter.bl, community);
                // Built from the bl field the adapter kept; the reset in loadBuddyList clears only
                // the status, not that field.
                BuddyListProviderEvent e =
                    new BuddyListProviderEvent(this, BuddyListProviderEvent.TYPE_BL_RETRIEVAL_SUCCEEDED, blModel, null, community);

                blHelper.notifyListeners(e);
            }
        }
        else {
            BuddyListProviderEvent e =
                new BuddyListProviderEvent(this, BuddyListProviderEvent.TYPE_BL_RETRIEVAL_FAILED,
                                           null, failureExplanation, community);

            blHelper.notifyListeners(e);
        }

        // blComp is null when initServices failed before fetching it, and then no listener was
        // added.
        if (blComp != null) {
            blComp.removeBLServiceListener(blSvcAdapter);
        }

        return Status.OK_STATUS;
    }

    /**
     * Get the com.ibm.collaboration.realtime.community.sametime preference.
     * @return time-out in seconds.
     */
    private int getClassicBuddylistImportTimeoutSecs() {
        // Falls back to 30 seconds when the preference is unset.
        return Platform.getPreferencesService().getInt(
                "com.ibm.collaboration.realtime.community.sametime",
                "classicBuddylistImportTimeoutSecs",
                30,
                null);
    }

    /**
     * Returns true only if the success callback arrived within the time-out. The request is
     * asynchronous, so the result is found by polling the adapter every 500 ms; any exception,
     * including an interrupt during the sleep, counts as failure.
     */
    private boolean loadBuddyList() {
        boolean answer = false;
        try {
            blComp.setSametimeBL();
            // Async retrieval is started (continued in BuddyListServiceAdapter)
            blComp.getBuddyList();

            // Wait for BuddyListServiceAdapter to update status.

            // As documented (see java.lang.Thread#sleep(long millis)),
            // sleep granularity is limited by underlying platform.
            final int sleepSamplingMillisec = 500;

            // Get user-configurable time-out ...
            int timeoutSecs = getClassicBuddylistImportTimeoutSecs();

            // Convert that to a corresponding brute force counter number of
            // samples that we will wait for blSvcAdapter.blRetrievalStatus
            // to change to something other than BLSvcAdapter.STATUS_UNKNOWN.
            int waitBound = timeoutSecs * (1000/sleepSamplingMillisec);

            // With the default 30 seconds, waitBound is 30 * (1000 / 500) = 60, so at most 60
            // sleeps of 500 ms; the loop exits early once a callback changes the status.
            for (int i=0;
                 (BuddyListServiceAdapter.STATUS_UNKNOWN == blSvcAdapter.blRetrievalStatus) &&
                 (i < waitBound);
                 ++i)
            {
                Thread.sleep(sleepSamplingMillisec);
            }

            // A status still unknown after the loop means no callback came in time, which the last
            // branch reports with the time-out.
            boolean status = blSvcAdapter.blRetrievalStatus == BuddyListServiceAdapter.STATUS_SUCCESS;
            if (status) {
                if (logger.isLoggable(Level.FINE)) {
                    logger.fine(LogMessages.SametimeBuddyListLoaderJob_4);
                }
                answer = true;
            }
            else if (blSvcAdapter.blRetrievalStatus == BuddyListServiceAdapter.STATUS_FAILURE) {
                if (logger.isLoggable(Level.WARNING)) {
                    logger.warning(LogMessages.SametimeBuddyListLoaderJob_5);
                }
                answer = false;
            }
            else {
                if (logger.isLoggable(Level.WARNING)) {
                    // Failed to receive response within time-out limit.
                    logger.warning(LogMessages.SametimeBuddyListLoaderJob_6 + " [" + timeoutSecs + " secs]");
                }
                answer = false;
            }
        }
        catch (Exception e) {
            if (logger.isLoggable(Level.WARNING)) {
                logger.log(Level.WARNING, LogMessages.SametimeBuddyListLoaderJob_3, e);
            }
            answer = false;
        }

        // Returns the status to unknown so a later retrieval starts fresh; bl and the reason code
        // are left for run to read.
        blSvcAdapter.reset();
        return answer;
    }


    /**
     * Receives BLComp callbacks and passes their results to the polling thread through its fields.
     */
    private class BuddyListServiceAdapter implements BLServiceListener {

        BL bl;  // buddylist

        // User-defined
        static final int STATUS_UNKNOWN = -1;
        static final int STATUS_FAILURE = 0;
        static final int STATUS_SUCCESS = 1;
        /**
         * Volatile so the polling loop sees the callback's write; because bl and the reason code
         * are set before it, a reader that sees the new status also sees them.
         */
        volatile int blRetrievalStatus = STATUS_UNKNOWN;
        int blRetrieveFailedReasonCode;
        
        void reset() {
            blRetrievalStatus = STATUS_UNKNOWN;
        }

        public void blRetrieveSucceeded(BLEvent e) {
            if (logger.isLoggable(Level.FINE)) {
                logger.fine(LogMessages.SametimeBuddyListLoaderJob_7);
            }
            bl = e.getBL();
            blRetrievalStatus = STATUS_SUCCESS;
        }

        public void blRetrieveFailed(BLEvent e) {
            if (logger.isLoggable(Level.WARNING)) {
                // Reason 17 gets its own warning message; any other reason is logged with its
                // number.
                if (17 == e.getReason()) {
                    logger.warning(LogMessages.SametimeBuddyListLoaderJob_8);
                } else {
                    logger.log(Level.WARNING, LogMessages.SametimeBuddyListLoaderJob_9, new Integer(e.getReason()));
                }
            }
            
            blRetrieveFailedReasonCode = e.getReason();
            blRetrievalStatus = STATUS_FAILURE;
        }

        //
        // We don't support adding or removing of buddies
        //
        public void blSetSucceeded(BLEvent e)  {}
        public void blSetFailed(BLEvent e)     {}
        public void blUpdated(BLEvent e)       {}
        /**
         * Availability changes and overflow are ignored, so the status stays unknown until a
         * retrieval callback arrives or the wait times out.
         */
        public void serviceUnavailable(BLEvent e) {}
        public void serviceAvailable(BLEvent e) {}
        public void blOverflowed(BLEvent e)    {}
    }

}
