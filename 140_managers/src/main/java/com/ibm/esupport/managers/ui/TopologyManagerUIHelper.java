/*
 * Fills the topology tree and the file table of the resource browser from the topology service. A
 * static block runs once when the class loads, before any instance exists. It copies the
 * remote-access flag and the agent manager connection settings from the plug-in preferences into
 * the shared service. getFolderContents rebuilds the tree as node, then agent, then remote root
 * folder with its first level of subfolders, and stores each model object and a type code on its
 * item. getFileContents lists the artifacts of a chosen container as table rows that carry the
 * same keys.
 */
package com.ibm.esupport.managers.ui;

import com.ibm.esupport.managers.artifact.IArtifact;
import com.ibm.esupport.managers.artifact.IArtifactContainer;
import com.ibm.esupport.managers.artifact.topology.INode;
import com.ibm.esupport.managers.artifact.topology.ServiceInvocationException;
import com.ibm.esupport.managers.topology.IAgent;
import com.ibm.esupport.managers.topology.IAgentManagerClient;
import com.ibm.esupport.managers.topology.IAgentNode;
import com.ibm.esupport.managers.topology.IRemoteArtifact;
import com.ibm.esupport.managers.topology.IRemoteDirectory;
import com.ibm.esupport.managers.topology.TopologyManagerService;
import com.ibm.esupport.managers.ui.internal.nls.Messages;

import java.text.Format;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class TopologyManagerUIHelper extends ResourceManagementUIHelper {

	
	private  static final String UNABLE_TO_ACCESS_AGENT_ROOT_FOLDER = Messages.UNABLE_TO_ACCESS_AGENT_ROOT_DIRECTORY;
	private static final String className = "com.ibm.esupport.managers.ui.TopologyManagerUIHelper"; //$NON-NLS-1$
	
	private static final Logger logger = Logger.getLogger(className);
	/**
	 * Shared service obtained once; its local-mode flag is global state that getFolderContents
	 * switches for a moment and then restores.
	 */
	private static final TopologyManagerService tms = TopologyManagerService.getTopologyManagerService();
	static {
		IAgentManagerClient client = tms.getAgentManagerClient();
		TopologyManagerPlugin plugin = ((TopologyManagerPlugin)TopologyManagerPlugin.getDefault());
		IPreferenceStore ps = plugin.getPreferenceStore();
		// IPreferenceStore returns false for an unset boolean, so without this preference remote
		// access stays off and the service starts in local mode.
		boolean enabled  = ps.getBoolean("enableRemoteAccess"); //$NON-NLS-1$
		// Local mode is the negation of remote access, as on the preference page.
		tms.setLocalMode(!enabled);
		client.setAgentManagerHostName(ps.getString("agentManagerHostNamePreference")); //$NON-NLS-1$
		client.setAgentManagerPort(ps.getString("agentManagerPortPreference")); //$NON-NLS-1$
		client.setAgentManagerUserName(ps.getString("agentManagerUserNamePreference")); //$NON-NLS-1$
		client.setAgentManagerPassword(ps.getString("agentManagerPasswordPreference")); //$NON-NLS-1$
	}
	
	
	
	public TopologyManagerUIHelper() {
	
	}

	/**
	 * Clears the tree and returns one top-level item per agent node; elementType is not read. Each
	 * item stores its model object under "object" and a TYPE_* code under "type".
	 */
	protected TreeItem[] getFolderContents(Tree tree, int elementType, Image[] images) {

		tree.removeAll();
		TreeItem[] agentChildren = null;
		
		
		List agents = null;
		// If listing fails, the error is shown and the call is retried in local mode so the local
		// agent can still appear; if that also fails an empty list is used, so agents is never
		// null below.
		try {
			agents = tms.listNodes();
		} catch (ServiceInvocationException e) {
			errorDialog(e.getMessage());
			
			// Use fallback TMS to get the local agent and continue processing
			boolean localMode = tms.isLocalMode();
			try {
				tms.setLocalMode(true);
				agents = tms.listNodes();
			} catch (ServiceInvocationException e1) {
				agents = new ArrayList();
			} finally {
				// Restores the caller's mode even when the retry throws, because the flag lives on
				// the shared service.
				tms.setLocalMode(localMode);
			}
		}
		treeViewer.setInput(agents);
		// Iterates under the list's own lock, so other code that changes this list while holding
		// the same lock cannot interleave with the loop.
		synchronized (agents) {
			agentChildren = new TreeItem[agents.size()];
			int i = 0;
			for (Iterator it = agents.iterator(); it.hasNext(); ) {
				INode node = (INode) it.next();
				// Nodes that are not IAgentNode get no tree item and do not advance i, so filled
				// slots stay contiguous from index 0.
				if (!(node instanceof IAgentNode)) {
					continue;
				}
				IAgentNode agentNode = (IAgentNode) node;
				agentChildren[i] = createTreeItem(tree, images, agentNode.getDisplayName(), 8);
				agentChildren[i].setData("object", agentNode); //$NON-NLS-1$
				agentChildren[i].setData("type", new Integer(TYPE_NODE)); //$NON-NLS-1$
				agentChildren[i].addListener(SWT.Selection, getMenuListener());
				
				List aaas = agentNode.getAgents();
				
				for (Iterator ait = aaas.iterator(); ait.hasNext(); ) {
					IAgent agent = (IAgent) ait.next();
					TreeItem aaaChild = createTreeItem(agentChildren[i], images, agent.getDisplayName(), 9);
					aaaChild.setData("object", agent); //$NON-NLS-1$
					aaaChild.setData("type", new Integer(TYPE_AGENT)); //$NON-NLS-1$
					aaaChild.addListener(SWT.Selection, getMenuListener());
					
					// Agents without file browsing appear as leaves with no folder subtree.
					if (!agent.supportsFileBrowsing()) {
						continue;
					}
					
					
					final IAgent agentToQuery = agent;
					final TreeItem itemToFill = aaaChild;
					final Image[] imagesCopy = images;
					IRemoteDirectory root = null;
					// A failed lookup is logged and treated like a null root, so the agent still
					// shows but without folders.
					try {
						root = agentToQuery.getRootDirectory();
					} catch (ServiceInvocationException e) {
						logger.logp(Level.WARNING, className, "getChildren", //$NON-NLS-1$
								Messages.TopologyManagerUIHelper_ERROR_GETTING_REMOTE_FS, e);
					}
					
					if (root == null) {
						Object[] params = new Object[]{agentToQuery.getDisplayName(), agentToQuery.getNode().getDisplayName()};
						// Fills the pattern with the agent name as argument 0 and its node's
						// display name as argument 1.
						Format formatter = new MessageFormat(UNABLE_TO_ACCESS_AGENT_ROOT_FOLDER);
						String message = formatter.format(params);
						logger.logp(Level.WARNING, className, "run", message); //$NON-NLS-1$
						continue;
					}
					
					final TreeItem fsRoot = createTreeItem(itemToFill, imagesCopy, root.getDisplayName(), 10);
					fsRoot.setData("object", root); //$NON-NLS-1$
					fsRoot.setData("type", new Integer(TYPE_REMOTE_FOLDER)); //$NON-NLS-1$
					fsRoot.addListener(SWT.Selection, getMenuListener());
					
					List directories = null;
					// Only one level below the root is loaded here; a failed listing leaves the
					// root with no children instead of aborting the whole tree.
					try {
						directories = agentToQuery.listDirectories(root.getPath());
					} catch (ServiceInvocationException e) {
						directories = new ArrayList();
					}
					for (Iterator cit = directories.iterator(); cit.hasNext(); ) {
						IRemoteDirectory directory = (IRemoteDirectory) cit.next();
						TreeItem itemChild = createTreeItem(fsRoot, imagesCopy, directory.getDisplayName(), 10);
						itemChild.setData("object", directory); //$NON-NLS-1$
						itemChild.setData("type", new Integer(TYPE_REMOTE_FOLDER)); //$NON-NLS-1$
						itemChild.addListener(SWT.Selection, getMenuListener());
					}
				}
				
				i++;
			}
		}
		
	
		return agentChildren;
	}

	/**
	 * Clears the table and adds one row per artifact of the container: name, size and modification
	 * time. It returns null, with the table left empty, when container is not an
	 * IArtifactContainer. Each artifact must also be an IRemoteArtifact, or the cast throws.
	 */
	TableItem[] getFileContents(Table fileTable, int elementType, Object container) {
	
		fileTable.removeAll();
		List contents = null;
		TableItem[] fileChildren = null;
		
		if (container instanceof IArtifactContainer) {
			synchronized(container) {
				contents = ((IArtifactContainer) container).getArtifacts();
				fileChildren = new TableItem[contents.size()];
				
				int i = 0;
				for (Iterator it = contents.iterator(); it.hasNext(); i++) {
					IArtifact file = (IArtifact) it.next();
					
					fileChildren[i] = new TableItem(fileTable, elementType);
					long longSize = ((IRemoteArtifact)file).getRemoteFileSize();
					long longModified = ((IRemoteArtifact)file).getLastModified();
					// A size or time of -1 or lower shows as UNKNOWN; otherwise a size such as
					// 1234567 becomes a grouped number in the default locale, for example
					// 1,234,567.
					String size = (longSize > -1) ? 
							NumberFormat.getNumberInstance().format(longSize) : UNKNOWN;
					String modified = UNKNOWN;
					if (longModified > -1) {
						Date d = new Date(longModified);
						modified = sdf.format(d);
					}
					
					fileChildren[i].setText(new String[]{file.getDisplayName(), size, modified});
					fileChildren[i].setData("type", new Integer(TYPE_REMOTE_ARTIFACT)); //$NON-NLS-1$
					fileChildren[i].setData("object", file); //$NON-NLS-1$
					// Marks the row's origin under FILE_TYPE_KEY in addition to the type code
					// stored above.
					fileChildren[i].setData("FILE_TYPE_KEY", "TYPE_TOPOLOGY_MANAGER"); //$NON-NLS-1$ //$NON-NLS-2$
				}
				return fileChildren;
			}
		}
		return fileChildren;
	}

}
