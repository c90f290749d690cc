/*
 * Reacts to credentials events. On event code 1, it resets every agent of every agent node known
 * to the topology manager and collapses the remote nodes of the topology tree. notify catches any
 * Throwable and logs it at FINE, so failures never propagate to the code raising the event.
 */
package com.ibm.esupport.managers.ui;

import com.ibm.esupport.managers.artifact.topology.INode;
import com.ibm.esupport.managers.artifact.topology.ServiceInvocationException;
import com.ibm.esupport.managers.impl.LocalDirectory;
import com.ibm.esupport.managers.topology.IAgent;
import com.ibm.esupport.managers.topology.IAgentNode;
import com.ibm.esupport.managers.topology.TopologyManagerService;
import com.ibm.esupport.managers.topology.impl.LocalAgent;
import com.ibm.esupport.sec.accounts.ICredentialsListener;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.viewers.TreeViewer;

public class CredentialsListener implements ICredentialsListener {

	private static final String className = "com.ibm.esupport.manager.ui.CredentialsListener";
	private static final Logger logger = Logger.getLogger(className);
	

	private static void resetAllAgents() {
		final TopologyManagerService tms = TopologyManagerService.getTopologyManagerService();
		try {
			// Nodes that are not IAgentNode are skipped; a ServiceInvocationException while
			// listing or resetting ends the whole pass and is only logged.
			final List nodes = tms.listNodes();
			for (Object candidate : nodes) {
				if ( !(candidate instanceof IAgentNode) ) continue;
				for (IAgent a : (List<IAgent>)((IAgentNode)candidate).getAgents() ) {
					a.reset();
				}
			}
		} catch (ServiceInvocationException e) {
			logger.logp(Level.FINE, className, "resetAllAgents", "Failed to reset agents", e);
		}
	}

	private static void collapseAllRemoteTreeNodes() {
		// Nothing happens when no topology view is registered or it has no tree viewer.
		if(MenuHelper.tmView == null) return;
		final TreeViewer treeViewer = MenuHelper.tmView.getTmFolderView().getTreeViewer();
		if(treeViewer == null) return;
		// syncExec runs the collapse on the tree's UI thread and waits for it, so notify returns
		// only after the tree has been updated.
		treeViewer.getTree().getDisplay().syncExec(new Runnable() {
			public void run() {
				TopologyManagerService tms = TopologyManagerService.getTopologyManagerService();
				Object[] expandedNodes = treeViewer.getExpandedElements();
				for(int i = 0; i < expandedNodes.length; ++i) {
					Object node = expandedNodes[i];
					// Local agents, local directories and the local node stay expanded; every
					// other expanded element is collapsed before all trees are refreshed.
					if(node instanceof LocalAgent) continue;
					if(node instanceof LocalDirectory) continue;
					if(node instanceof INode && node.equals(tms.getLocalNode())) continue;
					treeViewer.setExpandedState(node, false);
				}
				MenuHelper.refreshAll();
			}
		});
	}

	/** {@inheritDoc} */
	public void notify(int event, Object data) {
		try {
			// The argument array for the trace message is built only when FINEST logging is
			// enabled.
			if (logger.isLoggable(Level.FINEST))
				logger.logp(Level.FINEST, className, "notify", "notify( {0}, {1} )",
							new Object[] { new Integer(event), data });
	
			switch(event) {
			case 1:
				resetAllAgents();
				collapseAllRemoteTreeNodes();
				break;
			}
		} catch(Throwable e) {
			logger.logp(Level.FINE, className, "notify", "Error in notify method", e);
		}
	}

}
