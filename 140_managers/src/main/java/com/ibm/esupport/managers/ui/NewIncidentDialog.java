/*
 * Asks for the name of a new incident in a given case through a modal SWT dialog, returning the
 * name from open(caseName) or null on cancel. open stores caseName before it calls displayDialog,
 * which needs it for the header line, and then runs an event loop until ok() or cancel() disposes
 * tempShell. The input field drives the buttons: OK and Enter work only while the trimmed name is
 * non-blank, and the shell's default button follows that state. getIncidentName and getCaseName
 * read back the values from the last use.
 */
package com.ibm.esupport.managers.ui;

import com.ibm.esupport.managers.ui.internal.nls.UIStrings;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.graphics.Point;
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

public class NewIncidentDialog extends Dialog {
	
	/**
	 * Constructor
	 * @param parent
	 */
	public NewIncidentDialog(Shell parent) {
		super(parent, SWT.APPLICATION_MODAL | SWT.TITLE | SWT.RESIZE);
	}
	
	/**
	 * Display the dialog
	 * @param shell
	 */
	private void displayDialog(Shell shell) {
		// Kept so that ok() and cancel() can dispose this shell, which is what ends the loop in
		// open().
		tempShell = shell;
		
		shell.setLayout(new GridLayout(2, false));
		
		int prefWidth = 500, prefHeight = 145;
		
		shell.setSize(prefWidth,prefHeight);
		
		// calculatePosition receives the 500 by 145 size set just above; the final size comes
		// later from pack().
		Point position = ResourceManagementUIHelper.calculatePosition(shell.getParent().getShell().getSize(), shell.getSize());
		shell.setLocation(position);
		
		// Display the case name
		final Text caseNameText = new Text(shell,SWT.NONE);
		caseNameText.setText(UIStrings.CREATE_IN + " " + caseName);
		caseNameText.setEditable(false);
		caseNameText.setBackground(caseNameText.getParent().getBackground());
		GridData layoutData = new GridData();
		layoutData.horizontalSpan = 2;
		caseNameText.setLayoutData(layoutData);
		
		// Display "New incident name:"
		final Text incidentLabel = new Text(shell,SWT.NONE);
		incidentLabel.setText(UIStrings.NEW_INCIDENT_NAME);
		incidentLabel.setEditable(false);
		incidentLabel.setBackground(incidentLabel.getParent().getBackground());
		layoutData = new GridData();
		layoutData.horizontalSpan = 2;
		incidentLabel.setLayoutData(layoutData);
		
		// Display the input text entry
		inputText = new Text(shell, SWT.BORDER);
		inputText.setFocus();
		GridData inputTextGridData = new GridData();
		// Spanning both columns keeps the field on its own row, so the button row starts below it.
		inputTextGridData.horizontalSpan = 2;
		inputTextGridData.widthHint = 250;
		inputText.setLayoutData(inputTextGridData);
		
		// Display the buttons
		Rectangle buttonBounds = new Rectangle(160,20,120,30);
		Composite buttonsContainer = new Composite(shell, SWT.NONE);
		buttonsContainer.setLayout(new GridLayout(2,false));
		GridData buttonsContainerGridData = new GridData(SWT.END, SWT.TOP, true, true);
		buttonsContainerGridData.horizontalSpan = 2;
		buttonsContainer.setLayoutData(buttonsContainerGridData);
		
		//必须先声明，所有后面的缺省按钮定义跟这里的按钮定义有依赖关系
		final Button b_okButton = new Button(buttonsContainer,SWT.PUSH);
		// Disabled while the field is empty; keyReleased enables it once a non-blank name is
		// present.
		b_okButton.setEnabled(false);
		b_okButton.setBounds(buttonBounds);
		b_okButton.setText(UIStrings.OK);
		b_okButton.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) { ok(); }	
		});
	
		final Button cancelButton = new Button(buttonsContainer,SWT.PUSH);
		cancelButton.setBounds(buttonBounds);
		cancelButton.setText(UIStrings.CANCEL);
		cancelButton.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) { cancel(); }
		});
		
		inputText.addKeyListener(new KeyListener() {
			public void keyPressed(KeyEvent e) {
				// Example: for the text "  case1 " trim() leaves "case1", length 5, so Enter calls
				// ok(); with only spaces it does nothing.
				if((e.keyCode == SWT.CR || e.keyCode == SWT.LF) && inputText.getText().trim().length() > 0) {
					ok();
				}
			}
			// Switches the shell's default button together with OK's enabled state, so the default
			// never points at a disabled OK.
			public void keyReleased(KeyEvent e) { 
				// Enable OK only while a non-blank name is entered
				if(inputText == null || inputText.getText().trim().length() == 0){
					if(b_okButton != null){
						b_okButton.setEnabled(false);
					}
					shell.setDefaultButton(cancelButton);
				}else{
					if(b_okButton != null){
						b_okButton.setEnabled(true);
					}
					shell.setDefaultButton(b_okButton);
				}
			}	
		});
		
		// Because OK was just created disabled, this picks Cancel as the first default button.
		if(b_okButton.isEnabled()){
			shell.setDefaultButton(b_okButton);
		}else{
			shell.setDefaultButton(cancelButton);
		}
		
		shell.pack();		
	}

	/**
	 * Opens the dialog with an input mode.
	 * @param caseName the case in which the incident is created.
	 * @return The new incident name; or <code>null</code> if cancelled.
	 */
	public String open(String caseName) {
		Shell parent = getParent();
		Shell shell = new Shell(parent, getStyle());
		shell.setText(UIStrings.CREATE_NEW_INCIDENT);
		// Must be set before displayDialog, which copies it into the header text; a null caseName
		// shows as the word null.
		this.caseName = caseName;
		displayDialog(shell);
		shell.open();	
		Display display = parent.getDisplay();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) display.sleep();
		}
		return incidentName;
	}
	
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
	
	private void ok() {
		// Returned as typed, without trimming.
		incidentName = inputText.getText();
		tempShell.dispose();
	}
	
	private void cancel() { 
		// Clearing the name makes open() return null.
		incidentName = null;
		tempShell.dispose();
	}

	
	/** As follows are the attributes of the class. */
	private String incidentName = null, caseName = null;
	Shell tempShell;
	Text inputText;
}
