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
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Construct a new dialog window for entering the new note title and text.
 */
public class NewNoteDialog extends Dialog {
	private Shell shell = null;
	private String incidentName = null;
	private String title = null;
	private String text = null;
	private String labelText = null;

	Text inputText;
	Text titleText;
	Shell tempShell;

	/**
	 * Application modal, so the rest of the application gets no input while open() runs its event
	 * loop.
	 */
	public NewNoteDialog(Shell parent) {
		super(parent, SWT.TITLE | SWT.RESIZE | SWT.APPLICATION_MODAL);
		shell = parent;
	}

	/**
	 * Builds the contents of the new note dialog.
	 */
	private void displayDialog(final Shell s) {
		// Kept so ok(), cancel() and the key listener can dispose the shell or change its default
		// button.
		tempShell = s;
		s.setLayout(new GridLayout(2, false));
		s.setSize(600, 325);

		// Position is computed from the fixed 600 by 325 size; the pack() at the end may then
		// change the size without moving the shell.
		s.setLocation(ResourceManagementUIHelper.calculatePosition(s.getParent().getShell().getSize(), s.getSize()));

		Text incidentText = new Text(s, SWT.NONE);
		incidentText.setText(UIStrings.CREATE_IN + " " + incidentName); //$NON-NLS-1$
		incidentText.setEditable(false);
		incidentText.setBackground(incidentText.getParent().getBackground());
		GridData incidentTextData = new GridData();
		incidentTextData.horizontalSpan = 2;
		incidentText.setLayoutData(incidentTextData);

		Text labelName = new Text(s, SWT.NONE);
		labelName.setText(UIStrings.NEW_NOTE_NAME);
		labelName.setEditable(false);
		labelName.setBackground(labelName.getParent().getBackground());
		GridData labelNameData = new GridData();
		labelNameData.horizontalSpan = 2;
		labelName.setLayoutData(labelNameData);

		titleText = new Text(s, SWT.BORDER);
		titleText.setFocus();
		GridData titleTextData = new GridData();
		titleTextData.horizontalSpan = 2;
		titleTextData.widthHint = 500;
		titleText.setLayoutData(titleTextData);

		Label label = new Label(s, SWT.NONE);
		label.setText(UIStrings.NEW_NOTE_TEXT);
		GridData labelData = new GridData();
		labelData.horizontalSpan = 2;
		label.setLayoutData(labelData);

		inputText = new Text(s, SWT.BORDER | SWT.V_SCROLL | SWT.WRAP);
		inputText.setBackground(shell.getDisplay().getSystemColor(SWT.COLOR_WHITE));

		GridData noteTextData = new GridData();
		noteTextData.widthHint = 500;
		noteTextData.heightHint = 150;
		inputText.setLayoutData(noteTextData);
		Rectangle closeButtonPosition = new Rectangle(160, 20, 120, 30);

		Composite buttonComp = new Composite(s, SWT.NONE);
		buttonComp.setLayout(new GridLayout(2, false));
		GridData buttonCompData = new GridData(SWT.RIGHT, SWT.TOP, true, true);
		buttonCompData.horizontalSpan = 2;
		buttonComp.setLayoutData(buttonCompData);

		// Add a ok button to close the dialog window
		final Button okButton = new Button(buttonComp, SWT.PUSH);
		// Starts disabled because the title is empty; the key listener enables it once the title
		// has non-blank text.
		okButton.setEnabled(false);
		okButton.setBounds(closeButtonPosition);
		okButton.setText(UIStrings.OK);
		okButton.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				ok();
			}
		});

		// Add a close button to close the dialog window
		final Button closeButton = new Button(buttonComp, SWT.PUSH);
		closeButton.setBounds(closeButtonPosition);
		closeButton.setText(UIStrings.CANCEL);
		closeButton.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				cancel();
			}
		});
		
		titleText.addKeyListener(new KeyListener() {
			@Override
			public void keyPressed(KeyEvent e) {
				if ((e.keyCode == SWT.CR || e.keyCode == SWT.LF) && titleText.getText().trim().length() > 0) {
					ok();
				}
			}

			@Override
			public void keyReleased(KeyEvent e) {
				// Checked on key release so the text already includes the typed key. A title of
				// only spaces counts as empty and leaves Cancel as the default button.
				if (titleText == null || titleText.getText().trim().length() == 0) {
					if (okButton != null)
						okButton.setEnabled(false);
					
					tempShell.setDefaultButton(closeButton);
				} else {
					if (okButton != null)
						okButton.setEnabled(true);
					
					tempShell.setDefaultButton(okButton);
				}

			}
		});

		// The OK button was disabled above, so Cancel is always the default button at first.
		if (okButton.isEnabled()) {
			tempShell.setDefaultButton(okButton);
		} else {
			tempShell.setDefaultButton(closeButton);
		}

		s.pack();
	}

	/**
	 * The dialog window is opened here.
	 */
	public void open() {
		Shell s = new Shell(getParent(), getStyle());
		// Creating a dialog pops up a second, small window for entry
		s.setText(UIStrings.CREATE_NEW_NOTE);
		// The header text is taken from setLabelText(), so that must be called before open().
		this.incidentName = labelText;
		displayDialog(s);
		s.open();
		// interaction with the dialog box is not allowed from other parts of the GUI.
		Display display = getParent().getDisplay();
		// Blocks the caller until ok() or cancel() disposes the shell, or the user closes it;
		// closing it leaves title and text as they were, null on a fresh dialog.
		while (!s.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
	}

	/**
	 * Get the new note text.
	 * @return note text, null indicates pressed cancel
	 */
	public String getNote() {
		return text;
	}
	
	/**
	 * Get the new note title.
	 * @return note title, null indicates pressed cancel
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * Sets the value of the txt of the label.
	 * @param txt
	 */
	public void setLabelText(String txt) {
		labelText = txt;
	}

	/**
	 * Get the text entered in the dialog box, sets it.
	 */
	private void ok() {
		// Read before dispose(), since the Text widgets cannot be queried once disposed.
		text = inputText.getText();
		title = titleText.getText();
		tempShell.dispose();
	}

	/**
	 * Null value is entered if there is a cancel, then disposes of the dialog window.
	 **/
	private void cancel() {
		text = null;
		title = null;
		tempShell.dispose();
	}
}
