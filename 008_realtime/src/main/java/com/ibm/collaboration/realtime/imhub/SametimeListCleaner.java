/*
 * JFace dialog for cleaning a buddy list, sharing one static tree viewer and a static
 * cleanedAlready flag across all instances. open shows the dialog only while the flag is unset.
 * refresh and update work on the shared viewer and do nothing when it is null or disposed.
 */
package com.ibm.collaboration.realtime.imhub;

import com.ibm.collaboration.realtime.ui.MessageBoxWithCheckbox;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;

public class SametimeListCleaner extends Dialog {

	Tree _treeConnections = null;

	static TreeViewer viewer = null;

	/**
	 * Being static, once set it blocks every later instance in this JVM.
	 */
	static boolean cleanedAlready = false;

	Menu contextMenu = null;

	public SametimeListCleaner(Shell parentShell) {
		super(parentShell);
	}

	protected static TreeViewer getViewer() {
		return SametimeListCleaner.viewer;
	}

	protected Control createDialogArea(Composite parent) {

		Composite container = (Composite) super.createDialogArea(parent);

		return container;
	}

	protected static void refresh() {
		if (viewer != null && !viewer.getControl().isDisposed()) {
			viewer.refresh();
			viewer.expandAll();
		}
	}

	protected static void update() {
		// Refreshing first makes the item count reflect the current model, and an empty tree means
		// no entries were listed as invalid.
		SametimeListCleaner.refresh();
		if (viewer != null && !viewer.getControl().isDisposed()) {
			Tree tree = viewer.getTree();
			if (tree.getItemCount() == 0) { //Found no invalid users
				MessageBoxWithCheckbox msgBox = 
					new MessageBoxWithCheckbox(viewer.getTree().getShell(), SWT.ICON_INFORMATION);
				msgBox.setText("No Invalid IDs Found");
				msgBox.setMessage("Sorry, you don't have any invalid people. \n"
						+ "Your buddy list is clean!");
				msgBox.open();
			}
		}
	}

	public int open() {
		if (SametimeListCleaner.cleanedAlready) {
			if (this.getParentShell() != null) {
				MessageBox msgBox = new MessageBox(this.getParentShell(),SWT.ICON_INFORMATION);
				msgBox.setText("Error Cleaning List");
				msgBox.setMessage("Sorry, this process creates additional load on the Sametime servers.\n"
						+ "You already tried cleaning your list once today. Please try again tomorrow!");
				msgBox.open();
			}
			// Returns OK without creating the dialog, so callers see a normal close.
			return Window.OK;
		}
		return super.open();
	}
}
