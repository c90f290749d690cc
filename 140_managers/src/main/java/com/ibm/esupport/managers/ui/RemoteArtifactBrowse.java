package com.ibm.esupport.managers.ui;

import com.ibm.esupport.browse.ui.IArtifactBrowse;
import com.ibm.esupport.managers.artifact.ILocalArtifact;
import com.ibm.esupport.managers.artifact.topology.ServiceInvocationException;
import com.ibm.esupport.managers.casemgr.CaseManagerService;
import com.ibm.esupport.managers.casemgr.ICase;
import com.ibm.esupport.managers.topology.IRemoteArtifact;
import com.ibm.esupport.managers.topology.TopologyManagerService;
import com.ibm.esupport.managers.ui.internal.nls.UIStrings;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Composite;

/**
 * This class is responsible for returning file names when Remote Browse is required.
 * It uses a <code>RemoteBrowseWidget</code> to show the remote directory structure.
 * 
 */
public class RemoteArtifactBrowse implements IArtifactBrowse {

	private RemoteBrowseWidget browseWidget;
	private ArrayList files = new ArrayList(10);
	private final TopologyManagerService tms = TopologyManagerService.getTopologyManagerService();
	/**
	 * Captured once at construction; downloaded files are associated with this case even if the
	 * current case changes later.
	 */
	private final ICase selectedCase = CaseManagerService.getCaseManagerService().getCurrentCase();

	/**
	 * RemoteArtifactBrowse Constructor
	 */
	public RemoteArtifactBrowse() {

	}

	/**
	 * Returns the first selected file name.
	 * 
	 * @return the first file name, or null if there is none
	 */
	@Override
	public String getFileName() {
		if (!files.isEmpty())
			return (String) files.get(0);
		else
			return null;
	}

	/**
	 * This function returns absolute path of input files
	 * 
	 * @return Complete list of filenames
	 */
	@Override
	public String[] getFileNames() {
		String[] returnedFiles = new String[0];
		return (String[]) files.toArray(returnedFiles);
	}

	/**
	 * Entries that are not IRemoteArtifact are skipped. A ServiceInvocationException stops the
	 * loop, but paths already added stay in files.
	 */
	private IStatus download(List list) {

		@SuppressWarnings("rawtypes")
		Iterator iterator = list.iterator();

		try {
			while (iterator.hasNext()) {
				Object obj = iterator.next();

				if (obj instanceof IRemoteArtifact) {
					IRemoteArtifact remoteArtifact = (IRemoteArtifact) obj;

					// Artifacts on this host are used in place through their remote path; others
					// are copied locally first.
					if (this.tms.isArtifactOnLocalHost(remoteArtifact)) {
						files.add(remoteArtifact.getRemotePath());
					} else {

						// Associate file with corresponding case.
						ILocalArtifact localArtifact = this.tms.retrieveAndAssociateArtifact(
								remoteArtifact, selectedCase, false, null);

						files.add(localArtifact.getPath());
					}
				}
			}
		} catch (ServiceInvocationException e) {
			return new Status(IStatus.ERROR, "", -1, "", e);
		}
		return Status.OK_STATUS;
	}

	/**
	 * Download remote file to local disk
	 * @return status
	 */

	@Override
	public int run() {
		List list = browseWidget.getRemoteArtifacts();
		
		// An empty selection clears earlier results and still reports success.
		if (list.isEmpty()) {
			files.clear();
			return 0;
		}
		
		// Normal synchronous operation
		IStatus status = download(list);
		if (status.isOK()) {
			return 0;
		} else {
			return -1;
		}
	}
	
	@Override
	public Job run_async(){
		final List list = browseWidget.getRemoteArtifacts();
		
		if (list.isEmpty()) {
			files.clear();
			return null;
		}
		
		Job job = new Job(UIStrings.RemoteArtifactBrowse_TASK_NAME_REMOTE_DOWNLOAD) {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				return download(list);
			}

		};
		return job;
	}

	/**
	 * Creates SWT Components.
	 */
	@Override
	public void addWidgets(Composite parent) {
		// Must be called before run() or run_async(), which read the selection from this widget.
		this.browseWidget = new RemoteBrowseWidget(parent);
		this.browseWidget.createWidget();
	}

}
