/*
 * Runs one QuickFindService search as a background Eclipse system job and keeps the results for
 * the caller to read after the job ends. The job reports cancellation only when the service is a
 * QuickFindDirectoryService whose searchCancelled flag is set once search returns. cancelSearch
 * forwards to the service's own cancel.
 */
package com.ibm.collaboration.realtime.quickfind.services;

import com.ibm.collaboration.realtime.quickfind.QuickFindResult;
import com.ibm.collaboration.realtime.quickfind.QuickFindService;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class SearchJob extends Job {

	private QuickFindResult[] results;

	private final String args;

	private final QuickFindService service;

	public SearchJob(QuickFindService service, String args) {
		super("Quick Find Directory Search Job");
		this.service = service;
		this.args = args;
		setSystem(true);
	}

	/**
	 * Any QuickFindService instance passed as the family matches every SearchJob, so job-manager
	 * family calls reach all search jobs at once.
	 */
	public boolean belongsTo(Object family) {
		if (family instanceof QuickFindService) {
			return true;
		}
		return false;
	}

	protected IStatus run(IProgressMonitor monitor) {
		results = service.search(args);
		if ((service instanceof QuickFindDirectoryService) && (((QuickFindDirectoryService)service).searchCancelled)) {
			return Status.CANCEL_STATUS;
		}else {
			return Status.OK_STATUS;
		}
	}

	/**
	 * Stays null until run has returned from the search.
	 */
	public QuickFindResult[] getSearchResults() {
		return results;
	}

	public String getServiceName() {
		return service.getServiceName();
	}

	public void cancelSearch() {
		service.cancel();
	}
}
