/*
 * Runs as an Eclipse background job that downloads one remote artifact into a local artifact
 * directory through the topology manager service, reporting progress against the remote file size.
 * The caller must set the remote artifact, container and display before scheduling, because run
 * reads all three. Failures are logged and shown to the user as an authentication, authorization
 * or general error. After success or any caught failure, the job asks the display thread to
 * refresh the case folder tree and table, then returns OK.
 */
package com.ibm.esupport.managers.ui;

import com.ibm.esupport.filexfer.AuthenticatonException;
import com.ibm.esupport.filexfer.AuthorizationException;
import com.ibm.esupport.managers.artifact.IArtifactDirectory;
import com.ibm.esupport.managers.artifact.topology.ServiceInvocationException;
import com.ibm.esupport.managers.topology.IRemoteArtifact;
import com.ibm.esupport.managers.topology.TopologyManagerService;
import com.ibm.esupport.managers.ui.internal.nls.UIStrings;
import com.ibm.esupport.sec.Credentials;
import com.ibm.esupport.sec.TransportableCredentials;
import com.ibm.esupport.sec.accounts.AccountsProxy;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;

public class FileTransferJob extends Job {
	private static final String className = FileTransferJob.class.getName();
	private static final Logger logger = Logger.getLogger(className);
	/**
	 * Fallback used when the constructor gets null credentials, so creds is never null and run can
	 * ask it for a user name and password without a null check; it carries an empty character
	 * array as its password.
	 */
	private static final Credentials DUMMY_CREDS = new TransportableCredentials(null, null, null, new Properties(), "", new char []{}, false);

	IArtifactDirectory container = null;
	IRemoteArtifact irArtifact = null;
	Credentials creds = DUMMY_CREDS;
	Display display;
	
	public FileTransferJob(String name, Credentials creds) {
		super(name);
		if(creds != null)
			this.creds = creds;
	}
	
	public IStatus run(IProgressMonitor monitor) {
		TopologyManagerService tms = TopologyManagerService.getTopologyManagerService();
		try {
			// The monitor takes an int amount of work, so a size above Integer.MAX_VALUE is capped
			// before the cast; a 3,000,000,000-byte file is reported as 2,147,483,647 units
			// instead of wrapping to a negative number.
			int remoteFileSize = (int) Math.min(Integer.MAX_VALUE, tms.getRemoteFileSize(irArtifact));
			monitor.beginTask(UIStrings.UpdateJob_TASK_NAME_DOWNLOADING_FILES, remoteFileSize);
			final String username = this.creds.getUserName();
			final char [] pw = this.creds.getPassword();
			// The monitor is passed through so the transfer can report its progress against the
			// total set by beginTask.
			tms.retrieveAndAssociateArtifact(irArtifact, container, username, pw, true, monitor);
		} catch (ServiceInvocationException sie){
			logger.logp(Level.WARNING, className, "run", sie.getMessage(), sie) ;
			Throwable cause = sie.getCause();
			// The wrapped cause picks the message: an authentication failure and an authorization
			// failure each go to the accounts failure display with this job's credentials, with
			// true and false as its first argument respectively.
			if (cause != null && cause instanceof AuthenticatonException) {
				AccountsProxy.displayAuthFailure(true, MenuHelper.FAILED_TO_AUTHENTICATE, creds);
			} else if (cause != null && cause instanceof AuthorizationException) {
				AccountsProxy.displayAuthFailure(false,  MenuHelper.UNAUTHORIZED, creds);
			} else {
				String msg = sie.getLocalizedMessage();
				// Any other service failure shows the exception's own message, with the cause's
				// message appended after a line separator when there is a cause.
				if(cause != null) {
					msg += MenuHelper.LS + UIStrings.CAUSE + cause.getLocalizedMessage();
				}
				MenuHelper.errorDialog(msg);
			}
		} catch (Throwable t) {
			// Any other problem, including runtime errors from the service, is logged and shown
			// with its raw message.
			logger.logp(Level.WARNING, className, "run", t.getMessage(), t);
			MenuHelper.errorDialog(t.getMessage());
		} finally {
			// Ending the task in finally closes the progress report whether the transfer succeeded
			// or failed.
			monitor.done();
		}
				
		// get back to the display thread and refresh the table and tree
		display.asyncExec(new Runnable() {
			public void run() {
				// The views are refreshed only while the shared tree viewer is showing case
				// folders; otherwise they are left as they are.
				if (MenuHelper.treeViewer.getContentProvider() instanceof CaseFolderContentProvider) {
					MenuHelper.refreshTree();
					MenuHelper.refreshTable(container);
				}
			}
		});
		return Status.OK_STATUS;
	}

	public void setContainer(IArtifactDirectory container) {
		this.container = container;
	}
	
	public void setRemoteArtifact(IRemoteArtifact irArtifact) {
		this.irArtifact = irArtifact;
	}
	
	public void setDisplay(Display display) {
	    this.display = display;
	}
}
