/*
 * Holds the shell, composite and label for a combined case and topology view, and releases the
 * shared icons held by ResourceManagementUIHelper.
 */
package com.ibm.esupport.managers.ui;

import com.ibm.esupport.managers.ui.internal.nls.Messages;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class ComboCaseTopologyManagerView {

	protected boolean showWithFileMenu = false;
	protected Composite parent = null;
	protected Label comboLabel = null;
	protected Shell shell = null;

	public ComboCaseTopologyManagerView() {
	}

	public ComboCaseTopologyManagerView(
		Shell shell,
		Composite parent,
		Label comboLabel) {
		// Each argument is required. A null one throws a RuntimeException with its own message,
		// checked in order: label first, then composite, then shell.
		if (comboLabel == null) {
			throw new RuntimeException(
				Messages.LABEL_NOT_SET);
		}
		if (parent == null) {
			throw new RuntimeException(
				Messages.COMPOSITE_NOT_SET);
		}
		if (shell == null) {
			throw new RuntimeException(
				Messages.SHELL_NOT_SET);
		}
		this.parent = parent;
		this.comboLabel = comboLabel;
		this.shell = shell;
	}

	public void disposeResources() {
		ResourceManagementUIHelper.disposeIcons();
	}
	
}
