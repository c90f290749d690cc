/*
 * Wizard dialog with a resizable shell that sets its title when created and sizes itself to 700 by
 * 600 unless setSize supplies other dimensions.
 */
package com.ibm.esupport.update.ui.wizards;

import com.ibm.esupport.client.update.ui.parts.SWTUtil;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;

public class ResizableInstallWizardDialog extends WizardDialog{
	
	private String title;
	private int width;
	private int height;
	
	public ResizableInstallWizardDialog(Shell parentShell, IWizard wizard, String title) {
		super(parentShell, wizard);
		this.setShellStyle(this.getShellStyle() | SWT.RESIZE);
		this.title = title;
		this.setDefaultSize();
	}
	
	private void setDefaultSize(){
		this.width = 700;
		this.height = 600;
	}
	
	public void create() {
		super.create();
		this.getShell().setText(title);
		// The shell exists only after super.create, so the title and size are applied afterwards.
		SWTUtil.setDialogSize(this, width, height);
	}
	
	public int open() {
		return super.open();
	}
	
	public void setSize(int width, int height){
		this.width = width;
		this.height = height;
		SWTUtil.setDialogSize(this, this.width, this.height);
	}
	
}
