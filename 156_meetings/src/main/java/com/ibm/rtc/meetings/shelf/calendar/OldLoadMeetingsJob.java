/*
 * Job subclass that only passes its name to Job; its run method does no work.
 */
package com.ibm.rtc.meetings.shelf.calendar;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.Job;

public class OldLoadMeetingsJob extends Job{
	
	public OldLoadMeetingsJob(String name){
		
		super(name);
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		return null;
	}

}
