package com.ibm.esupport.media.dita.job;

import com.ibm.esupport.media.iea.core.IEANavRefElement;

import org.eclipse.core.runtime.jobs.JobChangeAdapter;

/**
 * Adapter for keeping informed of state changes in DitaJobs.
 * 
 */

public class DitaJobChangeAdapter extends JobChangeAdapter {
	/**
	 * Called by <code>DitaJob</code> when an element was parsed and
	 * contained no further navigation links.
	 * 
	 */
	public void updateElement(IEANavRefElement navElement) {
		// by default do nothing
	}
	
	/**
	 * Called by <code>DitaJob</code> when the content of an element could
	 * not be read or parsed.
	 * 
	 */
	public void invalidElement(IEANavRefElement navElement) {
		// by default do nothing
	}
}
