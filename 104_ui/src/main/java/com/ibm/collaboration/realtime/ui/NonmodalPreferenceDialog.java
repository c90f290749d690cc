package com.ibm.collaboration.realtime.ui;

import org.eclipse.jface.preference.IPreferenceNode;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.internal.dialogs.WorkbenchPreferenceDialog;

/**
 * The client's preference dialog, the workbench's own (its filter, page data and page ids): it
 * does not block the other windows, and a part can move it to another page while it is open.
 */
public class NonmodalPreferenceDialog extends WorkbenchPreferenceDialog {

	public NonmodalPreferenceDialog(Shell parentShell, PreferenceManager manager) {
		super(parentShell, manager);
		setShellStyle((getShellStyle() & ~(SWT.APPLICATION_MODAL | SWT.PRIMARY_MODAL | SWT.SYSTEM_MODAL)) | SWT.MODELESS);
		setBlockOnOpen(false);
	}

	/** Shows the page of the node, as if the user had picked it in the tree. */
	public void forceSelection(IPreferenceNode node) {
		TreeViewer viewer = getTreeViewer();
		if (node == null || viewer == null || viewer.getControl().isDisposed())
			return;
		viewer.setSelection(new StructuredSelection(node), true);
		viewer.getControl().setFocus();
	}
}
