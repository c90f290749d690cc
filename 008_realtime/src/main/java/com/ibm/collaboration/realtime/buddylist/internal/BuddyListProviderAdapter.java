/*
 * Reacts to buddy list provider events: when a community's buddy list is reported as updated, it
 * starts an import job for that community unless one is already running. Events of other types are
 * ignored. The check looks through jobs in the BuddyListStorageMgr instance's job family for
 * import or resolver jobs tied to the same community.
 */
package com.ibm.collaboration.realtime.buddylist.internal;

import com.ibm.collaboration.realtime.buddylist.BuddyListProviderEvent;
import com.ibm.collaboration.realtime.buddylist.BuddyListProviderListener;
import com.ibm.collaboration.realtime.im.community.Community;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;

import org.eclipse.core.runtime.jobs.Job;

/**
 * Listens to Buddy List Provider events and starts a buddy list import when one is available.
 */
public class BuddyListProviderAdapter implements BuddyListProviderListener {

    public void handleBuddyListProviderEvent(BuddyListProviderEvent bple) {
        switch (bple.getType()) {
            case BuddyListProviderEvent.TYPE_BL_UPDATED: // buddy list available
                CommunityInternal community = bple.getCommunity();
                // Only a job in the RUNNING state blocks a new import; a matching job that is only
                // waiting or sleeping does not.
                if (!importInProgress(community)) {
                    BuddyListStorageMgr.getInstance().runBuddyListImportJob(community);
                }
                break;
        }
    }

    /**
     * Scans the jobs in the storage manager's family and stops at the first import or resolver job
     * for this community. Only that job's state decides the result, so if a waiting match comes
     * before a running one, the answer is false. Resolver jobs with no community are skipped.
     */
    private boolean importInProgress(Community community) {
        boolean inProgress = false;
        Job[] jobs = Job.getJobManager().find(BuddyListStorageMgr.getInstance());

        for (Job job : jobs) {
            if (job instanceof BuddyListImportJob) {
                BuddyListImportJob importJob = (BuddyListImportJob) job;
                if (importJob.getCommunity().equals(community)) {
                    inProgress = (Job.RUNNING == job.getState());
                    break;
                }
            } else if (job instanceof BuddyListResolverJob) {
                BuddyListResolverJob resolverJob = (BuddyListResolverJob) job;
                Community resolverJobCommunity = resolverJob.getCommunity();
                if (resolverJobCommunity != null && resolverJobCommunity.equals(community)) {
                    inProgress = (Job.RUNNING == job.getState());
                    break;
                }
            }
        }

        return inProgress;
    }

}
