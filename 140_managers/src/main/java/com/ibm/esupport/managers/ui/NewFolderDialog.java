/*
 * Asks the user for a new folder name in a modal SWT dialog and returns it from open(), or null
 * when cancelled. A caller sets the header text with setLabelText before open(), because
 * displayDialog reads labelText while building the widgets. open() creates the shell,
 * displayDialog lays it out and keeps it in tempShell, and the nested event loop runs until ok()
 * or cancel() stores folderName and disposes that shell. The OK button is enabled only while the
 * trimmed input is non-blank, and the default button switches between OK and Cancel to match.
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

public class NewFolderDialog extends Dialog {

	public NewFolderDialog(Shell parent) {
		super(parent, SWT.APPLICATION_MODAL | SWT.TITLE | SWT.RESIZE);
	}

	/**
	 * Builds a two-column grid in which the header, the prompt and the button row each span both
	 * columns, while the name field takes one cell. The shell is sized to 500 by 145 first so that
	 * calculatePosition receives that size; pack() at the end then resizes the shell to its
	 * preferred size without moving it.
	 */
	private void displayDialog(Shell shell) {
		tempShell = shell;
		
		shell.setLayout(new GridLayout(2,false));
		
		int prefWidth = 500, prefHeight = 145;
		
		shell.setSize(prefWidth,prefHeight);
		
		Point position = ResourceManagementUIHelper.calculatePosition(shell.getParent().getShell().getSize(), shell.getSize());
		shell.setLocation(position);
		
		Text label = new Text(shell,SWT.NONE);
		// If setLabelText was never called, labelText is null and string concatenation shows the
		// word null after the prefix.
		label.setText(UIStrings.CREATE_IN + " " + labelText);
		label.setEditable(false);
		label.setBackground(label.getParent().getBackground());
		GridData layoutData = new GridData();
		layoutData.horizontalSpan = 2;
		label.setLayoutData(layoutData);
		
		Text folderLabel = new Text(shell,SWT.NONE);
		folderLabel.setText(UIStrings.NEW_FOLDER_NAME);
		folderLabel.setEditable(false);
		folderLabel.setBackground(folderLabel.getParent().getBackground());
		layoutData = new GridData();
		layoutData.horizontalSpan = 2;
		folderLabel.setLayoutData(layoutData);
		
		inputText = new Text(shell, SWT.BORDER);
		inputText.setFocus();
		GridData inputTextGridData = new GridData();
		inputTextGridData.widthHint = 250;
		inputText.setLayoutData(inputTextGridData);
		
		Rectangle buttonBounds = new Rectangle(160,20,120,30);
		Composite buttonsContainer = new Composite(shell, SWT.NONE);
		buttonsContainer.setLayout(new GridLayout(2,false));
		GridData buttonsContainerGridData = new GridData(SWT.END, SWT.TOP, true, true);
		buttonsContainerGridData.horizontalSpan = 2;
		buttonsContainer.setLayoutData(buttonsContainerGridData);
		
		final Button b_okButton = new Button(buttonsContainer,SWT.PUSH);
		// OK starts disabled because the field starts empty; the key listener below enables it
		// once a name is typed.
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
				// Enter commits only a non-blank name; for a name of spaces only, trim() gives
				// length 0 and nothing happens.
				if((e.keyCode == SWT.CR || e.keyCode == SWT.LF) && inputText.getText().trim().length() != 0) {
					ok();
				}
			}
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
		
		// OK was disabled above and nothing has enabled it yet, so Cancel becomes the initial
		// default button.
		if(b_okButton.isEnabled()){
			shell.setDefaultButton(b_okButton);
		}else{
			shell.setDefaultButton(cancelButton);
		}
		
		shell.pack();		
		
	}
	
	/**
	 * Opens the dialog with an input mode.
	 * @return The new folder name; or <code>null</code> if cancelled.
	 */
	public String open() {
		Shell parent = getParent();
		Shell shell = new Shell(parent, getStyle());
		shell.setText(UIStrings.CREATE_NEW_FOLDER);
		displayDialog(shell);
		shell.open();	
		Display display = parent.getDisplay();
		// Blocks here, dispatching events, until ok() or cancel() disposes the shell.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) display.sleep();
		}
		
		return folderName;
	}
	

	/** Returns the name of the new folder. */
	public String getFolderName() { 
		return folderName;
		}
	
	/** Sets the label that appears at the left-up corner of the dialog. */
	public void setLabelText(String string) { labelText = string; }
	
	private void ok() {
		
		// Stores the text untrimmed, so a name typed as " docs " comes back with its spaces.
		folderName = inputText.getText();
		tempShell.dispose();
	}
	
	private void cancel() { 
		folderName = null;
		tempShell.dispose();
	}
	
	private String folderName = null, labelText = null;
	Shell tempShell;
	Text inputText;
}
