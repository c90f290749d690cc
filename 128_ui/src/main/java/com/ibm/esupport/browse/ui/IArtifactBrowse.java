package com.ibm.esupport.browse.ui;

import org.eclipse.core.runtime.jobs.Job;

/**
 * Provide a technology specific method to browse for an artifact (file) to load.
 * If implementations of this interface are provided, the user will be asked to
 * select which to use before starting to load the selected artifact.
 */
public interface IArtifactBrowse extends IBrowseWidget {
	/**
	 * Return the name of the selected artifact if the user completed the
	 * dialog by selecting an artifact.
	 * @return The selected artifact, or null if none was selected (e.g. the dialog was Cancelled).
	 */
	public String getFileName();
	/**
	 * Return multiple file names - valid if a multi-selection was requested and supported
	 * @return The selected artifacts, or null if none was selected (e.g. the dialog was Cancelled).
	 */
	public String[] getFileNames();

	/**
	 * The browse method has completed and it is now okay to start the load.
	 * 
	 * @return Either Window.OK to start the load or some other value to prevent it
	 */
	public int run();

	/**
	 * The browse method has completed and it is now okay to start the load.
	 * This method returns a Job to perform the load, allowing the browse
	 * wizard to return to the user early.

	 * @return A Job that should be run to perform the load, or null if
	 * there is nothing left to run.
	 */
	public Job run_async();
}
