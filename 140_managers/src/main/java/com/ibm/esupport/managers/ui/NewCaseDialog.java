/*
 * Opens a modal shell with a read-only prompt, a text field and OK and Cancel buttons, then runs
 * the event loop until that shell is disposed and returns whatever caseName holds. OK, or Enter in
 * a field with non-blank text, stores the field's text, and Cancel stores null. Each key release
 * enables or disables OK and switches the default button, depending on whether the trimmed text is
 * empty.
 */
package com.ibm.esupport.managers.ui;

import com.ibm.esupport.managers.ui.internal.nls.UIStrings;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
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
import org.eclipse.swt.widgets.Text;

/**
 * A dialog asking the user for a new case name.
 */
public class NewCaseDialog extends Dialog {
	private String caseName = null;
	Text inputText;
	Shell tempShell;


	public NewCaseDialog(Shell parent) {
		super(parent, SWT.APPLICATION_MODAL | SWT.TITLE | SWT.RESIZE);
	}
	
	private void displayDialog (Shell shell) {
		tempShell = shell;
		shell.setLayout(new GridLayout(2, false));
		shell.setSize(500,145);
		// The position is computed from the parent shell's size and this shell's size, so the size
		// must be set before this call.
		shell.setLocation(ResourceManagementUIHelper.calculatePosition(shell.getParent().getShell().getSize(), shell.getSize()));

		Text caseNameText = new Text(shell, SWT.NONE);
		caseNameText.setText(UIStrings.NEW_CASE_NAME);
		caseNameText.setEditable(false);
		// A borderless, non-editable Text with the parent's background serves as the prompt label.
		caseNameText.setBackground(caseNameText.getParent().getBackground());
		//Label layout data
		GridData logNameLD = new GridData();
		logNameLD.horizontalSpan = 2;
		caseNameText.setLayoutData(logNameLD);
		
		inputText = new Text(shell, SWT.BORDER);
		inputText.setFocus();
		GridData textLD = new GridData();
		textLD.horizontalSpan = 2;
		textLD.widthHint = 250;
		inputText.setLayoutData(textLD);
		
		Rectangle position = new Rectangle (160,20,120,30);

		//Composite for button area
		Composite buttonComp = new Composite(shell, SWT.NONE);
		GridLayout gridLayout = new GridLayout(2, false);
		buttonComp.setLayout(gridLayout);
		GridData okLD = new GridData(SWT.RIGHT, SWT.BOTTOM, true, false);
		okLD.horizontalSpan = 2;
		buttonComp.setLayoutData(okLD);
		
		/* Create the buttons */
		
		//OK button
		final Button okButton = new Button(buttonComp, SWT.PUSH);
		// OK starts disabled because the field starts empty; keyReleased enables it once non-blank
		// text is typed.
		okButton.setEnabled(false);
		okButton.setBounds (position);
		okButton.setText(UIStrings.OK);
		okButton.addListener (SWT.Selection, 
			new Listener() {
				public void handleEvent (Event e) {
					ok();
				}
			});
		
		//Cancel button
		final Button cancelButton = new Button (buttonComp, SWT.PUSH);
		cancelButton.setBounds (position);
		cancelButton.setText(UIStrings.CANCEL);
		cancelButton.addListener (SWT.Selection, 
			new Listener () {
				public void handleEvent (Event e) {
					cancel();
				}
			});
		
		//Add key listener
		inputText.addKeyListener(new KeyListener() {
				public void keyPressed(KeyEvent event) {				  	                
	                // Perform same action as OK if return key is pressed
					if((event.keyCode == SWT.CR || event.keyCode == SWT.LF) && inputText.getText().trim().length() > 0) {
						ok();
					}
				}
				public void keyReleased(KeyEvent event) {	  	                
					// Each release re-checks the trimmed text: blank text disables OK and makes
					// Cancel the default button, and any other text enables OK and makes it the
					// default.
					if(inputText == null || inputText.getText().trim().length() == 0) {
						if(okButton != null) {
							okButton.setEnabled(false);
						}
						tempShell.setDefaultButton(cancelButton);
					} else {
						if(okButton != null) {
							okButton.setEnabled(true);
						}
						tempShell.setDefaultButton(okButton);
					}
				}
			}
		);
		// OK is still disabled at this point, so Cancel becomes the first default button.
		if(okButton.isEnabled()){
			tempShell.setDefaultButton(okButton);
		}
		else {
			tempShell.setDefaultButton(cancelButton);
		}
		// pack resizes the shell to its preferred size, replacing the 500 by 145 size set above.
		shell.pack();
	}
	
	/**
	 * Open the dialog and return the entered case name.
	 * @return the case name entered by the user,
	 * or null if the user cancels the dialog.
	 */
	
	public String open() {
		final Shell shell = new Shell(this.getParent(), this.getStyle());
		shell.setText(UIStrings.CREATE_NEW_CASE);
		displayDialog(shell);
		shell.open();
		Display display = this.getParent().getDisplay();
		while (!shell.isDisposed ()) {
			if (!display.readAndDispatch ()) display.sleep ();
		}
		
		// caseName is set only by ok or cancel, so it stays null if the shell is disposed any
		// other way.
		return caseName;
	}
	
	public String getCaseName(){
		return this.caseName;
	}
	
	/**
	 * Handle the OK event.
	 */
	
	private void ok() {
		// The text is read before dispose because the widget can't be queried afterwards;
		// disposing the shell ends the loop in open.
		caseName = inputText.getText();
		tempShell.dispose();
	}

	
	/**
	 * Handle the Cancel event.
	 */
	
	private void cancel() {
		caseName = null;
		tempShell.dispose();
	}
}
