package com.ibm.collaboration.realtime.buddylist.internal;

import org.eclipse.ui.progress.UIJob;

/**
 * BuddyListUIJob encapsulates buddylist jobs that run in the UI thread. It is able to define the
 * family of the jobs. This class can be used to derive new jobs.
 * Derived classes need only implement the IStatus runInUIThread(IProgressMonitor monitor) method.
 * 
 */
public abstract class BuddyListUIJob extends UIJob {

    /**
     * Creates and initializes a BuddyListUIJob with the given name.
     * 
     * @param name The job name.
     */
    protected BuddyListUIJob(String name) {
        super(name);
    }

    /**
     * Returns true if and only if the given family is a BuddyListStorageMgr.
     * 
     * @param family The object identifying a family.
     * 
     * @return true if and only if this BuddyListUIJob belongs to the given family.
     */
    public boolean belongsTo(Object family) {
        // Any BuddyListStorageMgr instance counts as the family. Job manager calls such as cancel
        // or join with a storage manager therefore cover all these jobs.
        if (family instanceof BuddyListStorageMgr)
            return true;

        return false;
    }

}
