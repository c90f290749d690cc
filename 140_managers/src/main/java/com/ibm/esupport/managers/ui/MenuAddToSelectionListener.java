/*
 * Takes the first artifact selected in a tree or table viewer and schedules a background transfer
 * job that copies it into the container directory given at construction. Credentials are requested
 * only when the artifact lives on a node other than the local one, and a cancelled prompt quietly
 * drops the request. The listener must be built with both a viewer and a container, or a selection
 * only logs a warning.
 */
package com.ibm.esupport.managers.ui;

import com.ibm.esupport.managers.artifact.IArtifactDirectory;
import com.ibm.esupport.managers.topology.IRemoteArtifact;
import com.ibm.esupport.managers.topology.TopologyManagerService;
import com.ibm.esupport.managers.ui.internal.nls.Messages;
import com.ibm.esupport.managers.ui.internal.nls.UIStrings;
import com.ibm.esupport.sec.Credentials;
import com.ibm.esupport.sec.accounts.AccountsProxy;
import com.ibm.esupport.sec.accounts.CredentialsUnavailableException;

import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Shell;

/**
 * listener class to support the "Add To" case menu
 */
class MenuAddToSelectionListener implements SelectionListener {
	private static final String INVALID_LISTENER_STATE = Messages.ResourceManagementUIHelper_INVALID_LISTENER_STATE;
	private static final String className = MenuAddToSelectionListener.class.getName();
	private static final Logger logger = Logger.getLogger(className);
	IArtifactDirectory container = null;
	Viewer treeOrTable = null;
	Shell displayShell = null;
	
	MenuAddToSelectionListener(Viewer treeOrTable, IArtifactDirectory container, Shell shell){
		this.treeOrTable = treeOrTable;
		this.container = container;
		displayShell = shell;
	}
	
	public void setShell(Shell shell){
		this.displayShell = shell;
	}
	
	public String toString()  {
		// Used as the argument to the invalid-state warning, so the log shows which of the viewer
		// and container was null.
		return "MenuAddToSelectionListener state: "+ treeOrTable +", " +container;
	}
	
	public void widgetDefaultSelected(SelectionEvent se) {
		update();
	}
	
	public void widgetSelected(SelectionEvent se) {
		update();
	}

	private void update() {
		// Both fields are required; when either is null the event is logged as a warning with this
		// listener's state and then ignored.
		if(container == null || treeOrTable == null) {
			String msg = MessageFormat.format(INVALID_LISTENER_STATE, new Object[] {this.toString()});
			logger.logp(Level.WARNING, className, "update", msg);
			return;
		}
		
		TopologyManagerService mgr = TopologyManagerService.getTopologyManagerService();
		IStructuredSelection ss = null;
		if (treeOrTable instanceof TreeViewer) {
			ss = (IStructuredSelection)((TreeViewer)treeOrTable).getSelection();
		} else if (treeOrTable instanceof TableViewer) {
			ss = (IStructuredSelection)((TableViewer)treeOrTable).getSelection();
		}
		
		// Only the first element of a multi-selection is transferred, and it must be an
		// IRemoteArtifact or the cast fails.
		IRemoteArtifact irArtifact = (IRemoteArtifact)ss.getFirstElement();
		
		try {
			Credentials creds = null;
			// Comparing the artifact's node with the local node decides whether a login is needed;
			// for a local artifact creds stays null and the job falls back to its empty
			// placeholder credentials.
			if(!mgr.getLocalNode().equals(irArtifact.getNode())) {
				creds = AccountsProxy.getCredentials("Operating System", MenuHelper.getHost(irArtifact), null, 1);
			}
			FileTransferJob job = new FileTransferJob(UIStrings.ResourceManagementUIHelper_TRANSFERRING_ARTIFACTS, creds);
			// A user job at short priority shows its progress to the user and runs ahead of long
			// jobs; the display comes from the viewer's control so the job can refresh the views
			// on the UI thread when it finishes.
			job.setUser(true);
			job.setRemoteArtifact(irArtifact);
			job.setContainer(container);
			job.setPriority(Job.SHORT);
			job.setDisplay(treeOrTable.getControl().getDisplay());
			job.schedule();
		} catch (CredentialsUnavailableException userCanceled) {
			// Do nothing in this case
		} catch (Exception e) {
			// Any other failure while getting credentials or setting up the job is logged with the
			// exception and shown with a fixed message instead of the exception text.
			String tmp = Messages.ResourceManagementUIHelper_ERROR_DURING_ARTIFACT_XFER;
			logger.logp(Level.WARNING, className, "update", tmp, e);
			MenuHelper.errorDialog(tmp);
		}
	}
}
