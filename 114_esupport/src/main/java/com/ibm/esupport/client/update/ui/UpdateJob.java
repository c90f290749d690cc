package com.ibm.esupport.client.update.ui;

import com.ibm.esupport.client.update.core.BaseUpdateJob;

/**
 * Update job scheduled from the user interface. The job type ("findNew", "findUpdates", "install")
 * picks the work the base job does; listeners match finished jobs by this type and their title.
 */
public class UpdateJob extends BaseUpdateJob {

	public UpdateJob(String name, boolean isAutomatic, String jobType) {
		super(name, isAutomatic, jobType);
	}
}
