/*
 * Background job that parses the stored primary buddies list and keeps the result for getItems.
 * When the loader reports changed data, it saves the parsed list back through
 * PrimaryBuddiesStorage.
 */
package com.ibm.collaboration.realtime.primarybuddies;

import java.util.ArrayList;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class LoadPrimaryBuddiesJob extends Job {
	
	private ArrayList<PrimaryBuddy> items = null;

	public LoadPrimaryBuddiesJob(){
		super("LoadPrimaryBuddiesJob");
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		IStatus jobStatus = Status.OK_STATUS;
		
		if (monitor.isCanceled())
		{
			jobStatus = Status.CANCEL_STATUS;
		}
		else
		{
			final PrimaryBuddiesListXMLLoader latestLoader = new PrimaryBuddiesListXMLLoader();

			latestLoader.parseList();
			items=latestLoader.getPrimbuds();
			if (latestLoader.isChangedData()) {
				PrimaryBuddiesStorage.getDefault().savePrimBudsList(items);
			}
		}
		return jobStatus;
	}
	
	/**
	 * Null until run has parsed the list, and still null when the job was cancelled before
	 * starting.
	 */
	public ArrayList<PrimaryBuddy> getItems() {
		return items;
	}
}
