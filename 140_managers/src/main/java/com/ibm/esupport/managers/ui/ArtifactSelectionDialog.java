/*
 * Dialog that hosts an ArtifactSelectionWidget and, when OK is pressed, keeps the artifact chosen
 * in its case tree so callers can read it with getArtifact after the dialog has closed.
 */
package com.ibm.esupport.managers.ui;

import com.ibm.esupport.managers.casemgr.ICaseArtifact;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class ArtifactSelectionDialog extends Dialog {

	private ArtifactSelectionWidget artifactWidget;
	
	private ICaseArtifact artifact;
	
	public ArtifactSelectionDialog(Shell parentShell) {
		super(parentShell);
	}
	
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		this.setShellStyle(this.getShellStyle() | SWT.RESIZE);
		newShell.setMinimumSize(400, 400);
		// The parent shell's size and this shell's size are handed to the helper, which works out
		// where to place the dialog.
		Point bounds = newShell.getParent().getShell().getSize();
		Point loc = ResourceManagementUIHelper.calculatePosition(bounds, newShell.getSize());
		newShell.setLocation(loc);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite outer = (Composite) super.createDialogArea(parent);
		
		artifactWidget = new ArtifactSelectionWidget(outer);
		artifactWidget.createWidget();
		
		return outer;
	}
	
	@Override
	protected void buttonPressed(int buttonId) {
		if(buttonId == Window.OK) {
			// Read before the super call, which closes the dialog on OK; on Cancel the field keeps
			// its earlier value, which is null if OK was never pressed.
			artifact = artifactWidget.getLocalArtifact();
		}
		super.buttonPressed(buttonId);
	}
		
	public ICaseArtifact getArtifact() {
		return artifact;
	}
	
}
