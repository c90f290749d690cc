package com.ibm.esupport.inventory.job;

import com.ibm.esupport.inventory.tasks.InventoryTask;

import org.eclipse.core.runtime.jobs.JobChangeAdapter;

/**
 * Job listener that also receives processScanResults, called from InventoryJob.run only after a
 * collection returned 0.
 */
public abstract class InventoryJobChangeAdapter extends JobChangeAdapter {		

	/**
	 * Process results of an inventory scan for 'task'
	 * 
	 * @param task data from inventory has been collected for task
	 */
	public abstract void processScanResults(final InventoryTask task);
		
}
