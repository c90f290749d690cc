/*
 * Wraps a CaseIncidentFolderSelectionWidget in a JFace dialog and keeps the folder container it
 * yields when OK is pressed. The widget is given the OK and Cancel buttons twice. createDialogArea
 * runs before the button bar exists, so its getButton calls find no buttons yet, and
 * createButtonsForButtonBar passes them again once they are created.
 */
package com.ibm.esupport.managers.ui;

import com.ibm.esupport.managers.casemgr.IFolderContainer;
import com.ibm.esupport.managers.ui.internal.nls.UIStrings;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Dialog for the user to select a case manager folder container.
 */

public class CaseSelectionDialog extends Dialog {
	IFolderContainer container = null;
	boolean hasDefault = false;
	
	private CaseIncidentFolderSelectionWidget cif;

    /**
     * This value is passed to the widget's two-argument constructor; the one-argument dialog
     * constructor leaves it false.
     */
    private boolean isRemoteCaseMgr = false;
	public CaseSelectionDialog(Shell parentShell) {
		super(parentShell);
	}

    public CaseSelectionDialog(Shell parentShell, boolean isRemoteCaseMgr) {
        super(parentShell);
        this.isRemoteCaseMgr = isRemoteCaseMgr;
    }

	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		// The size is fixed before positioning because calculatePosition uses it, though
		// createButtonsForButtonBar later packs the shell to its preferred size.
		shell.setSize(400,400);

		shell.setLocation( ResourceManagementUIHelper
           .calculatePosition( shell.getParent()
                              .getShell()
                              .getSize(), 
                              shell.getSize()));
	}
		
	protected Control createDialogArea(Composite parent) {
		// create the top level composite
		Composite comp = (Composite) super.createDialogArea(parent);
		super.getShell().setText(UIStrings.ADD_TO_CASE_TITLE);
		
		cif = new CaseIncidentFolderSelectionWidget(comp, isRemoteCaseMgr);
		cif.setOKButton(getButton(IDialogConstants.OK_ID));
		cif.setCancelButton(getButton(IDialogConstants.CANCEL_ID));

		cif.createWidget();
		
		return comp;
	}
	
	  protected void createButtonsForButtonBar( Composite parent )
	  {
	    // Create the standard buttons and hand them to the widget
	    super.createButtonsForButtonBar(parent);
	    cif.setOKButton(getButton(IDialogConstants.OK_ID));
	    cif.setCancelButton(getButton(IDialogConstants.CANCEL_ID));
	    parent.getShell().pack();
	    
	  }
	  
	  protected void buttonPressed( int buttonId )
	  {
	    if ( buttonId == IDialogConstants.OK_ID )
	    {
		  	// Only OK copies the widget's container; after Cancel, getContainer returns null or
		  	// the value from an earlier OK.
		  	container = cif.getContainer();
	    }
	    super.buttonPressed(buttonId);
	  }
	  
	  
	  public IFolderContainer getContainer() {
		  return container;
	  }
	 
	  

}
