/*
 * A background job bound to one community that, when run, only logs an informational message
 * naming that community. It reports a fixed retrieval status of -1, and getAlertList returns a
 * null constant, so callers reading its results always get those values.
 */
package com.ibm.collaboration.realtime.privacy;

import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.imhub.strings.LogMessages;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.osgi.util.NLS;

class FirstTimeAutoStatusRetrievalJob extends Job {

	private static final AutoStatusPrefs autoStatusPrefs = null;
	private static final Logger logger = Logger.getLogger(FirstTimeAutoStatusRetrievalJob.class.getPackage().getName());
	private final CommunityInternal community;
	private final int retrievalStatus = -1;
	
	FirstTimeAutoStatusRetrievalJob(CommunityInternal comm) {
		
		super("FirstTimeAutoStatusRetrievalJob");
		community = comm;
	}

	protected AutoStatusPrefs getAlertList() {
		return autoStatusPrefs;
	}

	public int getRetreivalStatus() {
		return retrievalStatus;
	}

	public CommunityInternal getCommunity() {
		return community;
	}

	protected IStatus run(IProgressMonitor monitor) {
		IStatus status  = Status.OK_STATUS;
    	try 
    	{

			// NLS.bind puts the community alias into the message, and nothing is built when INFO
			// logging is off.
			if (logger.isLoggable(Level.INFO)) logger.log(Level.INFO,NLS.bind(LogMessages.info_gettingOriginalAutoStatusPrefsFrom, community.getAlias()));

		}
		catch(Exception e) 
		{
			if (logger.isLoggable(Level.INFO))logger.log(Level.INFO, LogMessages.info_exGettingOriginalAutoStatusPrefs, e);
			// The status uses the runtime plug-in id and the exception's message as its text, and
			// keeps the exception as its cause.
			status = new Status(IStatus.ERROR, "org.eclipse.core.runtime", IStatus.ERROR, e.getMessage(), e);
		 }		
		// This is OK_STATUS unless the log call throws, in which case it is an ERROR status carrying
		// the exception.
		return status;
	}

}
