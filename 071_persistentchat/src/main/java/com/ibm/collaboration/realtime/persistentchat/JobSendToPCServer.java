package com.ibm.collaboration.realtime.persistentchat;

import com.ibm.collaboration.realtime.persistentchat.strings.LogMessages;
import com.ibm.rtc.web.utils.HTTPRequestResponse;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.httpclient.NameValuePair;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobManager;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Background system job that sends one request to the persistent chat REST URL and keeps the
 * response for getServerResponse.
 */
public class JobSendToPCServer extends Job {
	private static final Logger logger = Logger.getLogger(PersistentChatTree.class.getName());

	private NameValuePair [] itsParms = null;
	private boolean isPostRequest = false;
	private HTTPRequestResponse itsResponse = null;
	public JobSendToPCServer() {
		super("JobGetFromPCServer");
		// A system job is hidden from the progress UI.
		setSystem(true);
	}

	protected IStatus run(IProgressMonitor monitor) {
		doJobNow();
		
		return Status.OK_STATUS;
	}
	
	public void doJobNow() {
		logger.log(Level.FINE, "Trace entering method: doJobNow()");
		
		try {
			// On failure the exception is only logged and itsResponse is set to null;
			// run still returns OK.
			itsResponse = PersistentChatUtil.getInputStreamViaApache(PersistentChatUtil.getRestUrl(), itsParms, isPostRequest);
		} catch (Exception e) {
			itsResponse = null;
			if(logger.isLoggable(Level.FINE))
				logger.log(Level.FINE, LogMessages.SendToPCSvrExc, e);
		}
		
		logger.log(Level.FINE, "Trace exiting method: doJobNow()");
	}

	@Override
	public boolean belongsTo(Object family) {
		// Every instance of this class belongs to one family, which isJobInProgress relies on.
		if ( family instanceof JobSendToPCServer ) {
			return true;
		} else {
			return false;
		}
	}
	
	public static boolean isJobInProgress()
	{
		// This instance only serves as a family key for find; it is never scheduled, so it never
		// counts itself.
		JobSendToPCServer s = new JobSendToPCServer();
		IJobManager manager = Job.getJobManager();
		Job[] jobs = manager.find(s);
		boolean retVal = false;
		if (jobs!=null && jobs.length!=0)
		{
			retVal = true;
		}
		return retVal;
	}
	
	
	/**
	 * @param action
	 * @param parms
	 * @param isPostRequest
	 */
	public void setActionParms(String action, NameValuePair [] parms, boolean isPostRequest) {

		if ( logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, "Trace entering method: setActionParms({0}, {1}, {2})", new Object[]{action, parms, Boolean.toString(isPostRequest)});			
		}
			
		// Servers newer than 8.000101 are not sent a POST request
		this.isPostRequest = false;
		if (isPostRequest) {
			// Only reached for a true flag; a false argument leaves this.isPostRequest false,
			// as set above.
			if (ExtPersistentChatPlugin.compareVersionToServer(8.000101) > 0)
				this.isPostRequest = false;
			else
				this.isPostRequest = isPostRequest;
		}
		
		// If null then just append this one parameter only
		if ( parms != null ) {
			// With parms, "action" and "plugin"="9.0" come first, so two given parms give an array
			// of four. A null parms sends only "action", without "plugin".
			itsParms = new NameValuePair[parms.length + 2];
			itsParms[0] = new NameValuePair("action", action);
			itsParms[1] = new NameValuePair("plugin", Double.toString(9.0));
			for (int i = 0; i < parms.length; i++) {
				itsParms[i+2] = parms[i];
			}
		} else {
			itsParms = new NameValuePair[1];
			itsParms[0] = new NameValuePair("action", action);
		}
		
		logger.log(Level.FINE, "Trace exiting method: setActionParms()");
		
	}
	
	/**
	 * @return {@link HTTPRequestResponse} from server
	 */
	public HTTPRequestResponse getServerResponse() {
		return itsResponse;
	}
}
