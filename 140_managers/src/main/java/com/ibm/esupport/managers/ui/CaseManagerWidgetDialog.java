/*
 * Shows a modal, resizable shell containing a case manager folder tree with OK and Cancel buttons,
 * and runs its own event loop until one of the buttons disposes the shell. OK stores the "object"
 * data of the selected tree item and Cancel stores null. Callers read that result from
 * getSelectedDataObject after open returns.
 */
package com.ibm.esupport.managers.ui;

import com.ibm.esupport.managers.ui.internal.nls.UIStrings;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

public class CaseManagerWidgetDialog extends Dialog {

	private String caseName = null;
	
	private Object returnObject = null;
		
	public CaseManagerWidgetDialog(Shell parentShell) {
		super(parentShell, SWT.TITLE | SWT.RESIZE | SWT.APPLICATION_MODAL);
	}
	
	private void displayDialog(final Shell tempShell) {
		tempShell.setLayout(new GridLayout(2,false));
		tempShell.setSize(500, 500);
		// The 500 by 500 size is set first because calculatePosition takes the dialog's size
		// together with the parent shell's size.
		tempShell.setLocation(ResourceManagementUIHelper.calculatePosition(tempShell.getParent().getShell().getSize(), tempShell.getSize()));
		
		final CaseManagerFolderView cmfv = new CaseManagerFolderView(tempShell);
		cmfv.createWidgetView();
		
		int buttonWidth = 120;

		// Both buttons get the same bounds rectangle; the panel's GridLayout then sets each
		// child's bounds when it lays out.
		Rectangle rectangle = new Rectangle(160,20,buttonWidth, 30);

		// ok and cancel button panel
		Composite buttonPanel = new Composite(tempShell, SWT.BORDER);
		buttonPanel.setLayout(new GridLayout(2,false));
		GridData gridData = new GridData();
		gridData.horizontalSpan = 2;
		buttonPanel.setLayoutData(gridData);

		final Button okButton = new Button(buttonPanel, SWT.PUSH);

		okButton.setBounds(rectangle);
		okButton.setText(UIStrings.OK);
		okButton.addListener(SWT.Selection, new Listener() {
			
			public void handleEvent(Event event) {
				
				// The selected item's data stored under the "object" key becomes the result read
				// by getSelectedDataObject.
				returnObject = cmfv.getSelectedTreeItem().getData("object");
				
				tempShell.dispose();
			}

		});
		
		final Button cancelButton = new Button(buttonPanel, SWT.PUSH);

		cancelButton.setBounds(rectangle);
		cancelButton.setText(UIStrings.CANCEL);
		cancelButton.addListener(SWT.Selection, new Listener() {
			
			public void handleEvent(Event event) {
				
				returnObject = null;
				
				tempShell.dispose();
			}

		});
	}

	public String open() {
		Shell tempShell = null;
		
		Object obj = null;
		
		tempShell = new Shell(getParent(), getStyle());
		tempShell.setText(UIStrings.ADD_TO);
				
		displayDialog(tempShell);
		
		tempShell.open();
		Display display = getParent().getDisplay();

		// This loop blocks the caller, pumping events on the parent's display until the shell is
		// disposed, which both button handlers do.
		while (!tempShell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		// Return the case name.
		return caseName;
	}
	
	public Object getSelectedDataObject() {
		
		return returnObject;
	}

}
