/*
 * A background job that hands a transcript's newest line time to the room adapter so it can
 * process its buffered updates.
 */
package com.ibm.collaboration.realtime.persistentchat;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

class ProcessBufferedUpdatesJob extends Job {

	ProcessBufferedUpdatesJob(ChatTextResponseHandler parentResponseHandler, String name, RtcRoomAdapter adapter, long transcriptTime) {
		super(name);
		this.responseHandler = parentResponseHandler; 
		this.adapter = adapter;
		this.transcriptTime = transcriptTime; 
	}

	final ChatTextResponseHandler responseHandler; 
	private final RtcRoomAdapter adapter;
	private final long transcriptTime;

	@Override
	public IStatus run(IProgressMonitor monitor) {
    	// With no adapter for the chat the job does nothing and still reports OK.
    	if (adapter != null) {
    		adapter.processBufferedUpdates(transcriptTime); 
    	}
		return Status.OK_STATUS;
	}
}
