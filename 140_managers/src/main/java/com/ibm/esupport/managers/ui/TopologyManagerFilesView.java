/*
 * Builds the topology manager's file table (name, size, last modified) in its own composite and
 * fills it with the artifacts of the directory the tree selects. Row selections go to the shared
 * topology wrapped selection provider and switch the popup menu to the remote-artifact type.
 * createView creates tableViewer, so it must run before setInput.
 */
package com.ibm.esupport.managers.ui;

import com.ibm.esupport.managers.topology.IRemoteDirectory;
import com.ibm.esupport.managers.ui.internal.nls.Messages;
import com.ibm.esupport.managers.ui.internal.nls.UIStrings;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.IWorkbenchPartSite;

/**
 * The table of the topology manager view: the files of the directory selected in the tree.
 */
public class TopologyManagerFilesView extends FilesView {
	private TopologyManagerView tmView = null;
	private TableViewer tableViewer;

	public TopologyManagerFilesView(Composite parent) {
		// The parent field is replaced by a new child composite of the given one, while the shell
		// comes from the given parent.
		this.parent = new Composite(parent, SWT.NONE);
		this.parent.setLayoutData(new GridData(GridData.FILL_BOTH));
		this.parent.setLayout(new GridLayout());
		this.shell = parent.getShell();
	}

	public void setTopologyManagerView(TopologyManagerView tmView) {
		this.tmView = tmView;
	}

	public TableViewer getTableViewer() {
		return tableViewer;
	}

	/** Shows the files of a directory; they are read when the table asks for them. */
	public void setInput(IRemoteDirectory dir) {
		// dir.getArtifacts() runs during this call, so a remote listing is fetched now; if that
		// fetch fails, the table shows empty.
		tableViewer.setInput(dir.getArtifacts());
	}

	public void createView(IWorkbenchPartSite site) {
		if (parent == null) {
			throw new RuntimeException(Messages.COMPOSITE_NOT_SET);
		}
		final String[] titles = { UIStrings.COLUMN_TITLE_NAME, UIStrings.COLUMN_TITLE_SIZE,
				UIStrings.COLUMN_TITLE_LAST_MODIFIED };
		// Pixel widths matched to titles by index; adding a column means extending both arrays.
		final int[] widths = { 250, 100, 300 };
		// The menus come back as an array indexed by the ResourceManagementConstants types that
		// updateMenu receives.
		menus = ResourceManagementUIHelper.createPopUpMenus(parent, "TYPE_TOPOLOGY_MANAGER"); //$NON-NLS-1$
		table = new Table(parent, SWT.MULTI | SWT.BORDER | SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL);
		table.setLayoutData(new GridData(GridData.FILL_BOTH));
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		for (int i = 0; i < titles.length; i++) {
			TableColumn column = new TableColumn(table, SWT.NONE);
			column.setText(titles[i]);
			column.setWidth(widths[i]);
		}
		tableViewer = new TableViewer(table);
		// The menus read both viewers' selections, also before the case manager opens.
		ResourceManagementUIHelper.tableViewer = tableViewer;
		tableViewer.setContentProvider(new TopologyFileContentProvider());
		tableViewer.setLabelProvider(new TopologyFileLabelProvider());
		tableViewer.setComparator(new TopologyFileViewerComparator());
		// Same TOPOLOGY_VIEW key the folder view uses, so the tree and this table feed one
		// provider instance.
		WrappedSelectionProvider selectionProvider = WrappedSelectionProvider.getInstance(WrappedSelectionProvider.TOPOLOGY_VIEW);
		tableViewer.addSelectionChangedListener(selectionProvider);
		tableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				// Set again on each selection because the tree's listener points this static field
				// at the tree viewer.
				ResourceManagementUIHelper.tableViewer = tableViewer;
				// The menu type is always remote artifact, since every row of this table is a
				// file.
				ResourceManagementUIHelper.updateMenu(menus, ResourceManagementConstants.TYPE_REMOTE_ARTIFACT, shell, table, parent);
			}
		});
	}
}
