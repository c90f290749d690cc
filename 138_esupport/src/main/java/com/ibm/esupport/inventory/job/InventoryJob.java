/*
 * Runs one inventory collection as an Eclipse background job for a given task, calling
 * CollectInventory with the task's address and port and turning the returned code into an IStatus.
 * The authentication, authorization, COLLECTION_ACTIVE and AIX_ISSUE codes come back as OK
 * statuses whose code field carries the value, so listeners must inspect getCode to tell them from
 * success. Any other nonzero code gives an ERROR status with a localized message. On a zero
 * return, a registered InventoryJobChangeAdapter gets processScanResults before the job finishes.
 * A scheduling rule keyed on the task's UUID keeps two jobs for the same task from running at
 * once.
 */
package com.ibm.esupport.inventory.job;

import com.ibm.esupport.internal.inventory.ui.nls.Messages;
import com.ibm.esupport.inventory.core.CollectInventory;
import com.ibm.esupport.inventory.tasks.InventoryTask;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;

public class InventoryJob extends Job {
	
	class InventoryRule implements ISchedulingRule {
		public InventoryTask task = null;
		
		public InventoryRule ( InventoryTask task ) {
			this.task = task; 
		}
		
		public boolean isConflicting ( ISchedulingRule rhs ) {
			if ( !(rhs instanceof InventoryRule)) {
                return false;
            }
			// Rules conflict only when both belong to tasks with equal UUIDs, so the job manager
			// runs jobs for one task one after another while jobs for other tasks run in parallel.
			return ((InventoryRule)rhs).task.getUuid().equals(task.getUuid());
		}
		
		public boolean contains ( ISchedulingRule rhs ) {
			if (rhs == this)
				return true; 
			return false;
		}
	}
	
	private InventoryJobChangeAdapter inventoryJobAdapter = null;
	private InventoryTask task = null;
	private String bundle = null;
	
	public static final String ISA_INVENTORY_JOB = "ISA Inventory";    
	public static final int AUTHENTICATION_FAILURE = 16;
	public static final int AUTHORIZATION_FAILURE = 32;
        
        public static final int COLLECTION_ACTIVE = 7;
	public static final int AIX_ISSUE = 8;
	
	/**
	 * Construct Job
	 */
	public InventoryJob(InventoryTask task, String bundleName) {		
		super(ISA_INVENTORY_JOB);
		
		this.task = task;
		this.bundle = bundleName;
		
		InventoryRule rule = new InventoryRule( task );
        setRule(rule);            
	}	
	
	/* 
	 * Collect the inventory data, override the 'run' method
	 */
	public IStatus run(IProgressMonitor monitor) {	    
		// Cancellation is checked only here, before collection starts; once the call below begins,
		// the monitor is not consulted again.
		if ( monitor.isCanceled() ) {
	        return Status.CANCEL_STATUS;
	    }
	    
	    int ret = CollectInventory.inventoryCollection(task.getIpAddress(), task.getPort());
	    if (ret == AUTHENTICATION_FAILURE) {
	    	return new Status(IStatus.OK, bundle, AUTHENTICATION_FAILURE, "", null); //$NON-NLS-1$
	    }
	    
	    if (ret == AUTHORIZATION_FAILURE) {
	    	return new Status( IStatus.OK, bundle, AUTHORIZATION_FAILURE, "", null ); //$NON-NLS-1$
    }

	    if ( ret == COLLECTION_ACTIVE ) {
	           return new Status(IStatus.OK, bundle, COLLECTION_ACTIVE, "Collection active", null);
	        }
	    if ( ret == AIX_ISSUE ) {
	           return new Status(IStatus.OK, bundle, AIX_ISSUE, "Collection failed on AIX system", null);
	        }
	    
	        // Example: a return of 3 matches none of the codes above, so it yields an ERROR status
	        // with collectionFailed bound to the task's hostname.
	        if ( ret != 0) {
	            String msg = Messages.bind(Messages.collectionFailed, task.getHostname());

	    		return new Status(IStatus.ERROR, bundle, 0, msg, null);
	    }
	        
        // Reached only on a zero return; the adapter runs on the job's thread before run returns,
        // and so before any done notification.
        if (inventoryJobAdapter != null) {
        	inventoryJobAdapter.processScanResults(task);
        }

		return Status.OK_STATUS;
	}
	
	public void addInventoryChangeListener( final InventoryJobChangeAdapter adapter ) {
        if (adapter != null) {
	        // Only the last non-null adapter receives processScanResults, although every adapter
	        // added stays registered as a job change listener.
	        inventoryJobAdapter = adapter;
	        addJobChangeListener(adapter);
	    }
	}
	
	/**
	 * Lets callers find or cancel all inventory jobs through the job manager by passing
	 * ISA_INVENTORY_JOB as the family.
	 */
	public boolean belongsTo(Object family) {		
		return ISA_INVENTORY_JOB.equals(family);
	}
	
	/**
	 * Get the type of job
	 *
	 * @return job type
	 */
	public String getJobType() {
		return ISA_INVENTORY_JOB;
	}
}
