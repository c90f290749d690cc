/*
 * Cancels all jobs in the platform job manager that belong to the IEA job family when this media
 * source is cleaned up.
 */
package com.ibm.esupport.media.iea.core;

import com.ibm.esupport.internal.media.iea.nls.UIStrings;
import com.ibm.esupport.media.source.IMediaSourceCleanUp;

import org.eclipse.core.runtime.jobs.Job;

public class IEACleanUp implements IMediaSourceCleanUp {

	/* (non-Javadoc)
	 * @see com.ibm.esupport.media.source.IMediaSourceCleanUp#cleanUp()
	 */
	public void cleanUp() {
		Job.getJobManager().cancel(UIStrings.IEA_JOB);
	}

}
