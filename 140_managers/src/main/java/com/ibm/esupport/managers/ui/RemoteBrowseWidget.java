/*
 * Builds a multi-select tree of agent nodes with their directories and files, and tracks what the
 * user selects in it. createWidget wires the content, label and sorter providers. It then loads
 * the node list on a helper thread while the calling thread waits. If listing fails, it shows an
 * error, retries in local mode and restores the previous mode afterwards. An IP given through
 * setIp narrows the top-level nodes to the matching agent. Selection events update the directory,
 * artifact and artifact list that callers read through the getters.
 */
package com.ibm.esupport.managers.ui;

import com.ibm.esupport.managers.artifact.topology.ServiceInvocationException;
import com.ibm.esupport.managers.topology.IAgentNode;
import com.ibm.esupport.managers.topology.IRemoteArtifact;
import com.ibm.esupport.managers.topology.IRemoteDirectory;
import com.ibm.esupport.managers.topology.TopologyManagerService;
import com.ibm.esupport.managers.ui.internal.nls.UIStrings;
import com.ibm.esupport.managers.ui.preferences.TopologyManagerPreferencePage;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;

/**
 * This composite is used to display a list of Remote Directories/Files, i.e.
 * show nodes from a given agent.
 * 
 */
public class RemoteBrowseWidget {

	Composite parent;

	boolean showFiles;

	Tree tree;

	TreeViewer treeViewer;

	IRemoteDirectory remoteDir;
	
	File remoteFile;
	
	IRemoteArtifact remoteArtifact;
	
	/**
	 * This list starts empty and is replaced, not cleared, on each non-empty selection, so an
	 * empty selection leaves the previous list in place.
	 */
	List remoteArtifacts = new ArrayList();
	
	private String ip;

	/**
	 * Filters only the top-level agent nodes, whose parent is the ArrayList input; deeper elements
	 * always pass. A top-level element is cast to IAgentNode and kept when its IP address or its
	 * name equals the check value. For example, with a check value of agentA, a node named agentA
	 * stays and every other top-level node is hidden.
	 */
	private class AgentFilter extends ViewerFilter {
		private String ipAddressToCheck = null;
		public void setIpAddressToCheck(String ipAddress) {
			ipAddressToCheck = ipAddress;
		}
		@Override
		public boolean select(Viewer viewer, Object parentElement, Object element) {
			// if tree root is not an arraylist, then let it through
			if (!(parentElement instanceof ArrayList)) {
				return true;
			} else {
				// no ip address to check, so show everything
				if (ipAddressToCheck == null) {
					return true;
				} else {
					// check either UPN or IP address
					if (ipAddressToCheck.equals(((IAgentNode)element).getIPAddress()) || ipAddressToCheck.equals(((IAgentNode)element).getName())) {
						return true;
					} else {
						return false;
					}
				}
			}
		}
		
	}
	/**
	 * Constructor for the RemoteBrowseWidget
	 */
	public RemoteBrowseWidget(Composite parent) {
		this.parent = parent;
		showFiles = true;

		ResourceManagementUIHelper.initIcons(parent.getDisplay());

	}

	/**
	 * Builds the tree of agent nodes and waits until the node list has been loaded.
	 */
	public void createWidget() {
		parent.getShell().setText(UIStrings.REMOTE_BROWSE_DIALOG);
		parent.setLayout(new GridLayout(1, true));
		parent.setLayoutData(new GridData(GridData.FILL_BOTH));
		tree = new Tree(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		tree.setLayoutData(new GridData(GridData.FILL_BOTH));

		TopologyManagerPreferencePage pref = new TopologyManagerPreferencePage();
		
		TopologyManagerService tms = TopologyManagerService.getTopologyManagerService();
		treeViewer = new TreeViewer(tree);
		final TopologyViewerSorter fSorter = new TopologyViewerSorter();

		TopologyFolderContentProvider tfcp = new TopologyFolderContentProvider(treeViewer);

		tfcp.enableShowFiles();
		treeViewer.setContentProvider(tfcp);

		TopologyFolderLabelProvider tfcl = new TopologyFolderLabelProvider();

		treeViewer.setLabelProvider(tfcl);
		treeViewer.setSorter(fSorter);
		
		final ArrayList nodes = new ArrayList();

		final AgentFilter vf = new AgentFilter();
		// The filter captures ip here, so setIp must be called before createWidget to have any
		// effect on the tree.
		vf.setIpAddressToCheck(ip);

		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					List agentNodeList = null;
					try {
						agentNodeList = tms.listNodes();
						nodes.addAll(agentNodeList);
					} catch (ServiceInvocationException e1) {
						MenuHelper.errorDialog(e1.getMessage());
						// The second listing runs in local mode. The finally restores the prior
						// mode whether the retry succeeds or fails, and a failed retry leaves the
						// node list empty.
						boolean previousMode = tms.isLocalMode();
						try {
							tms.setLocalMode(true);
							agentNodeList = tms.listNodes();
							nodes.addAll(agentNodeList);
						} catch (ServiceInvocationException e2) {
							nodes.clear();
						} finally {
							tms.setLocalMode(previousMode);
						}
					}
					// The filter and input are applied on the UI thread because this code runs on
					// the helper thread.
					treeViewer.getTree().getDisplay().asyncExec(new Runnable() {
						public void run() {
							treeViewer.addFilter(vf);
							treeViewer.setInput(nodes);
						}
					});
				} finally {
					// The notify is in a finally so that the waiting caller is released even when
					// listing throws an unchecked error.
					synchronized (this) {
						this.notify();
					}
				}
			}
		};
		// The thread is started while the caller holds its monitor. The helper's synchronized
		// notify therefore cannot run until wait has released that monitor, so the notification is
		// not missed.
		synchronized (thread) {
			thread.start();
			try {
				thread.wait();
			} catch (InterruptedException e) {
			}
		}
		// Sets the loaded nodes as input right after the wait. When the caller is the UI thread,
		// the runnable posted by the helper runs later, adds the filter and sets the same list
		// again.
		treeViewer.setInput(nodes);
		treeViewer.addSelectionChangedListener(new TreeViewerSelectionListener());
		treeViewer.addDoubleClickListener(new TreeDoubleClickListener());
	}

	public void enableShowFiles() {
		showFiles = true;
	}

	public void disableShowFiles() {
		showFiles = false;
	}

	/**
	 * Selecting a directory clears the artifact. Selecting an artifact also sets its parent as the
	 * directory, so getRemoteDirectory reflects the last directory touched. Only the first
	 * selected element drives these two fields, while every selected element goes into the
	 * artifact list.
	 */
	public class TreeViewerSelectionListener implements ISelectionChangedListener {

		@Override
		public void selectionChanged(SelectionChangedEvent event) {
			IStructuredSelection selection = ((IStructuredSelection) event.getSelection());
			Object obj = selection.getFirstElement();
			Object[] selectedObjs = selection.toArray();
			
			if (obj instanceof IRemoteDirectory) {
				remoteDir = (IRemoteDirectory)obj;
				remoteArtifact = null;
			}

			if (obj instanceof IRemoteArtifact) {
				remoteArtifact = (IRemoteArtifact) obj;
				remoteDir = ((IRemoteArtifact) obj).getParent();
			}
			if(selectedObjs.length > 0)
				remoteArtifacts = Arrays.asList(selectedObjs);
		}

	}

	/**
	 * Get the remote directory that was selected
	 * 
	 * @return remote directory, null if no directory was selected
	 */
	public IRemoteDirectory getRemoteDirectory() {
		return remoteDir;
	}
	
	public File getFile() {
		return remoteFile;
	}
	
	public IRemoteArtifact getRemoteArtifact() {
		return remoteArtifact;
	}
	
	/**
	 * Get the list of IRemoteArtifacts selected by user
	 * @return List<IRemoteArtifact>
	 */
	public List getRemoteArtifacts() {
		return remoteArtifacts;
	}
	/**
	 * @return Returns the IP.
	 */
	public String getIp() {
		return ip;
	}

	/**
	 * @param ip
	 *            The IP to set.
	 */
	public void setIp(String ip) {
		this.ip = ip;
	}

}
