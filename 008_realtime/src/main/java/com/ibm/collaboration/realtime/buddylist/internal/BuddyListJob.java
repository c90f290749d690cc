package com.ibm.collaboration.realtime.buddylist.internal;

import org.eclipse.core.runtime.jobs.Job;

/**
 * Jobs dealing with buddy lists. These jobs all belong to the same family
 * ({@link BuddyListStorageMgr} instances).
 */
public abstract class BuddyListJob extends Job {
	/**
	 * Constructor
	 */
	protected BuddyListJob(String name) {
		super(name);
	}
	
	/**
	 * {@inheritDoc}
	 */
	public boolean belongsTo(Object family) {
		// Passing any BuddyListStorageMgr instance as the family matches every BuddyListJob, not
		// only jobs of that manager.
		return family instanceof BuddyListStorageMgr;
	}
}
