/*
 * Collects a new incident name and a directory for a case in a modal SWT dialog, and
 * open(caseName) returns them as a two-element array of name and directory. The directory can be
 * typed into dirText or picked through directory(), which opens a DirectoryDialog and copies the
 * choice into dirText; ok() then reads both fields and turns an empty directory field into null.
 * Enter in the name field or the OK button commits, while Cancel clears both values before the
 * shell is disposed. The parent shell kept by the constructor serves as the parent of the
 * directory chooser.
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
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class NewIncidentDirDialog extends Dialog {
	
	/**
	 * Constructor
	 * @param parent
	 */
	public NewIncidentDirDialog(Shell parent) {
		super(parent, SWT.APPLICATION_MODAL | SWT.TITLE | SWT.RESIZE);
		// Kept as the parent for the DirectoryDialog opened in directory().
		this.shell = parent;
	}
	
	/**
	 * Display the dialog
	 * @param shell
	 */
	private void displayDialog(Shell shell) {
		tempShell = shell;
		
		shell.setLayout(new GridLayout(2, false));
		
		// A fixed size of 500 by 215; unlike the size, no position is computed here.
		shell.setSize(500, 215);
		
		// Display the case name
		final Text caseNameText = new Text(shell,SWT.NONE);
		// No separator is inserted, so the case name follows UIStrings.CASE_NAME directly; a null
		// caseName shows as null.
		caseNameText.setText(UIStrings.CASE_NAME + caseName);
		caseNameText.setEditable(false);
		caseNameText.setBackground(caseNameText.getParent().getBackground());
		GridData layoutData = new GridData();
		layoutData.horizontalSpan = 2;
		caseNameText.setLayoutData(layoutData);
		
		Text incidentLabel = new Text(shell,SWT.NONE);
		incidentLabel.setText(UIStrings.NEW_INCIDENT_NAME);
		incidentLabel.setEditable(false);
		incidentLabel.setBackground(incidentLabel.getParent().getBackground());
		layoutData = new GridData();
		layoutData.horizontalSpan = 2;
		incidentLabel.setLayoutData(layoutData);
		
		inputText = new Text(shell, SWT.BORDER);
		inputText.setFocus();
		inputText.addKeyListener(new KeyListener() {
			public void keyPressed(KeyEvent e) {
				// Enter commits whatever is typed, even an empty name, which then comes back as an
				// empty string rather than null.
				if(e.keyCode == SWT.CR || e.keyCode == SWT.LF) {
					ok();
				}
			}
			public void keyReleased(KeyEvent e) {}	
		});
		// FILL_HORIZONTAL with a span of two lets the field take the full width of the grid.
		GridData inputTextGridData = new GridData(GridData.FILL_HORIZONTAL);
		inputTextGridData.horizontalSpan = 2;
		inputText.setLayoutData(inputTextGridData);
		
		Label dirLabel = new Label(shell,SWT.NONE);
		dirLabel.setText(UIStrings.DIRECTORY);
		layoutData = new GridData();
		layoutData.horizontalSpan = 2;
		dirLabel.setLayoutData(layoutData);
		
		dirText = new Text(shell, SWT.BORDER);
		GridData inputTextGridData2 = new GridData(GridData.FILL_HORIZONTAL);
		inputTextGridData2.horizontalSpan = 2;
		dirText.setLayoutData(inputTextGridData2);
		
		// Display the buttons
		Rectangle buttonBounds = new Rectangle(160,20,120,30);
		// This button opens the directory chooser; it sits directly in the shell grid and takes
		// one cell, while OK and Cancel go in the bordered container below.
		Button b_okButton = new Button(shell,SWT.PUSH);
		b_okButton.setBounds(buttonBounds);
		b_okButton.setText(UIStrings.SELECT_DIRECTORY);
		b_okButton.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) { directory(); }	
		});
		
		Composite buttonsContainer = new Composite(shell, SWT.BORDER);
		buttonsContainer.setLayout(new GridLayout(2,false));
		GridData buttonsContainerGridData = new GridData();
		buttonsContainerGridData.horizontalSpan = 2;
		buttonsContainer.setLayoutData(buttonsContainerGridData);
		
		Button okButton = new Button(buttonsContainer,SWT.PUSH);
		okButton.setBounds(buttonBounds);
		okButton.setText(UIStrings.OK);
		okButton.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) { ok(); }	
		});
		
		Button cancelButton = new Button(buttonsContainer,SWT.PUSH);
		cancelButton.setBounds(buttonBounds);
		cancelButton.setText(UIStrings.CANCEL);
		cancelButton.addListener(SWT.Selection, new Listener() {
			// Sets both results to null, then disposes the shell, so open() returns an array
			// holding two nulls.
			public void handleEvent(Event event) { 
				incidentName = null;
				dirName = null;
				tempShell.dispose();
			}
		});
		
	}
	
	/**
	 * Opens the dialog with an input mode.
	 * @param caseName the case in which the incident is created.
	 * @return The new incident name and the selected directory; entries are <code>null</code> if cancelled.
	 */
	public String[] open(String caseName) {
		// Slot 0 holds the incident name and slot 1 the directory; both are filled only after the
		// event loop ends.
		String[] strings = new String[2];
		Shell parent = getParent();
		Shell shell = new Shell(parent, getStyle());
		shell.setText(UIStrings.CREATE_NEW_INCIDENT);
		this.caseName = caseName;
		displayDialog(shell);
		shell.open();	
		Display display = parent.getDisplay();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) display.sleep();
		}
		strings[0] = incidentName;
		strings[1] = dirName;
		return strings;
	}
	
	/**
	 * Returns the dir name.
	 * @return The dir name.
	 */
	public String getDirName() { return dirName; }
	
	/**
	 * Returns the name of the new incident.
	 * @return The name of the new incident.
	 */
	public String getIncidentName() { return incidentName; }
	
	/**
	 * Returns the case name.
	 * @return The case name.
	 */
	public String getCaseName() { return caseName; }
	
	private void directory() {
		// DirectoryDialog.open returns null when the user cancels the chooser, so a cancelled pick
		// keeps any earlier dirName and dirText.
		String chosen = new DirectoryDialog(shell).open();
		if(chosen != null){
			dirName = chosen;
			dirText.setText(dirName);
		}
	}
	
	private void ok() {
		// Both fields are read here, so a typed directory path is used as well as a chosen one.
		incidentName = inputText.getText();
		// Example: an empty field gives dirName null, while "/data/inc1" is kept exactly as typed.
		dirName = dirText.getText().length() > 0 ? dirText.getText() : null;
		tempShell.dispose();
	}
	
	/**
	 * Clears both results, so getIncidentName and getDirName also report null afterwards.
	 */
	private void cancel() { 
		incidentName = null;
		dirName = null;
		tempShell.dispose();
	}
	
	/** As follows are the attributes of the class. */
	private Shell shell = null;
	private String incidentName = null, caseName = null, dirName = null;
	Shell tempShell;
	Text inputText, dirText;
}
