/*
 * Opens a dialog holding one SampleQuickFindWidget, with the title and a 250 by 100 minimum size
 * set in configureShell. The widget is made its own filter, so its isAllowable decides which
 * results can be chosen.
 */
package com.ibm.collaboration.realtime.sample.snippets.dialogs;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class SampleQuickFindDialog extends Dialog 
{	
	public SampleQuickFindDialog(Shell parentShell) {
		super(parentShell);
	}

	protected void configureShell(Shell shell)
	{
		super.configureShell(shell);
		shell.setText("STIG: SampleQuickFindDialog");
		shell.setMinimumSize(250, 100);
	}

	
	protected Control createDialogArea(Composite parent) 
	{
		GridLayout layout = (GridLayout)parent.getLayout();
		layout.marginWidth = 1;
		layout.marginHeight = 1;
		
		Composite composite = new Composite(parent, SWT.NONE);
		
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.grabExcessHorizontalSpace = true;
		gd.grabExcessVerticalSpace = true;
		composite.setLayoutData(gd);
		composite.setLayout(new FormLayout());
		
		SampleQuickFindWidget quickFind = new SampleQuickFindWidget(composite, SWT.NONE);
		
		// Passing the widget to its own setFilter wires in its isAllowable, which rejects Person
		// results whose status is in its listed set and allows everything else.
		quickFind.setFilter(quickFind);
		
		FormData formData = new FormData();
		// The widget is pinned 10 pixels from the top-left corner with no right or bottom
		// attachment, so it keeps its preferred size.
		formData.left = new FormAttachment(0, 10);
		formData.top = new FormAttachment(0, 10);
		quickFind.setLayoutData(formData);

		return composite;
	}
}
