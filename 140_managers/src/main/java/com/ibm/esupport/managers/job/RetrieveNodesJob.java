package com.ibm.esupport.managers.job;

import com.ibm.esupport.managers.ui.MenuHelper;
import com.ibm.esupport.managers.ui.internal.nls.UIStrings;

import java.util.List;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * A job that is used to retrieve nodes in the background
 */
public class RetrieveNodesJob extends Job {

	/**
	 * Class name
	 */
	private static final String className = "com.ibm.esupport.managers.ui"; 

	/**
	 * Local logger
	 */
	private static final Logger logger = Logger.getLogger(className);

	/**
	 * Plug in Id
	 */
	public static final String PLUGIN_ID = "com.ibm.esupport.managers.ui";

	/**
	 * Job Type
	 */
	public static final String baseJobType = UIStrings.RetrieveAgentsJob_JobName;

	/**
	 * Runtime status
	 */
	private IStatus status = Status.OK_STATUS;
	
	/**
	 * List of retrieved nodes
	 */
	private List nodes;

	/**
	 * Job Constructor.  Sets the job name and node list 
	 * @param String name - job name
	 * @param List nodes - list of nodes
	 */
	public RetrieveNodesJob(String name, List nodes) {
		super(name);
		// The list passed in is replaced by whatever listNodes returns during run, so read the
		// result through getNodes.
		this.nodes = nodes;
	}

	/**
	 * Run the job in the background to retrieve the node list.
	 */
	protected IStatus run(IProgressMonitor monitor) {
		
		final String methodName = "run";
		logger.entering(className, methodName);

		// Retrieve the nodes
		nodes = MenuHelper.listNodes();

		// Check if the operation is cancelled.
		if (monitor.isCanceled()) {
			logger.finest("Retrieve agents job cancelled...");
			logger.exiting(className, methodName, "The job of " + RetrieveNodesJob.baseJobType + "is cancelled");
			status = Status.CANCEL_STATUS;
		}
		logger.exiting(className, methodName);
		// OK_STATUS unless cancellation was seen or setStatus replaced the value before run.
		return status;
	}

	/**
	 * Retrieve the job status
	 * @return IStatus
	 */
	public IStatus getStatus() {	
		// Returns the value returned by the last run, or the value given to setStatus.
		return status;
	}

	/**
	 * Access method - set job status
	 * @param status IStatus - SET VALUE
	 */
	public void setStatus(IStatus status) {
		this.status = status;
	}

	/**
	 * Retrieve list of nodes
	 * @return List
	 */
	public List getNodes() {
		return nodes;
	}

	/**
	 * Set the list of nodes 
	 * @param nodes List - SET VALUE
	 */
	public void setNodes(List nodes) {
		this.nodes = nodes;
	}
}
