/*
 * Builds the topology manager's tree of nodes, their agents and the agents' directories, filled
 * from the topology service's node list. Tree selections go into the shared TOPOLOGY_VIEW wrapped
 * provider. The tree registers that provider as the site's selection provider and attaches its
 * listeners for menus, selection handling and the details view. Selecting a directory sends its
 * files to the files view through tmView, so setTopologyManagerView has to be called before
 * createView.
 */
package com.ibm.esupport.managers.ui;

import com.ibm.esupport.managers.artifact.topology.ServiceInvocationException;
import com.ibm.esupport.managers.topology.IAgent;
import com.ibm.esupport.managers.topology.IAgentNode;
import com.ibm.esupport.managers.topology.IRemoteArtifact;
import com.ibm.esupport.managers.topology.IRemoteDirectory;
import com.ibm.esupport.managers.topology.TopologyManagerService;
import com.ibm.esupport.managers.ui.internal.nls.Messages;
import com.ibm.esupport.managers.ui.menubar.SelectionListenerHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.IWorkbenchPartSite;

/**
 * The tree of the topology manager view: nodes, their agents and the agents' directories.
 */
public class TopologyManagerFolderView extends FolderView {
	/**
	 * Passed to the logger as the source class name.
	 */
	private static final String className = TopologyManagerFolderView.class.getName();
	private static final Logger logger = Logger.getLogger(className);

	/**
	 * DetailsViewListener receives this value when createView runs, so it must be set first;
	 * TreeViewerSelectionListener reads the field each time the selection changes.
	 */
	private TopologyManagerView tmView = null;
	private TreeViewer viewer;

	public TopologyManagerFolderView(Composite parent) {
		this.parent = new Composite(parent, SWT.NONE);
		this.parent.setLayoutData(new GridData(GridData.FILL_BOTH));
		this.parent.setLayout(new GridLayout());
		this.shell = parent.getShell();
	}

	public void setTopologyManagerView(TopologyManagerView tmView) {
		this.tmView = tmView;
	}

	public TreeViewer getTreeViewer() {
		return viewer;
	}

	/**
	 * Builds the tree over the topology's nodes and routes its selection through the "TM"
	 * wrapped provider, which becomes the site's selection provider.
	 */
	public void createView(IWorkbenchPartSite site) {
		if (parent == null) {
			throw new RuntimeException(Messages.COMPOSITE_NOT_SET);
		}
		// An inner composite holds the tree, and the popup menus are created on it.
		Composite parentFolder = new Composite(parent, SWT.NONE);
		parentFolder.setLayout(new GridLayout());
		parentFolder.setLayoutData(new GridData(GridData.FILL_BOTH));
		// Loaded once and kept in the inherited field, so a second createView reuses the icons.
		if (icons == null) {
			icons = ResourceManagementUIHelper.getIcons();
		}
		tree = new Tree(parentFolder, SWT.MULTI | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		tree.setLayoutData(new GridData(GridData.FILL_BOTH));
		menus = ResourceManagementUIHelper.createPopUpMenus(parentFolder, "TYPE_TOPOLOGY_MANAGER"); //$NON-NLS-1$

		viewer = new TreeViewer(tree);
		viewer.setContentProvider(new TopologyFolderContentProvider(viewer));
		viewer.setLabelProvider(new TopologyFolderLabelProvider());
		viewer.setSorter(new TopologyViewerSorter());
		// Loading the helper applies the topology preferences (local mode, agent manager) to the service.
		new TopologyManagerUIHelper();
		List nodes;
		try {
			nodes = TopologyManagerService.getTopologyManagerService().listNodes();
		} catch (ServiceInvocationException e) {
			// A failed listing is logged as a warning and shows an empty tree, so the view still
			// opens.
			logger.logp(Level.WARNING, className, "createView", e.getLocalizedMessage(), e); //$NON-NLS-1$
			nodes = new ArrayList();
		}
		viewer.setInput(nodes);

		WrappedSelectionProvider selectionProvider = WrappedSelectionProvider.getInstance(WrappedSelectionProvider.TOPOLOGY_VIEW);
		// These listeners are attached to the provider, not the viewer, so they see every
		// selection passed into that shared provider.
		selectionProvider.addSelectionChangedListener(new TreeViewerSelectionListener());
		selectionProvider.addSelectionChangedListener(new SelectionListenerHandler());
		selectionProvider.addSelectionChangedListener(new DetailsViewListener(tmView));
		viewer.addSelectionChangedListener(selectionProvider);
		viewer.addDoubleClickListener(new TreeDoubleClickListener());
		tree.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent e) {
				// Setting the current selection again fires a selection event, so the menus and
				// the shared provider reflect the tree once more after the table had focus.
				viewer.setSelection(viewer.getSelection());
			}
		});
		// Static field the helper reads to find the tree.
		ResourceManagementUIHelper.treeViewer = viewer;
		site.setSelectionProvider(selectionProvider);
		// Until something is selected, the tree shows the unknown-topology menu.
		tree.setMenu(menus[ResourceManagementConstants.TYPE_UNKNOWN_TOPOLOGY]);
	}

	/**
	 * Maps the first selected element to its menu type, and shows a selected directory's files
	 * in the files view.
	 */
	class TreeViewerSelectionListener implements ISelectionChangedListener {
		public void selectionChanged(SelectionChangedEvent event) {
			// Only the first element of a multiple selection decides the menu; an empty selection
			// gives null and leaves the unknown type.
			Object first = ((IStructuredSelection) event.getSelection()).getFirstElement();
			int menuType = ResourceManagementConstants.TYPE_UNKNOWN_TOPOLOGY;
			if (first instanceof IAgentNode) {
				menuType = ResourceManagementConstants.TYPE_NODE;
			} else if (first instanceof IAgent) {
				menuType = ResourceManagementConstants.TYPE_AGENT;
			} else if (first instanceof IRemoteDirectory) {
				menuType = ResourceManagementConstants.TYPE_REMOTE_FOLDER;
				// Without a view or a files view, the table isn't updated, but the menu still
				// changes.
				if (tmView != null && tmView.getTmFilesView() != null)
					tmView.getTmFilesView().setInput((IRemoteDirectory) first);
			} else if (first instanceof IRemoteArtifact) {
				menuType = ResourceManagementConstants.TYPE_REMOTE_ARTIFACT;
			}
			ResourceManagementUIHelper.updateMenu(menus, menuType, shell, viewer.getTree(), parent);
			// Points the helper back at the tree, since the table's listener sets the field to the
			// table viewer.
			ResourceManagementUIHelper.treeViewer = viewer;
		}
	}
}
