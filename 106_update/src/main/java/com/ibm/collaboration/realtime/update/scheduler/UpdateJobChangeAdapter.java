/*
 * Installs and configures the features found by a finished AutomaticUpdateJob, then asks the user
 * to restart through a job scheduled on the UI thread. On a done event the update job is fetched
 * from the startup listener. If it found updates and ended with the shared OK status, a separate
 * interactive job runs installAndConfigure and then promptForRestart; if it found none, a
 * RemoveFeaturesJob is scheduled; otherwise both references are dropped. Installation runs as one
 * batch of newly built install operations, and only after the batch succeeds are the unconfigured
 * features that pass validation configured one by one. The fields startup and theJob are shared by
 * done, the install job and the UI runnable, and once startup is null, done ignores every later
 * event.
 */
package com.ibm.collaboration.realtime.update.scheduler;

import com.ibm.collaboration.realtime.update.ServiceListener;
import com.ibm.collaboration.realtime.update.strings.LogMessages;
import com.ibm.collaboration.realtime.update.util.JarVerificationService;
import com.ibm.collaboration.realtime.update.util.WaitAndRestartJob;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.swt.widgets.Display;
import org.eclipse.update.configuration.IConfiguredSite;
import org.eclipse.update.core.IFeature;
import org.eclipse.update.core.IFeatureReference;
import org.eclipse.update.core.IVerificationListener;
import org.eclipse.update.core.model.InstallAbortedException;
import org.eclipse.update.operations.IBatchOperation;
import org.eclipse.update.operations.IConfigFeatureOperation;
import org.eclipse.update.operations.IInstallFeatureOperation;
import org.eclipse.update.operations.IOperation;
import org.eclipse.update.operations.IOperationListener;
import org.eclipse.update.operations.IOperationValidator;
import org.eclipse.update.operations.OperationsManager;

/**
 * Listens for when AutomaticUpdateJob instances are done.
 * This automatically performs the install and configuration and then prompts
 * the user for a product restart.
 */
public class UpdateJobChangeAdapter extends JobChangeAdapter {
    static final Logger		logger = Logger.getLogger(UpdateJobChangeAdapter.class.getName()); 
    
    /**
     * Source of the update job in done and promptForRestart; set to null after a failed check or
     * once the restart job is scheduled, which makes done a no-op from then on.
     */
    private ServiceListener startup;
    /**
     * The job whose updates are installed; done replaces it with startup's job, and the install
     * job clears it after prompting.
     */
    private AutomaticUpdateJob theJob;
    
    public UpdateJobChangeAdapter(ServiceListener startup) {
        this.startup = startup;
    }
    
    /**
     * Constructor for a specific job
     * @param job
     */
    public UpdateJobChangeAdapter( AutomaticUpdateJob job ) {
    	// This constructor leaves startup null, so done ignores all events for this adapter and
    	// only a direct installAndConfigure call uses the given job.
    	this.theJob = job;
    }

    /**
     * Check job type and get the status.
     * @param event
     */
    public void done(final IJobChangeEvent event) {
        
    	// The job is read from startup rather than from event.getJob(); the event only has to be
    	// an AutomaticUpdateJob.
    	if (startup != null && event.getJob() instanceof AutomaticUpdateJob) {
            theJob = (AutomaticUpdateJob) startup.getJob();
            if (theJob != null) {
                if (theJob.getUpdates().length > 0) {
                    // An identity comparison, so only the shared Status.OK_STATUS instance takes
                    // the install path; any other status object, even one with OK severity,
                    // reaches the logging branch.
                    if (theJob.getStatus() == Status.OK_STATUS) {
                        // Install the updates and then prompt for restart
                        Job installJob = new Job("Install Updates Job") {
                            protected IStatus run(IProgressMonitor monitor) {
                            	try {
                            		installAndConfigure();

                                    // Prompt for user restart
                                	promptForRestart();
                                	
                                    // Reached only when installAndConfigure does not throw; on a
                                    // CoreException theJob keeps its value.
                                    theJob = null;
                                } catch (CoreException e) {
                                	logger.log(Level.SEVERE, LogMessages.exceptionDownloadingUpdates, e);
                                }
                                // Always reports OK, so an install failure shows up only in the
                                // SEVERE log entry.
                                return Status.OK_STATUS;
                            };
                        };
                        // The install runs in its own job so done returns without waiting for
                        // downloads and configuration.
                        installJob.setPriority(Job.INTERACTIVE);
                        installJob.schedule();
                    } else {
                        if( logger.isLoggable(Level.FINE)) {
                    		StringBuffer sb = new StringBuffer("Error with AdminPushUpdates: ");
	                    	for( int i = 0; i < theJob.getUpdates().length; i++ ) {
	                    		IInstallFeatureOperation feature = theJob.getUpdates()[i];
	                    		sb.append(feature.getFeature().getLabel()).append(",");
	                    	}
                        	logger.log(Level.FINE, sb.toString());
                        }
                        // Release the references to the update job and the startup listener
                        theJob = null;
                        // With startup cleared, a later AutomaticUpdateJob completion is not
                        // handled by this adapter.
                        startup = null;
                    }
                } else {
                	if( logger.isLoggable(Level.FINE )) {
                		logger.fine( "no updates found, running uninstall job");
                	}
                	// This job is created without a change listener, so nothing here reacts to its
                	// completion.
                	RemoveFeaturesJob job = new RemoveFeaturesJob();
                	job.schedule();
                }
            }
        }
    }
    
    
    /**
     * Install and configure all of the features discovered in the Automatic Update job.
     * @throws CoreException
     */
    public void installAndConfigure() throws CoreException {
    	// Get the features to be installed in the Job.
    	IInstallFeatureOperation[] installOps= theJob.getUpdates();
        // A no-op progress monitor passed into the Operations API.
        IProgressMonitor pMonitor = new NullProgressMonitor();
        // Configure runs only when install succeeds; a failed install throws so no restart is
        // prompted.
        if (!install(installOps, pMonitor)) {
            // Thrown when the batch install returns false, which skips configure and, in done's
            // install job, skips promptForRestart.
            throw new CoreException(new Status(IStatus.ERROR, UpdateJobChangeAdapter.class.getName(),
                    IStatus.ERROR, LogMessages.exceptionDownloadingUpdates, null));
        }
        configure(installOps, pMonitor);
    }

    
    private boolean install(IInstallFeatureOperation[] installOps, IProgressMonitor monitor) throws CoreException {
        IBatchOperation installOperation= getBatchInstallOperation(installOps);
        // The monitor argument is not used; the batch always runs with a new NullProgressMonitor.
        IProgressMonitor pMonitor = new NullProgressMonitor();
        return install(pMonitor, installOperation);
    }
	
    private boolean install(IProgressMonitor monitor, IBatchOperation installOperation) throws CoreException {
	    try {
	        installOperation.execute(monitor, new OperationListener());
	    } catch (InvocationTargetException e) {
	    	Throwable targetException = e.getTargetException();
	        // Aborted installs return false without logging; any other cause is logged only at
	        // FINE. A CoreException from execute is not caught and reaches the caller.
	        if (!(targetException instanceof InstallAbortedException) && logger.isLoggable(Level.FINE) ) {
	        	logger.log( Level.FINE, LogMessages.bind(LogMessages.exceptionDownloadingUpdates, e.getMessage()));
	        }
	        return false;
	    }
	    return true;
    }
    
    /**
     * Each configure operation runs independently. An exception is logged at INFO and WARNING with
     * the feature label, and the loop moves on to the next feature, so one failure does not stop
     * the rest.
     */
    private void configure(IInstallFeatureOperation[] installOps, IProgressMonitor monitor) {
        IConfigFeatureOperation[] configOps= getConfigureOperations(installOps);
		for (int i= 0; i < configOps.length; i++) {
			IConfigFeatureOperation configOp= configOps[i];
			String featureLabel = configOp.getFeature().getLabel();
		    try {
		        configOp.execute(monitor, new OperationListener());
		    } catch (Exception e) {
		    	if (logger.isLoggable(Level.INFO)) {
					logger.log(Level.INFO, e.getMessage(), e);
				}
		    	if (logger.isLoggable(Level.WARNING)) {
	    			logger.log(Level.WARNING, LogMessages.UpdateJobChangeAdapter_3 + featureLabel, e);
		    	}
		    }
		}
    }
    
    private IBatchOperation getBatchInstallOperation(IInstallFeatureOperation[] selectedJobs) {
    	// One verification listener is shared by all install operations in the batch.
    	IVerificationListener verificationListener = new JarVerificationService(null);
       	IInstallFeatureOperation[] operations = new IInstallFeatureOperation[selectedJobs.length];
       	for (int i= 0; i < selectedJobs.length; i++) {
    		IInstallFeatureOperation job= selectedJobs[i];
       		
       		IFeature[] unconfiguredOptionalFeatures = null;
       		IFeatureReference[] optionalFeatures = null;
       		// Each operation is rebuilt from the original's target site and feature with no
       		// optional features, so the output array matches the input in length and order.
       		IInstallFeatureOperation op= OperationsManager.getOperationFactory().createInstallOperation(job.getTargetSite(), job.getFeature(),
       				optionalFeatures, unconfiguredOptionalFeatures, verificationListener);
       		operations[i]=op;
    	}
       	return OperationsManager.getOperationFactory().createBatchInstallOperation(operations);
    }

    /**
     * The result can be shorter than installOps, or empty, because features that are already
     * configured or fail validation are skipped.
     */
    private IConfigFeatureOperation[] getConfigureOperations(IInstallFeatureOperation[] installOps) {
        ArrayList configOps= new ArrayList();
		for (int i= 0; i < installOps.length; i++) {
			IInstallFeatureOperation installOp= installOps[i];
			IConfiguredSite site= installOp.getTargetSite();
			if (needsToBeConfigured(installOp, site)) {
				IFeature feature= installOp.getFeature();
				IConfigFeatureOperation configOp= OperationsManager.getOperationFactory().createConfigOperation(site, feature);
				configOps.add(configOp);
			}
		}
		return (IConfigFeatureOperation[]) configOps.toArray(new IConfigFeatureOperation[configOps.size()]);
    }

    private boolean needsToBeConfigured(IInstallFeatureOperation installOp, IConfiguredSite site)
	{
		boolean needsToBeConfigured= false;
		IFeature feature= installOp.getFeature();
		// if previously disabled or unconfigured
		boolean isConfigured= site.isConfigured(feature);
		if (!isConfigured) {
			IOperationValidator validator= OperationsManager.getValidator();
			// A null status means the pending configuration has no problems; any returned status,
			// including one with OK severity, leaves the feature unconfigured.
			IStatus status= validator.validatePendingConfig(feature);
			// if the pending configuration validates without problems
			if (status == null)
				needsToBeConfigured= true;
		}
		return needsToBeConfigured;
	}

	/**
	 * Holds no state, and both callbacks return false for every operation.
	 */
	private class OperationListener implements IOperationListener
	{
		OperationListener() { }

		public boolean afterExecute(IOperation operation, Object data) {
			return false;
		}

		public boolean beforeExecute(IOperation operation, Object data) {
			return false;
		}
	}


	/**
	 * Schedules a "WaitAndRestartJob" on the UI thread for the installed updates.
	 */
    private void promptForRestart() {
        
    	// The runnable runs later on the display thread, after the install job has already cleared
    	// theJob, so it reads the updates through startup instead.
    	Display.getDefault().asyncExec(new Runnable() {
        	public void run() {
	            List updates = Arrays.asList(((AutomaticUpdateJob)startup.getJob()).getUpdates());
                WaitAndRestartJob war = new WaitAndRestartJob("WaitAndRestartJob", updates, false); // install operations
                // A delay of 0 starts the restart job as soon as the job manager allows.
                war.schedule(0);

                startup = null;
	        }
	    });
    }
    
}
