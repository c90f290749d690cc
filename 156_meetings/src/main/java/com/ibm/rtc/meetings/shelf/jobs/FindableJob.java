package com.ibm.rtc.meetings.shelf.jobs;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Lightweight job to use for family search only.
 */
public class FindableJob extends Job {
	  
	public FindableJob() {
		super("FindableJob"); //$NON-NLS-1$
		setSystem(true);
	}

	/*
	 * Simple implementation just to satisfy the abstract base class requirement.
	 */
	protected IStatus run(IProgressMonitor monitor) {
		// Does no work; the job exists only to be found by family.
		return Status.OK_STATUS;
	}
	
	/**
	 * Indicate whether the job is lightweight for comparison by family.
	 * 
	 * @see org.eclipse.core.runtime.jobs.Job#belongsTo(java.lang.Object)
	 */
	public boolean belongsTo(Object family) {
		
		// Any FindableJob instance works as the family key and matches every FindableJob, the
		// passed instance included.
		if (family instanceof FindableJob) {
			return true;
		} else {
			return false;
		}
	}

}
