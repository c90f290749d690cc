/*
 * Starts a login once a job finishes, waiting first for the default community to appear if it is
 * not there yet. On completion the adapter detaches itself from the finished job. It then either
 * logs in at once or registers a community listener. That listener detaches itself on the first
 * type-1 lifecycle event for the default community and schedules a system job that performs the
 * login. The stored x and y positions are passed unchanged to LoginEarlyStartup.startLogin on both
 * paths.
 */
package com.ibm.collaboration.realtime.login;

import com.ibm.collaboration.realtime.im.community.Community;
import com.ibm.collaboration.realtime.im.community.CommunityLifecycleEvent;
import com.ibm.collaboration.realtime.im.community.CommunityListenerAdapter;
import com.ibm.collaboration.realtime.im.community.CommunityService;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;

/**
 * Start login after reset has completed.
 */

class ResetUserJobAdapter extends JobChangeAdapter {

    ResetUserJobAdapter() {
        super();
    }

    /**
     * The coordinates are kept only to be forwarded to startLogin; the no-argument constructor
     * leaves both at 0.
     */
    ResetUserJobAdapter(int x, int y) {
        super();
        this.xPos = x;
        this.yPos = y;
    }

    public void done(IJobChangeEvent event) {
        // Detaching first makes this adapter one-shot, so a later run of the same job does not
        // start a second login.
        event.getJob().removeJobChangeListener(this);

        // Login right away if the default community is available.

        if (CommunityUtil.getDefaultCommunity() != null) {
            // On this branch the login runs directly on whatever thread delivers the job-done
            // notification.
            LoginEarlyStartup.startLogin(xPos, yPos, LoginEarlyStartup.doEarlyStartupLogin(), false);
        } else { // Register a listener for when the default community is added.
            final CommunityService commSvc = CommunityUtil.getCommunityMgr();
            commSvc.addCommunityListener(new CommunityListenerAdapter() {
                public void handleCommunityLifecycleEvent(CommunityLifecycleEvent lifecycleEvent) {
                    // Only lifecycle events of type 1 are considered; any other type leaves the
                    // listener registered and waiting.
                    if (1 == lifecycleEvent.getType()) {
                        Community comm = lifecycleEvent.getCommunity();
                        if (comm != null && CommunityUtil.isDefaultCommunity(comm.getId())) {
                            if (comm != null) {
                                // Removing the listener before scheduling keeps a later matching
                                // event from starting another login.
                                commSvc.removeCommunityListener(this);
                            }

                            // Do login on different JOB
                            Job job = new Job("startLoginJob") {

                                protected IStatus run(IProgressMonitor monitor) {
                                    LoginEarlyStartup.startLogin(xPos, yPos, LoginEarlyStartup.doEarlyStartupLogin(),
                                            false);
                                    return Status.OK_STATUS;
                                }
                            };
                            // A system job stays out of the progress UI, and the login then runs
                            // on the job's worker thread rather than on the thread that fired the
                            // community event.
                            job.setSystem(true);
                            job.schedule();
                        } // end had comm
                    } // end added
                } // end handle event
            }); // end add listener
        } // end no community yet

    }

    int xPos, yPos;

}
