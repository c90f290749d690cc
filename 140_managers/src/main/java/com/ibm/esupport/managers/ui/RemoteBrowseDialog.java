package com.ibm.esupport.managers.ui;

import com.ibm.esupport.managers.topology.IRemoteArtifact;
import com.ibm.esupport.managers.topology.IRemoteDirectory;

import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * This dialog is used to display a list of Remote Directories/Files, i.e. show
 * nodes from a given agent.
 */
public class RemoteBrowseDialog extends Dialog {

	private RemoteBrowseWidget browseWidget;

	IRemoteDirectory dir;
	IRemoteArtifact artifact;
	/**
	 * Filled only when OK is pressed; they stay null if the dialog is cancelled or closed first.
	 */
	List artifacts;
	
	public RemoteBrowseDialog(Shell parentShell) {
		super(parentShell);
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setMinimumSize(400, 400);

		newShell.setLocation(ResourceManagementUIHelper.calculatePosition(newShell.getParent().getShell().getSize(),
				newShell.getSize()));

	}

	@Override
	protected Control createDialogArea(Composite parent) {
		this.browseWidget = new RemoteBrowseWidget(parent);
		this.browseWidget.createWidget();
		// The widget lays out and titles the parent itself, so parent is returned as the dialog
		// area.
		return parent;
	}

	/**
	 * Stores the current selection when OK is pressed.
	 */
	@Override
	protected void buttonPressed(int buttonId) {
		if (buttonId == Dialog.OK) {
			// Read before super.buttonPressed(), which closes the dialog and disposes the widget.
			dir = browseWidget.getRemoteDirectory();
			artifact = browseWidget.getRemoteArtifact();
			artifacts = browseWidget.getRemoteArtifacts();
		}
		super.buttonPressed(buttonId);
	}

	public IRemoteArtifact getRemoteArtifact() {
		return artifact;
	}
	
	/**
	 * Get the list of IRemoteArtifacts selected by user
	 * @return List<IRemoteArtifact>
	 */
	public List getRemoteArtifacts() {
		return artifacts;
	}
}
