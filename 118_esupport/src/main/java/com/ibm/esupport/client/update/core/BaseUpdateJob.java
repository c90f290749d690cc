/*
 * Runs one of four update-manager operations as an Eclipse job: a search for updates, a search for
 * new features, a search for specific features, or an install of the selected features. The
 * jobType chosen at construction picks the branch in run. Each branch splits a 20-unit progress
 * task around one call to UpdateModel or ISAUpdateManager. Failures are not reported through the
 * returned IStatus; the exception's status is stored in multi, which callers read back with
 * getStatus after the job ends. Installs also fill installStatuses.
 */
package com.ibm.esupport.client.update.core;

import com.ibm.esupport.client.update.core.model.UpdateModel;

import java.util.ArrayList;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Basic JOB to get updates, find new, find specific, and install new
 * 
 * 
 */
public class BaseUpdateJob extends Job {

	private static final Logger logger = ISAUpdateManagerLogger.logger;

	/**
	 * The four job types. run compares jobType against them with equals, so a string that matches
	 * none of them makes run do nothing.
	 */
	public final static String JOBTYPE_FINDUPDATES = "findUpdates";
	public final static String JOBTYPE_INSTALL = "install";
	public final static String JOBTYPE_FINDNEW = "findNew";
	public final static String JOBTYPE_FINDSPECIFIC = "findSpecific";

	private boolean isAutomatic; // is this the automatic background update
	// enumeration?
	private ArrayList<String> newFeatures = new ArrayList<String>();
	/**
	 * Overall status of the last run. The update, find-new and install paths put a fresh empty
	 * status here before they start, and a failing path replaces it with the exception's status.
	 */
	ISAUpdateManagerStatus multi = new ISAUpdateManagerStatus();
	/**
	 * Per-feature results of an install, starting as an empty array. On success they are set from
	 * installSelectedFeatures; on failure they are filtered out of multi.
	 */
	ISAFeatureStatus[] installStatuses = new ISAFeatureStatus[] {};
	private String jobType = null;

	/**
	 * Identity token for belongsTo, so that job-manager family calls such as find, cancel or join
	 * with this object pick out these jobs.
	 */
	public static final Object FAMILY = new Object();
	/**
	 * Every instance gets this one rule object, so the job manager schedules them against each
	 * other according to that rule's conflict test.
	 */
	public static final ISAUpdateMutexRule UPDATE_RULE = new ISAUpdateMutexRule();

	/**
	 * Defaults to a non-automatic find-new job. All three constructors mark the job as
	 * user-initiated, attach UPDATE_RULE and use interactive priority.
	 */
	public BaseUpdateJob(String name) {
		super(name);
		jobType = JOBTYPE_FINDNEW;
		isAutomatic = false;
		setUser(true);
		setRule(UPDATE_RULE);
		setPriority(Job.INTERACTIVE);
	}

	/**
	 * findThings should be one of the JOBTYPE constants and must not be null, because each is*
	 * check calls equals on jobType.
	 */
	public BaseUpdateJob(String name, boolean automaticUpdateCheck, String findThings) {
		super(name);
		jobType = findThings;
		isAutomatic = automaticUpdateCheck;
		setUser(true);
		setRule(UPDATE_RULE);
		setPriority(Job.INTERACTIVE);
	}

	public BaseUpdateJob(String name, boolean automaticUpdateCheck, String site, String featuresToInstall[]) {
		super(name);
		jobType = JOBTYPE_INSTALL;

		isAutomatic = automaticUpdateCheck;
		setUser(true);
		setRule(UPDATE_RULE);
		setPriority(Job.INTERACTIVE);
		for (int i = 0; featuresToInstall != null && i < featuresToInstall.length; i++) {
			newFeatures.add(featuresToInstall[i]);
		}
	}

	public boolean isInstall() {
		if (jobType.equals(JOBTYPE_INSTALL)) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isFindNew() {
		if (jobType.equals(JOBTYPE_FINDNEW)) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isUpdate() {
		if (jobType.equals(JOBTYPE_FINDUPDATES)) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isFindSpecific() {
		if (jobType.equals(JOBTYPE_FINDSPECIFIC)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * @see org.eclipse.core.runtime.jobs.Job#belongsTo(Object)
	 */
	public boolean belongsTo(Object family) {
		if (FAMILY == family) {
			return true;
		}
		return false;
	}

	/**
	 * Refer to org.eclipse.core.runtime.jobs.Job#run.
	 * 
	 * This is the method called by Eclipse when the job is scheduled to run
	 * 
	 * The action to take depends on the jobType
	 * 
	 * @param monitor
	 *        progress monitor
	 */
	protected IStatus run(IProgressMonitor monitor) {
		// Every branch returns a newly built status rather than the exception's status, so the
		// job's own result carries no failure; the error is left in multi for getStatus.
		ISAUpdateManagerStatus status = new ISAUpdateManagerStatus();

		logger.finest("Running UI Update Job");

		// The constants are distinct, so at most one branch runs. An unknown jobType falls through
		// and returns the empty status.
		if (isUpdate()) {
			status = runUpdates(monitor, "StartUpdate Job", "Update Job Completed");
		} else if (isFindSpecific()) {
			status = runSearchForSpecific(monitor, "Find New Update Job", "Find New Completed Job");
		} else if (isFindNew()) {
			status = runSearchForNew(monitor, "Find New Update Job", "Find New Completed Job");
		} else if (isInstall()) {
			status = runInstallNew(monitor, "Install new", "done installing new");
		}
		return status;
	}

	/**
	 * Initialize the model and find updates
	 * 
	 * start with a cleared model
	 */
	protected ISAUpdateManagerStatus runUpdates(IProgressMonitor monitor, String startName, String endName) {

		ISAUpdateManagerStatus status = new ISAUpdateManagerStatus();
		multi = new ISAUpdateManagerStatus();

		// The twenty units split as 1 after clearing the model, 18 handed to the sub-monitor for
		// the search, and 1 at the end, which adds up to 20.
		monitor.beginTask(startName, 20);

		try {
			logger.fine("Finding upgrades to Add-ons");

			UpdateModel model = UpdateModel.getInstance();

			model.clearOnlyModelData(false);
			monitor.worked(1);

			model.findUpdateFeatures(new SubProgressMonitor(monitor, 18));
			logger.fine("Done finding upgrades to add-ons");
			monitor.worked(1);

		} catch (ISAUpdateManagerException isau) {
			// An interrupted search also drops everything UpdateModel has cached; other failures
			// keep the cache.
			if (isau.getISAUpdateManagerStatus().isInterruptedException()) {
				UpdateModel.getInstance().clearAllCached();
			}

			multi = isau.getISAUpdateManagerStatus();
			logger.warning(isau.getExceptionMessage());

			monitor.worked(1);

			return status;
		} finally {
			// Runs on both the success and the failure path, so the monitor always ends with the
			// completion name set and done called.
			monitor.setTaskName(endName);
			monitor.done();
		}

		return status;

	}

	/**
	 * Initialize the model and find updates and new
	 * 
	 * start with a cleared model
	 */
	protected ISAUpdateManagerStatus runSearchForSpecific(IProgressMonitor monitor, String startName, String endName) {

		// Calls findNewFeatures, as runSearchForNew does, but does not reset multi first. After a
		// successful run, getStatus still holds whatever an earlier run of this job left there.
		ISAUpdateManagerStatus status = new ISAUpdateManagerStatus();

		monitor.beginTask(startName, 20);

		try {
			logger.fine("Finding new and upgrades to Add-ons");

			UpdateModel model = UpdateModel.getInstance();

			model.clearOnlyModelData(false);
			monitor.worked(1);

			model.findNewFeatures(new SubProgressMonitor(monitor, 18));
			logger.fine("Done finding new and upgrades to Add-ons");

		} catch (ISAUpdateManagerException e) {
			if (e.getISAUpdateManagerStatus().isInterruptedException()) {
				UpdateModel.getInstance().clearAllCached();
			}

			multi = e.getISAUpdateManagerStatus();
			logger.warning(e.getExceptionMessage());

			monitor.worked(1);

			return status;
		} finally {
			monitor.setTaskName(endName);
			monitor.done();
		}

		return status;

	}

	/**
	 * Initialize the model and find new features
	 * 
	 * start with a cleared model
	 */
	protected ISAUpdateManagerStatus runSearchForNew(IProgressMonitor monitor, String startName, String endName) {

		ISAUpdateManagerStatus status = new ISAUpdateManagerStatus();
		multi = new ISAUpdateManagerStatus();

		monitor.beginTask(startName, 20);

		try {
			logger.fine("Finding new Add-ons");

			UpdateModel model = UpdateModel.getInstance();

			model.clearOnlyModelData(false);
			monitor.worked(1);

			model.findNewFeatures(new SubProgressMonitor(monitor, 18));
			logger.fine("Done finding new add-ons");
			monitor.worked(1);

		} catch (ISAUpdateManagerException isau) {
			if (isau.getISAUpdateManagerStatus().isInterruptedException()) {
				UpdateModel.getInstance().clearAllCached();
			}

			multi = isau.getISAUpdateManagerStatus();
			logger.warning(isau.getExceptionMessage());

			monitor.worked(1);

			return status;
		} finally {
			monitor.setTaskName(endName);
			monitor.done();
		}

		return status;

	}

	/**
	 * The installation could have succeeded, and some status maybe errors
	 */
	private void setInstallStatus() {
		// Keeps only the children of multi that are ISAFeatureStatus instances and drops the other
		// child statuses. If there are none, installStatuses becomes an empty array.
		ArrayList<ISAFeatureStatus> f = new ArrayList<ISAFeatureStatus>();

		for (int i = 0; i < multi.getChildren().length; i++) {
			if (multi.getChildren()[i] instanceof ISAFeatureStatus) {
				f.add((ISAFeatureStatus) multi.getChildren()[i]);
			}
		}

		installStatuses = f.toArray(new ISAFeatureStatus[f.size()]);
	}

	/**
	 * Installs the selected features
	 */
	protected ISAUpdateManagerStatus runInstallNew(IProgressMonitor monitor, String startName, String endName) {

		ISAUpdateManagerStatus status = new ISAUpdateManagerStatus();
		multi = new ISAUpdateManagerStatus();

		monitor.beginTask(startName, 20);

		try {
			logger.fine("Installing Add-ons into the workbench");

			ISAUpdateManager isaUM = ISAUpdateManager.getInstance();

			monitor.worked(1);

			// On success the per-feature results come straight from the update manager, and multi
			// stays the empty status set above.
			installStatuses = isaUM.installSelectedFeatures(new SubProgressMonitor(monitor, 18));
			logger.fine("Done installing add-ons");

			monitor.worked(1);
		} catch (ISAUpdateManagerException isau) {
			if (isau.getISAUpdateManagerStatus().isInterruptedException()) {
				UpdateModel.getInstance().clearAllCached();
			}

			multi = isau.getISAUpdateManagerStatus();

			// Runs after multi is replaced, so the per-feature statuses come from the children of
			// the exception's status.
			setInstallStatus();
			logger.warning(isau.getExceptionMessage());

			monitor.worked(1);
			return status;
		} finally {
			monitor.setTaskName(endName);
			monitor.done();
		}
		return status;
	}

	/**
	 * This is the overall status <code>ISAUpdateManagerStatus</code>
	 * 
	 * @return Returns the multi.
	 */
	public ISAUpdateManagerStatus getStatus() {
		return multi;
	}

	/**
	 * This is the status for each individual
	 * 
	 * @return Returns the installStatuses.
	 */
	public ISAFeatureStatus[] getInstallStatuses() {
		return installStatuses;
	}

	public boolean isAutomatic() {
		return isAutomatic;
	}

}
